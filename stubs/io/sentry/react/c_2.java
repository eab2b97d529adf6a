// Stand-in for the Sentry React Native map converter.
package io.sentry.react;

import com.facebook.react.bridge.ReadableMap;

import java.util.Map;

public final class c_2 {
    public static Map<String, Object> c(ReadableMap map) {
        return map.toHashMap();
    }
}
