// Stand-in for React Native's ReactHostInspectorTarget: keeps what the host reports to the
// debugger.
package com.facebook.react.runtime;

import com.facebook.react.devsupport.inspector.FrameTimingSequence;
import com.facebook.react.devsupport.inspector.TracingState;

import java.util.ArrayList;
import java.util.List;

public class ReactHostInspectorTarget {
    public final List<FrameTimingSequence> frameTimings = new ArrayList<>();
    public TracingState tracingState = TracingState.DISABLED;
}
