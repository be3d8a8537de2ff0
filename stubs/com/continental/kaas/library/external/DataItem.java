/* Stand-in for the KaaS SDK: only what RCTKeyKaaSModule calls. */
package com.continental.kaas.library.external;

public enum DataItem {
    STANDARD_DATA_SET
}
