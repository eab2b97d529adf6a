// Stand-in for React Native Firebase's utils module: b resolves a promise with the value it holds.
package io.invertase.firebase.utils;

import com.facebook.react.bridge.Promise;

public class NativeRNFBTurboUtils {
    public Object value;

    public static void b(NativeRNFBTurboUtils utils, Promise promise) {
        promise.resolve(utils.value);
    }
}
