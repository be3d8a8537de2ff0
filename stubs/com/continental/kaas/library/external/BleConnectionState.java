/* Stand-in for the KaaS SDK: only what RCTKeyKaaSModule calls. */
package com.continental.kaas.library.external;

public enum BleConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED;

    public boolean isConnected() {
        return this == CONNECTED;
    }
}
