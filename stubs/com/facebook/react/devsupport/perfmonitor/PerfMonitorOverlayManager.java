// Stand-in for React Native's perf monitor overlay: keeps the tracing state it shows.
package com.facebook.react.devsupport.perfmonitor;

import com.facebook.react.devsupport.inspector.TracingState;

public class PerfMonitorOverlayManager {
    public TracingState tracingState;

    public static void a(PerfMonitorOverlayManager manager, TracingState state) {
        manager.tracingState = state;
    }
}
