/*
 * Drives RCTKeyKaaSModule through one full session against the in-memory KAAS and prints each
 * promise outcome and emitted event, with no assertions. The order matters: openSession needs the
 * last token issued, and connecting needs a selected key.
 */
package com.braretec.app;

import com.continental.kaas.library.KAAS;
import com.continental.kaas.library.external.VirtualKey;
import com.facebook.react.bridge.Promise;

import java.util.function.Consumer;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Makes the app's JavaScript calls in order and prints each result and event. */
@RunWith(RobolectricTestRunner.class)
public class RCTKeyKaaSExample {
    /**
     * Settled.toString prints either "resolved value" or "rejected code: message".
     */
    private static void print(String call, Consumer<Promise> method) {
        System.out.println(call + " -> " + ReactHost.call(method));
    }

    @Test
    public void run() {
        RCTKeyKaaSModule module = new ReactHost((name, body) -> System.out.println("  event " + name + " " + body)).module;
        // The validity window runs from one day back to one day ahead, so KAAS.connect finds now
        // inside it and the connect succeeds.
        KAAS.shared.addVirtualKey(new VirtualKey("key-1", "vehicle-1", DateTime.now().minusDays(1),
            DateTime.now().plusDays(1), "CAR-1", 2, 1001L, true, "FFFF", 10));

        print("addBluetoothListener", module::addBluetoothListener);
        print("addConnectionListener", module::addConnectionListener);
        // The token is kept because openSession must get exactly this last issued value.
        String token = (String) ReactHost.call(module::getAccessDeviceToken).value;
        System.out.println("getAccessDeviceToken -> resolved " + token);
        print("openSession", promise -> module.openSession(token, promise));
        print("syncKeys", module::syncKeys);
        print("selectKey key-1", promise -> module.selectKey("key-1", promise));
        print("getUsedKey", module::getUsedKey);
        print("scan", promise -> module.scan(5, promise));
        print("connectToVehicle", promise -> module.connectToVehicle(10, false, promise));
        print("isConnectedToVehicle", module::isConnectedToVehicle);
        // Code 0 unlocks, so the following getVehicleData reports the doors unlocked.
        print("sendCommand 0 (unlock)", promise -> module.sendCommand(0, 10, promise));
        print("getVehicleData", module::getVehicleData);
        print("disconnectFromVehicle", module::disconnectFromVehicle);
        print("closeSession", module::closeSession);
    }
}
