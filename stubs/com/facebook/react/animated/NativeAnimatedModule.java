// Stand-in for React Native's NativeAnimatedModule: a hands each tag of a set to an array builder.
package com.facebook.react.animated;

import com.facebook.react.bridge.ReadableArrayBuilder;

import java.util.Set;

public class NativeAnimatedModule {
    public static Object a(Set<?> tags, ReadableArrayBuilder builder) {
        for (Object tag : tags) builder.add(tag);
        return null;
    }
}
