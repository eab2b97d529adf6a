// Stand-in for WorkManager's ConstraintTracker: keeps the listeners it last notified.
package androidx.work.impl.constraints.trackers;

import java.util.List;

public class ConstraintTracker<T> {
    public List<?> notifiedListeners;

    public static void a(List<?> listeners, ConstraintTracker<?> tracker) {
        tracker.notifiedListeners = listeners;
    }
}
