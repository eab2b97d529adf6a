// Stand-in for React Native's NativeAnimatedNodesManager: keeps the events that drive animations.
package com.facebook.react.animated;

import com.facebook.react.uimanager.events.Event;

import java.util.ArrayList;
import java.util.List;

public class NativeAnimatedNodesManager {
    public final List<Event<?>> events = new ArrayList<>();

    public static void a(NativeAnimatedNodesManager manager, Event<?> event) {
        manager.events.add(event);
    }
}
