// Stand-in for React Native's ReadableMapBuffer: b gives an entry's key.
package com.facebook.react.common.mapbuffer;

public class ReadableMapBuffer {
    public static Object b(MapBuffer.Entry entry) {
        return entry.getKey();
    }
}
