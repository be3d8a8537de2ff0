/* Stand-in for the KaaS SDK: only what RCTKeyKaaSModule calls. */
package com.continental.kaas.library.external;

public final class SelectVirtualKeyRequest {
    private final String virtualKeyId;

    private SelectVirtualKeyRequest(String virtualKeyId) {
        this.virtualKeyId = virtualKeyId;
    }

    public static SelectVirtualKeyRequest fromVirtualKeyId(String virtualKeyId) {
        return new SelectVirtualKeyRequest(virtualKeyId);
    }

    public String getVirtualKeyId() {
        return virtualKeyId;
    }
}
