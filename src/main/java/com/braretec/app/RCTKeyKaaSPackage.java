/*
 * Exposes RCTKeyKaaSModule to React Native with no view managers; ReactHost in the tests gets the
 * module the same way.
 */
package com.braretec.app;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers RCTKeyKaaSModule with React Native: the app lists this package in its getPackages().
 */
public class RCTKeyKaaSPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module bound to the context it is given.
        return Collections.singletonList(new RCTKeyKaaSModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
