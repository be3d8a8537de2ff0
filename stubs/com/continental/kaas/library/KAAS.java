/* Stand-in for the KaaS SDK: the key server and the vehicles simulated in memory, synchronously. */
package com.continental.kaas.library;

import com.continental.kaas.library.external.BleConnectionState;
import com.continental.kaas.library.external.Command;
import com.continental.kaas.library.external.DataItem;
import com.continental.kaas.library.external.SelectVirtualKeyRequest;
import com.continental.kaas.library.external.SessionResponse;
import com.continental.kaas.library.external.VehicleDataResponse;
import com.continental.kaas.library.external.VehicleDataResponse.DoorLockState;
import com.continental.kaas.library.external.VirtualKey;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.joda.time.Interval;

public final class KAAS {
    public static final KAAS shared = new KAAS();

    public enum BluetoothState { OFF, ON }

    /** What every call returns: reactivex() gives its RxJava 2 Single or Observable. */
    public static final class Call<R> {
        private final R reactive;

        Call(R reactive) {
            this.reactive = reactive;
        }

        public R reactivex() {
            return reactive;
        }
    }

    public static final class SessionRequestToken {
        private final String token;

        SessionRequestToken(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    public static final class ScanResult {
        private final boolean visible;

        ScanResult(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /** The outcome of opening a session, connecting or sending a command. */
    public static final class Result {
        private final String name;
        private final boolean successful;
        private final String description;

        Result(String name, boolean successful, String description) {
            this.name = name;
            this.successful = successful;
            this.description = description;
        }

        public boolean isSuccessful() {
            return successful;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return name + (successful ? " succeeded" : " failed");
        }
    }

    private final Map<String, VirtualKey> keys = new LinkedHashMap<>();
    private final Map<String, VehicleDataResponse> vehicles = new HashMap<>();
    private final BehaviorSubject<BleConnectionState> connection =
        BehaviorSubject.createDefault(BleConnectionState.DISCONNECTED);
    private String lastToken;
    private boolean sessionOpen;
    private VirtualKey selected;

    private KAAS() {
    }

    private static <T> Call<Single<T>> single(Callable<T> work) {
        return new Call<>(Single.fromCallable(work));
    }

    /** Stand-in only: the key server provisions a key for this user. */
    public void addVirtualKey(VirtualKey key) {
        keys.put(key.getId(), key);
    }

    public Call<Single<SessionRequestToken>> getSessionRequestToken() {
        return single(() -> new SessionRequestToken(lastToken = UUID.randomUUID().toString()));
    }

    public Call<Single<Result>> openSession(SessionResponse response) {
        return single(() -> {
            String token = response.getToken();
            if (token == null || token.isEmpty()) {
                throw new IllegalArgumentException("The session token is empty");
            }
            boolean issued = token.equals(lastToken);
            sessionOpen |= issued;
            return new Result("OPEN_SESSION", issued, issued ? "Session open" : "The token is not the last one issued");
        });
    }

    public Call<Single<Boolean>> closeSession() {
        return single(() -> {
            dropConnection();
            selected = null;
            boolean wasOpen = sessionOpen;
            sessionOpen = false;
            return wasOpen;
        });
    }

    public Call<Single<List<VirtualKey>>> getVirtualKeys() {
        return single(() -> {
            requireSession();
            return new ArrayList<>(keys.values());
        });
    }

    public Call<Single<VirtualKey>> selectVirtualKey(SelectVirtualKeyRequest request) {
        return single(() -> {
            requireSession();
            VirtualKey key = keys.get(request.getVirtualKeyId());
            if (key == null) {
                throw new NoSuchElementException("No virtual key has the id " + request.getVirtualKeyId());
            }
            return selected = key;
        });
    }

    public Call<Single<VirtualKey>> getSelectedVirtualKey() {
        return single(this::requireSelected);
    }

    /** The selected key's vehicle is the one in range. */
    public Call<Single<ScanResult>> scan(int timeoutInS) {
        // The timeoutInS argument is ignored and no radio scan runs. The SDK looks for the vehicle
        // over Bluetooth, but this stub reports it visible exactly when a key is selected.
        return single(() -> new ScanResult(selected != null));
    }

    public Call<Single<Result>> connect(int timeoutInS, boolean disableTimeSync) {
        // Both arguments are ignored, and the state moves from CONNECTING to its final value at
        // once, with no Bluetooth link made. The result is CONNECTED only when a key is selected
        // and its validity interval contains the current time; otherwise it is DISCONNECTED.
        return single(() -> {
            connection.onNext(BleConnectionState.CONNECTING);
            boolean valid = selected != null
                && new Interval(selected.getValidityStartDate(), selected.getValidityEndDate()).containsNow();
            connection.onNext(valid ? BleConnectionState.CONNECTED : BleConnectionState.DISCONNECTED);
            return new Result("CONNECT", valid, valid ? "Connected" : "No key valid now is selected");
        });
    }

    public Call<Single<Boolean>> disconnect() {
        return single(this::dropConnection);
    }

    public Call<Single<Boolean>> isConnected() {
        return single(this::connected);
    }

    public Call<Single<VehicleDataResponse>> getVehicleData(DataItem dataItem) {
        // The dataItem argument is ignored. The SDK reads this data from the vehicle, but this
        // stub returns the selected key's in-memory vehicle whatever item is asked for.
        return single(() -> {
            if (!connected()) {
                throw new IllegalStateException("Not connected to the vehicle");
            }
            return vehicle(selected);
        });
    }

    public Call<Single<Result>> sendCommand(Command command, int timeoutInS) {
        return single(() -> {
            VirtualKey key = requireSelected();
            if (!connected()) {
                return new Result(command.name(), false, "Not connected to the vehicle");
            }
            VehicleDataResponse vehicle = vehicle(key);
            DoorLockState doors = vehicle.doorsLockStatus.getOneDoor();
            int ignition = vehicle.ignitionStatus.getValue();
            // Only unlock, lock, engine start and engine stop change the simulated vehicle. Every
            // other command still succeeds with no effect, and timeoutInS is ignored.
            switch (command) {
                case UNLOCK:
                case UNLOCK_AND_DISABLE_IMMOBILIZER:
                    doors = DoorLockState.UNLOCKED;
                    break;
                case LOCK:
                    doors = DoorLockState.LOCKED;
                    break;
                case START_REMOTE_ENGINE:
                    ignition = 1;
                    break;
                case STOP_REMOTE_ENGINE:
                    ignition = 0;
                    break;
                default:
                    break;
            }
            vehicles.put(key.getVehicleId(), new VehicleDataResponse(doors, ignition, vehicle.fuelLevel.getValue()));
            return new Result(command.name(), true, "Done");
        });
    }

    public Call<Observable<BluetoothState>> bluetoothStateChanged() {
        // This stub emits ON once and nothing after, whatever the phone's Bluetooth does, where
        // the SDK follows the real adapter state.
        return new Call<>(Observable.just(BluetoothState.ON));
    }

    public Call<Observable<BleConnectionState>> connectionStateChanged() {
        return new Call<>(connection);
    }

    private void requireSession() {
        if (!sessionOpen) {
            throw new IllegalStateException("No session is open");
        }
    }

    private VirtualKey requireSelected() {
        if (selected == null) {
            throw new IllegalStateException("No virtual key is selected");
        }
        return selected;
    }

    private boolean connected() {
        return connection.getValue().isConnected();
    }

    private boolean dropConnection() {
        boolean wasConnected = connected();
        if (wasConnected) {
            connection.onNext(BleConnectionState.DISCONNECTED);
        }
        return wasConnected;
    }

    /** Each vehicle starts locked, with the engine off and a full energy level. */
    private VehicleDataResponse vehicle(VirtualKey key) {
        return vehicles.computeIfAbsent(key.getVehicleId(), id -> new VehicleDataResponse(DoorLockState.LOCKED, 0, 100));
    }
}
