/*
 * Registers one native module with React Native by name: getModule answers requests for it, and
 * getReactModuleInfoProvider supplies the package's module info.
 */
package com.garvoto.haptic;

import reactpackages.PackageModuleInfoProvider;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

public class RNReactNativeHapticFeedbackPackage extends TurboReactPackage {

    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        // Any other name returns null, and each matching call builds a fresh module instance bound
        // to the given context.
        if (name.equals("RNHapticFeedback")) {
            return new RNReactNativeHapticFeedbackModule(reactContext);
        } else {
            return null;
        }
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        return new PackageModuleInfoProvider(1);
    }
}
