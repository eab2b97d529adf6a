// Stand-in for React Native's MountItemDispatcher: d queues a view command, in order.
package com.facebook.react.fabric.mounting;

import com.facebook.react.fabric.mounting.mountitems.DispatchCommandMountItem;

import java.util.ArrayList;
import java.util.List;

public class MountItemDispatcher {
    public final List<DispatchCommandMountItem> viewCommands = new ArrayList<>();

    public static Object d(MountItemDispatcher dispatcher, DispatchCommandMountItem item) {
        dispatcher.viewCommands.add(item);
        return null;
    }
}
