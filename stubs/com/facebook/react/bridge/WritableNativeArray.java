// Stand-in for React Native's WritableNativeArray: a Java-only list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    /**
     * Values stay in this Java list, unlike React Native, whose array lives in native memory.
     */
    private final List<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public void pushMap(ReadableMap value) {
        values.add(value);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    public ArrayList<Object> toArrayList() {
        ArrayList<Object> out = new ArrayList<>();
        for (Object value : values) {
            out.add(value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value);
        }
        return out;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
