// Stand-in for Room's transaction executor: tasks run one after another, each starting the next.
package androidx.room;

import java.util.ArrayDeque;

public class f0_2 {
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    /** Runs the next queued task, if any. */
    public void a() {
        Runnable next;
        synchronized (this) {
            next = tasks.poll();
        }
        if (next != null) next.run();
    }
}
