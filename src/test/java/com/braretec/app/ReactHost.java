package com.braretec.app;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

/**
 * React Native's host part on Robolectric: a context that hands each event to the given emitter,
 * the module taken from RCTKeyKaaSPackage by its name, and promises that record how they settle.
 */
final class ReactHost {
    final RCTKeyKaaSModule module;

    ReactHost(BiConsumer<String, Object> emitter) {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                return jsInterface.cast((DeviceEventManagerModule.RCTDeviceEventEmitter) emitter::accept);
            }
        };
        module = (RCTKeyKaaSModule) new RCTKeyKaaSPackage().createNativeModules(context).stream()
            .filter(nativeModule -> nativeModule.getName().equals("RCTKeyKaaSModule")).findFirst().get();
    }

    /** Calls a @ReactMethod with a new promise and returns how that promise settled. */
    static Settled call(Consumer<Promise> method) {
        Settled settled = new Settled();
        method.accept((Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(),
                                                       new Class<?>[] {Promise.class}, settled));
        return settled;
    }

    static final class Settled implements InvocationHandler {
        Object value;
        String rejection;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("resolve")) {
                value = args[0];
            } else {
                rejection = args[0] + ": " + args[1];
            }
            return null;
        }

        @Override
        public String toString() {
            return rejection == null ? "resolved " + value : "rejected " + rejection;
        }
    }
}
