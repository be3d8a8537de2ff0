/*
 * Bridges a KAAS virtual-key library to React Native JavaScript. Each React method starts one KAAS
 * reactive call and settles its JS promise: it resolves with a plain value such as a token, a
 * boolean flag, a list of key ids or a map, and on a stream error it rejects with the throwable's
 * class name as code and its localized message. The module keeps no session, key or connection
 * state of its own. Its only shared state is two SerialDisposables that hold the listener
 * subscriptions, which invalidate disposes of. Vehicle data and listener updates reach JavaScript
 * as device events through sendEvent rather than through the promise.
 */
package com.braretec.app;

import com.continental.kaas.library.KAAS;
import com.continental.kaas.library.external.BleConnectionState;
import com.continental.kaas.library.external.Command;
import com.continental.kaas.library.external.DataItem;
import com.continental.kaas.library.external.SelectVirtualKeyRequest;
import com.continental.kaas.library.external.SessionResponse;
import com.continental.kaas.library.external.VehicleDataResponse;
import com.continental.kaas.library.external.VirtualKey;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import io.reactivex.disposables.SerialDisposable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RCTKeyKaaSModule extends ReactContextBaseJavaModule {
    /**
     * The Z is quoted and printed literally, so dates are formatted in UTC to make it true.
     */
    private static String DATE_TIME_ISO = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Holds the current Bluetooth-state subscription; setting a new one disposes of the previous
     * one, so calling addBluetoothListener repeatedly never stacks listeners.
     */
    private final SerialDisposable bluetoothSubscription = new SerialDisposable();
    /**
     * Same replace-on-set rule for the BLE connection-state subscription used by
     * addConnectionListener.
     */
    private final SerialDisposable connectionSubscription = new SerialDisposable();

    public RCTKeyKaaSModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this exact string, so renaming it breaks every call
        // from the JS side.
        return "RCTKeyKaaSModule";
    }

    @ReactMethod
    public void getAccessDeviceToken(final Promise promise) {
        // Resolves with only the token string taken from the session request token object, not the
        // object itself.
        KAAS.shared.getSessionRequestToken().reactivex().subscribe(
            sessionRequestToken -> {
                promise.resolve(sessionRequestToken.getToken());
            }, throwable -> {
                promise.reject(throwable.getClass().getName(),
                               throwable.getLocalizedMessage(),
                               throwable);
        });
    }

    @ReactMethod
    public void openSession(String token, final Promise promise) {
        // The raw token is wrapped in a SessionResponse first; a session that fails to open
        // resolves false rather than rejecting, and only an error in the stream rejects.
        KAAS.shared.openSession(SessionResponse.with(token))
            .reactivex()
            .subscribe(
                openSessionResult -> {
                    promise.resolve(openSessionResult.isSuccessful());
                }, throwable -> {
                    promise.reject(throwable.getClass().getName(),
                                   throwable.getLocalizedMessage(), throwable);
                }
            );
    }

    @ReactMethod
    public void closeSession(final Promise promise) {
        KAAS.shared.closeSession().reactivex().subscribe(
            result -> {
                promise.resolve(result);
            }, throwable -> {
                promise.reject(throwable.getClass().getName(), throwable.getLocalizedMessage(), throwable);
            });
    }

    @ReactMethod
    public void syncKeys(final Promise promise) {
        KAAS.shared.getVirtualKeys().reactivex().subscribe(
            virtualKeys -> {
                // Only ids cross the bridge; details of the selected key come from getUsedKey. An
                // empty key list resolves to an empty array.
                List<String> keyIds = new ArrayList<>();
                for (VirtualKey key: virtualKeys) {
                  keyIds.add(key.getId());
                }
                promise.resolve(Arguments.fromList(keyIds));
            }, throwable -> {
                promise.reject(throwable.getClass().getName(), throwable.getLocalizedMessage(), throwable);
            });
    }

    @ReactMethod
    public void selectKey(String keyId, final Promise promise) {
        KAAS.shared.selectVirtualKey(SelectVirtualKeyRequest.fromVirtualKeyId(keyId)).reactivex().subscribe(virtualKey -> {
                // Resolves true whenever the library emitted a non-null key for the given id.
                promise.resolve(virtualKey != null);
            }, throwable -> {
                promise.reject(throwable.getClass().getName(), throwable.getLocalizedMessage(), throwable);
            });

    }

    @ReactMethod
    public void connectToVehicle(int timeoutInS, boolean disableTimeSync, final Promise promise) {
        // Resolves with the connection result's success flag, so a connection that fails without a
        // stream error resolves false.
        KAAS.shared.connect(timeoutInS, disableTimeSync).reactivex().subscribe(connectionResult -> {
            promise.resolve(connectionResult.isSuccessful());
        }, throwable -> {
            promise.reject(throwable.getClass().getName(), throwable.getLocalizedMessage(), throwable);
        });
    }

    @ReactMethod
    public void disconnectFromVehicle(final Promise promise) {
        KAAS.shared.disconnect().reactivex().subscribe(result -> {
            promise.resolve(result);
        }, throwable -> {
            promise.reject(throwable.getClass().getName(), throwable.getLocalizedMessage(), throwable);
        });
    }

    @ReactMethod
    public void isConnectedToVehicle(final Promise promise) {
        KAAS.shared.isConnected().reactivex().subscribe(isConnected -> {
            // Comparing the emitted value with Boolean true hands the promise a primitive boolean.
            promise.resolve(isConnected.equals(true));
        }, throwable -> {
            promise.reject(throwable.getClass().getName(), throwable.getLocalizedMessage(), throwable);
        });
    }

    @ReactMethod
    public void scan(int timeoutInS, final Promise promise) {
        KAAS.shared.scan(timeoutInS).reactivex().subscribe(scanResult -> {
            // Only visibility is reported; any other scan details are dropped.
            promise.resolve(scanResult.isVisible());
        }, throwable -> {
            promise.reject(throwable.getClass().getName(), throwable.getLocalizedMessage(), throwable);
        });
    }

    /**
     * Builds the payload of the onKaasVehicleDataUpdated event. A null response yields an empty
     * map, and each missing status falls back to false or 0.0.
     */
    private WritableMap convert(VehicleDataResponse response) {
        WritableMap map = Arguments.createMap();
        if (response == null) { return map; }

        // True only when the one-door status equals LOCKED; any other state, or a null status,
        // gives false.
        map.putBoolean("doorsLocked", response.doorsLockStatus != null &&
                       response.doorsLockStatus.getOneDoor() == VehicleDataResponse.DoorLockState.LOCKED);
        // Only an ignition value of exactly 1 counts as running, so 0 or 2 both give false.
        map.putBoolean("engineRunning", response.ignitionStatus != null && response.ignitionStatus.getValue().intValue() == 1);
        // The fuel level is read as a float and widened to double for the bridge, so 42.5 arrives
        // as 42.5.
        map.putDouble("energyCurrent", response.fuelLevel != null ? response.fuelLevel.getValue().floatValue() : 0.0);

        return map;
    }

    @ReactMethod
    public void getVehicleData(final Promise promise) {
        KAAS.shared.getVehicleData(DataItem.STANDARD_DATA_SET).reactivex().subscribe(vehicleData -> {
            // The data reaches JS only as an event, and the promise just resolves true. A listener
            // for onKaasVehicleDataUpdated must therefore already be registered to see the values.
            sendEvent(getReactApplicationContext(), "onKaasVehicleDataUpdated", convert(vehicleData));
            promise.resolve(true);
        }, throwable -> {
            promise.reject(throwable.getClass().getName(), throwable.getLocalizedMessage(), throwable);
        });
    }

    private String convert(DateTime dateTime) {
        // A null bound stays null, so a key without a start or end date sends null to JS.
        if (dateTime == null) { return null; }
        DateTimeFormatter formatter = DateTimeFormat.forPattern(DATE_TIME_ISO);
        // The formatter is switched to UTC before printing, so a time of 14:30 in a +02:00 zone
        // prints as 12:30 followed by the literal Z.
        return dateTime.toString(formatter.withZoneUTC());
    }

    /**
     * A null id, vehicle id or Bluetooth name stays null, like the dates.
     */
    private WritableMap convert(VirtualKey key) {
        WritableMap map = Arguments.createMap();
        map.putString("keyId", key.getId());
        map.putString("vehicleId", key.getVehicleId());
        map.putString("beginDate", convert(key.getValidityStartDate()));
        map.putString("endDate", convert(key.getValidityEndDate()));
        map.putString("bluetoothName", key.getBluetoothName());
        // Version and serial number go through putDouble because a WritableMap offers no long
        // type.
        map.putDouble("virtualKeyVersion", key.getVirtualKeyVersion());
        map.putDouble("serialNumber", key.getSerialNumber());
        map.putBoolean("enableUserAuthenticated", key.isEnableUserAuthenticated());
        map.putString("actionsAllowedMask", key.getActionsAllowedMask());
        map.putInt("numberOfActionsAllowed", key.getNumberOfActionsAllowed());
        return map;
    }

    @ReactMethod
    public void getUsedKey(final Promise promise) {
        KAAS.shared.getSelectedVirtualKey().reactivex().subscribe((key) -> {
            promise.resolve(convert(key));
        }, throwable -> {
            promise.reject(throwable.getClass().getName(), throwable.getLocalizedMessage(), throwable);
        });
    }

    /**
     * Maps the integer codes used on the JavaScript side to commands: 0 unlock, 1 lock, 2 and 3
     * disable and enable the immobilizer, 4 unlock and disable it, 5 trunk, 6 lights, 7 horn, 9
     * and 10 remote engine start and stop, 11 and 12 panic start and stop. Code 8 has no case, so
     * it is rejected like any other unknown value.
     */
    @ReactMethod
    public void sendCommand(int aCommand, int aTimeoutInS, final Promise promise) {
        Command command;
        switch (aCommand) {
            case 0:
                command = Command.UNLOCK;
                break;
            case 1:
                command = Command.LOCK;
                break;
            case 2:
                command = Command.DISABLE_IMMOBILIZER;
                break;
            case 3:
                command = Command.ENABLE_IMMOBILIZER;
                break;
            case 4:
                command = Command.UNLOCK_AND_DISABLE_IMMOBILIZER;
                break;
            case 5:
                command = Command.RELEASE_TRUNK;
                break;
            case 6:
                command = Command.FLASH_LIGHT;
                break;
            case 7:
                command = Command.SOUND_HORN;
                break;
            case 9:
                command = Command.START_REMOTE_ENGINE;
                break;
            case 10:
                command = Command.STOP_REMOTE_ENGINE;
                break;
            case 11:
                command = Command.START_PANIC;
                break;
            case 12:
                command = Command.STOP_PANIC;
                break;
            default:
                // An unknown code rejects at once with code NotInitializedException and message
                // "Command invalid", and no library call is made.
                promise.reject("NotInitializedException", "Command invalid");
                return;
        }

        KAAS.shared.sendCommand(command, aTimeoutInS).reactivex().subscribe(commandResult -> {
                // A command that completes without success rejects with the result's string form
                // as code and its description as message. JS can thus tell a refused command from
                // a stream error, which carries a class name instead.
                if (commandResult.isSuccessful()) { promise.resolve(true); }
                else { promise.reject(commandResult.toString(), commandResult.getDescription()); }
        }, throwable -> {
            promise.reject(throwable.getClass().getName(), throwable.getLocalizedMessage(), throwable);
        });

    }

    private void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // Emits through the device event emitter, so JS receives the event only if it subscribed
        // to that name; params may be null.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * The promise is resolved right after subscribing, so it reports only whether subscribing
     * threw. State changes arrive later as onKaasBluetoothStateChanged events. Each call replaces
     * the last subscription, and invalidate disposes of it.
     */
    @ReactMethod
    public void addBluetoothListener(final Promise promise) {
        try {
            bluetoothSubscription.set(KAAS.shared.bluetoothStateChanged().reactivex().subscribe(bluetoothState -> {
                WritableMap map = Arguments.createMap();
                // The Bluetooth state is sent as its enum constant name, so JS matches on those
                // name strings.
                map.putString("newBluetoothState", bluetoothState.name());
                sendEvent(getReactApplicationContext(), "onKaasBluetoothStateChanged", map);
            }, throwable -> {
                promise.reject(throwable.getClass().getName(), throwable.getLocalizedMessage(), throwable);
            }));
            promise.resolve(true);
        }
        catch(Exception e) {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void addConnectionListener(final Promise promise) {
        try {
            // Each new subscription replaces the previous connection listener in the
            // SerialDisposable.
            connectionSubscription.set(KAAS.shared.connectionStateChanged().reactivex().subscribe(bleConnectionState -> {
                WritableMap map = Arguments.createMap();
                // isConnected comes from the state's own method, while isConnecting is true only
                // for the CONNECTING constant.
                map.putBoolean("isConnected", bleConnectionState.isConnected());
                map.putBoolean("isConnecting", bleConnectionState.equals(BleConnectionState.CONNECTING));
                sendEvent(getReactApplicationContext(), "onKaasConnectionStateChanged", map);
            }, throwable -> {
                promise.reject(throwable.getClass().getName(), throwable.getLocalizedMessage(), throwable);
            }));
            // As with the Bluetooth listener, resolving right after subscribing only reports that
            // subscribing did not throw; states arrive later as onKaasConnectionStateChanged
            // events.
            promise.resolve(true);
        }
        catch(Exception e) {
            // An exception thrown while subscribing resolves false instead of rejecting.
            promise.resolve(false);
        }
    }

    @Override
    public void invalidate() {
        // Disposing of both SerialDisposables ends the listener streams when the module is torn
        // down, and under RxJava a subscription set on them afterwards is disposed of at once.
        bluetoothSubscription.dispose();
        connectionSubscription.dispose();
    }
}
