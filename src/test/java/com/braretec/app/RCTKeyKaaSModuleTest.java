/*
 * Checks RCTKeyKaaSModule against the in-memory KAAS through the promises and events that
 * ReactHost records. KAAS.shared is one object for the whole run, so provisioned keys pile up
 * across tests, and setUp first closes any session, which also drops a connection and clears the
 * selected key. Tests that need a key provision one with a random id, fetch a token, open a
 * session and select the key, and only then connect. Vehicle data and connection changes arrive as
 * events, so the tests read them from the recorded list rather than from the resolved value.
 */
package com.braretec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.braretec.app.ReactHost.Settled;
import com.continental.kaas.library.KAAS;
import com.continental.kaas.library.external.VirtualKey;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RCTKeyKaaSModuleTest {
    /**
     * Holds every emitted event in order as a name and body; vehicleData reads the newest entry,
     * and the listener tests compare the whole list.
     */
    private final List<Map.Entry<String, Object>> events = new ArrayList<>();
    private RCTKeyKaaSModule module;

    @Before
    public void setUp() {
        module = new ReactHost((name, body) -> events.add(Map.entry(name, body))).module;
        // Resets KAAS state left over from an earlier test; whether this resolves true or false is
        // not checked.
        ReactHost.call(module::closeSession);
    }

    /** Provisions a new key, opens a session with a fresh token and selects the key. */
    private String selectNewKey(DateTime start, DateTime end, String bluetoothName) {
        // A random id gives the key its own vehicle id, so the vehicle starts locked, with the
        // engine off and energy at 100.
        String id = UUID.randomUUID().toString();
        KAAS.shared.addVirtualKey(new VirtualKey(id, "vehicle-" + id, start, end, bluetoothName, 3, 42L, true, "0F", 7));
        // Fetching the token right before opening makes it the last one issued, which is the only
        // token KAAS.openSession accepts.
        String token = (String) ReactHost.call(module::getAccessDeviceToken).value;
        assertEquals(true, ReactHost.call(promise -> module.openSession(token, promise)).value);
        assertEquals(true, ReactHost.call(promise -> module.selectKey(id, promise)).value);
        return id;
    }

    private void connectNewKey() {
        // A window of one hour on either side of now passes the validity check in KAAS.connect.
        selectNewKey(DateTime.now().minusHours(1), DateTime.now().plusHours(1), "CAR");
        assertEquals(true, ReactHost.call(promise -> module.connectToVehicle(5, false, promise)).value);
    }

    private ReadableMap vehicleData() {
        // The promise resolves only to true; the data itself comes as an onKaasVehicleDataUpdated
        // event, taken here as the last one recorded.
        assertEquals(true, ReactHost.call(module::getVehicleData).value);
        Map.Entry<String, Object> event = events.get(events.size() - 1);
        assertEquals("onKaasVehicleDataUpdated", event.getKey());
        return (ReadableMap) event.getValue();
    }

    private Settled sendCommand(int code) {
        return ReactHost.call(promise -> module.sendCommand(code, 5, promise));
    }

    @Test
    public void packageGivesTheModuleByItsName() {
        // ReactHost picks the module out of the package by this same name, so a change here must
        // be matched there.
        assertEquals("RCTKeyKaaSModule", module.getName());
    }

    @Test
    public void sessionOpensWithTheLastTokenOnlyAndCloses() {
        String first = (String) ReactHost.call(module::getAccessDeviceToken).value;
        String last = (String) ReactHost.call(module::getAccessDeviceToken).value;
        assertNotEquals(first, last);
        // The second request replaced the first token, so KAAS returns a failed Result, which
        // resolves false instead of rejecting.
        assertEquals(false, ReactHost.call(promise -> module.openSession(first, promise)).value);
        assertEquals(true, ReactHost.call(promise -> module.openSession(last, promise)).value);
        assertEquals(true, ReactHost.call(module::closeSession).value);
        // This gives false because KAAS.closeSession reports whether a session was open, and the
        // previous line closed it.
        assertEquals(false, ReactHost.call(module::closeSession).value);
    }

    @Test
    public void libraryErrorsRejectWithClassNameAndMessage() {
        // Without a session KAAS.getVirtualKeys throws, and the rejection carries the exception's
        // class name and message.
        assertEquals("rejected java.lang.IllegalStateException: No session is open",
                     ReactHost.call(module::syncKeys).toString());
        // An empty token is refused before the last-token check, so it rejects rather than
        // resolving false.
        assertEquals("rejected java.lang.IllegalArgumentException: The session token is empty",
                     ReactHost.call(promise -> module.openSession("", promise)).toString());
        // A session must be open first; otherwise selectKey would reject for the missing session
        // instead of the unknown id.
        selectNewKey(null, null, null);
        assertEquals("rejected java.util.NoSuchElementException: No virtual key has the id unknown",
                     ReactHost.call(promise -> module.selectKey("unknown", promise)).toString());
    }

    @Test
    public void syncKeysGivesTheProvisionedIdsAndSelectKeyResolves() {
        String id = selectNewKey(null, null, null);
        ReadableArray ids = (ReadableArray) ReactHost.call(module::syncKeys).value;
        // Keys from earlier tests stay in insertion order, so only the last element is sure to be
        // this test's key.
        assertEquals(id, ids.getString(ids.size() - 1));
    }

    @Test
    public void scanSeesTheVehicleOfTheSelectedKey() {
        selectNewKey(null, null, null);
        // KAAS.scan only checks that a key is selected, so the scan is expected to resolve true
        // right after selectNewKey.
        assertEquals(true, ReactHost.call(promise -> module.scan(5, promise)).value);
    }

    @Test
    public void connectsAndDisconnects() {
        // The module starts disconnected because setUp's closeSession dropped any earlier
        // connection.
        assertEquals(false, ReactHost.call(module::isConnectedToVehicle).value);
        connectNewKey();
        assertEquals(true, ReactHost.call(module::isConnectedToVehicle).value);
        assertEquals(true, ReactHost.call(module::disconnectFromVehicle).value);
        assertEquals(false, ReactHost.call(module::isConnectedToVehicle).value);
    }

    @Test
    public void connectFailsWithAKeyWhoseValidityHasEnded() {
        selectNewKey(DateTime.now().minusDays(2), DateTime.now().minusDays(1), "CAR");
        // A window that ended yesterday fails Interval.containsNow, so the connect resolves false
        // instead of rejecting.
        assertEquals(false, ReactHost.call(promise -> module.connectToVehicle(5, false, promise)).value);
    }

    @Test
    public void commandsShowInTheNextVehicleData() {
        connectNewKey();
        // A fresh vehicle reads as locked with the engine off, and its energy level comes back as
        // the double 100.0.
        assertEquals(JavaOnlyMap.of("doorsLocked", true, "engineRunning", false, "energyCurrent", 100.0), vehicleData());
        assertEquals(true, sendCommand(0).value);
        assertEquals(false, vehicleData().getBoolean("doorsLocked"));
        // Code 9 is expected to start the engine, so the next reading shows engineRunning true.
        sendCommand(9);
        assertEquals(true, vehicleData().getBoolean("engineRunning"));
        sendCommand(10);
        // Stopping the engine with code 10 and then locking with code 1 brings back the starting
        // state, which the next check compares in full.
        sendCommand(1);
        assertEquals(JavaOnlyMap.of("doorsLocked", true, "engineRunning", false, "energyCurrent", 100.0), vehicleData());
    }

    @Test
    public void sendCommandRejectsCode8AndCommandsWhileNotConnected() {
        // Code 8 is expected to reject with this code and message even though no key is selected
        // yet.
        assertEquals("rejected NotInitializedException: Command invalid", sendCommand(8).toString());
        selectNewKey(null, null, null);
        // With a key selected but no connection, KAAS returns a failed Result named UNLOCK; the
        // rejection joins its toString with its description.
        assertEquals("rejected UNLOCK failed: Not connected to the vehicle", sendCommand(0).toString());
    }

    @Test
    public void usedKeyGivesEveryFieldWithDatesAsUtcInstantsAndNullsKept() {
        String id = selectNewKey(new DateTime(2026, 1, 1, 10, 0, DateTimeZone.forOffsetHours(2)), null, null);
        // The begin time of 10:00 at offset +2 comes back as 08:00Z, and the null end date and
        // Bluetooth name stay as null entries. The version and serial number come back as doubles,
        // while numberOfActionsAllowed stays the int 7.
        assertEquals(JavaOnlyMap.of("keyId", id, "vehicleId", "vehicle-" + id, "beginDate", "2026-01-01T08:00:00Z",
                                    "endDate", null, "bluetoothName", null, "virtualKeyVersion", 3.0,
                                    "serialNumber", 42.0, "enableUserAuthenticated", true, "actionsAllowedMask", "0F",
                                    "numberOfActionsAllowed", 7),
                     ReactHost.call(module::getUsedKey).value);
    }

    @Test
    public void bluetoothListenerSendsTheAdapterState() {
        assertEquals(true, ReactHost.call(module::addBluetoothListener).value);
        // KAAS.bluetoothStateChanged emits ON once, so exactly one event is expected.
        assertEquals(List.of(Map.entry("onKaasBluetoothStateChanged", JavaOnlyMap.of("newBluetoothState", "ON"))), events);
    }

    @Test
    public void connectionListenerSendsEachStateOnceUntilInvalidated() {
        ReactHost.call(module::addConnectionListener);
        // Clearing the events drops those from the first registration, so only what follows the
        // second registration counts.
        events.clear();
        assertEquals(true, ReactHost.call(module::addConnectionListener).value);
        connectNewKey();
        // After invalidate the disconnect adds no event, so the list ends at the connected state.
        module.invalidate();
        ReactHost.call(module::disconnectFromVehicle);
        String name = "onKaasConnectionStateChanged";
        // The first entry is the DISCONNECTED state that the BehaviorSubject replays on subscribe;
        // connectNewKey then adds CONNECTING and CONNECTED, each exactly once despite the two
        // registrations.
        assertEquals(List.of(Map.entry(name, JavaOnlyMap.of("isConnected", false, "isConnecting", false)),
                             Map.entry(name, JavaOnlyMap.of("isConnected", false, "isConnecting", true)),
                             Map.entry(name, JavaOnlyMap.of("isConnected", true, "isConnecting", false))), events);
    }
}
