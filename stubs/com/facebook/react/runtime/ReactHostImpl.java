// Stand-in for the internals of React Native's bridgeless host that the app's callbacks reach:
// each static does the host's part in its plainest form.
package com.facebook.react.runtime;

import com.facebook.react.devsupport.inspector.FrameTimingSequence;
import com.facebook.react.devsupport.inspector.TracingState;
import com.facebook.react.runtime.internal.bolts.Task;
import com.facebook.react.runtime.internal.bolts.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class ReactHostImpl {
    /** Objects the host hands out by name. */
    public final Map<String, Object> namedObjects = new HashMap<>();
    public Task<?> lastReloadTask;
    public boolean tracingEnabled;

    /** Looks up a host object by name. */
    public static Object f(ReactHostImpl host, String name) {
        return host.namedObjects.get(name);
    }

    /** Settles the packager-status wait with whether the packager is running. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void l(ReactHostImpl host, TaskCompletionSource source, boolean running) {
        source.setResult(running);
    }

    /** Applies a tracing state change to the inspector target. */
    public static void v(ReactHostImpl host, ReactHostInspectorTarget target, TracingState state, boolean enabled) {
        target.tracingState = state;
        host.tracingEnabled = enabled;
    }

    /** Records the task that a reload continues with. */
    public static void P(ReactHostImpl host, Task<?> task) {
        host.lastReloadTask = task;
    }

    /** Reports one frame's timings to the inspector target. */
    public static void S(ReactHostInspectorTarget target, FrameTimingSequence sequence) {
        target.frameTimings.add(sequence);
    }
}
