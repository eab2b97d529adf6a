// Stand-in for Sentry replay's node of a view that may be masked (e).
package io.sentry.android.replay.viewhierarchy;

public class f_2 extends h {
    public final boolean e;

    public f_2(h parent, boolean e) {
        super(parent);
        this.e = e;
    }
}
