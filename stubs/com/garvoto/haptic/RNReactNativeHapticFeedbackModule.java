// Stand-in for the haptic feedback library's native module.
package com.garvoto.haptic;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * No trigger method here, unlike the library.
 */
public class RNReactNativeHapticFeedbackModule extends ReactContextBaseJavaModule {
    public RNReactNativeHapticFeedbackModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNHapticFeedback";
    }
}
