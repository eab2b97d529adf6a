// Stand-in for React Native's ReactChoreographer: keeps the provider it was set up with.
package com.facebook.react.modules.core;

import com.facebook.react.internal.ChoreographerProvider;

public class ReactChoreographer {
    public ChoreographerProvider provider;

    public static void c(ReactChoreographer choreographer, ChoreographerProvider provider) {
        choreographer.provider = provider;
    }
}
