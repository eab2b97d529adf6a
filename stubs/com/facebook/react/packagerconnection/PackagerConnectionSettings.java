// Stand-in for React Native's PackagerConnectionSettings: a copies request options.
package com.facebook.react.packagerconnection;

import java.util.HashMap;
import java.util.Map;

public class PackagerConnectionSettings {
    public static Object a(Map<?, ?> options) {
        return new HashMap<>(options);
    }
}
