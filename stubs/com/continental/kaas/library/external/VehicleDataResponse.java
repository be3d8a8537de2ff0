/* Stand-in for the KaaS SDK: only what RCTKeyKaaSModule calls. */
package com.continental.kaas.library.external;

/** One reading of a vehicle's doors, ignition (1 while the engine runs) and energy level. */
public final class VehicleDataResponse {
    public enum DoorLockState { LOCKED, UNLOCKED }

    public static final class DoorsLockStatus {
        private final DoorLockState oneDoor;

        DoorsLockStatus(DoorLockState oneDoor) {
            this.oneDoor = oneDoor;
        }

        public DoorLockState getOneDoor() {
            return oneDoor;
        }
    }

    public static final class Value {
        private final Integer value;

        Value(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    public final DoorsLockStatus doorsLockStatus;
    public final Value ignitionStatus;
    public final Value fuelLevel;

    public VehicleDataResponse(DoorLockState doors, int ignition, int fuel) {
        doorsLockStatus = new DoorsLockStatus(doors);
        ignitionStatus = new Value(ignition);
        fuelLevel = new Value(fuel);
    }
}
