/* Stand-in for the KaaS SDK: only what RCTKeyKaaSModule calls. */
package com.continental.kaas.library.external;

import org.joda.time.DateTime;

public final class VirtualKey {
    private final String id;
    private final String vehicleId;
    private final DateTime validityStartDate;
    private final DateTime validityEndDate;
    private final String bluetoothName;
    private final int virtualKeyVersion;
    private final long serialNumber;
    private final boolean enableUserAuthenticated;
    private final String actionsAllowedMask;
    private final int numberOfActionsAllowed;

    public VirtualKey(String id, String vehicleId, DateTime validityStartDate, DateTime validityEndDate,
                      String bluetoothName, int virtualKeyVersion, long serialNumber,
                      boolean enableUserAuthenticated, String actionsAllowedMask, int numberOfActionsAllowed) {
        this.id = id;
        this.vehicleId = vehicleId;
        this.validityStartDate = validityStartDate;
        this.validityEndDate = validityEndDate;
        this.bluetoothName = bluetoothName;
        this.virtualKeyVersion = virtualKeyVersion;
        this.serialNumber = serialNumber;
        this.enableUserAuthenticated = enableUserAuthenticated;
        this.actionsAllowedMask = actionsAllowedMask;
        this.numberOfActionsAllowed = numberOfActionsAllowed;
    }

    public String getId() {
        return id;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public DateTime getValidityStartDate() {
        return validityStartDate;
    }

    public DateTime getValidityEndDate() {
        return validityEndDate;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public int getVirtualKeyVersion() {
        return virtualKeyVersion;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public boolean isEnableUserAuthenticated() {
        return enableUserAuthenticated;
    }

    public String getActionsAllowedMask() {
        return actionsAllowedMask;
    }

    public int getNumberOfActionsAllowed() {
        return numberOfActionsAllowed;
    }
}
