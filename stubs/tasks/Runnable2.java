// Stand-in for a library's dispatch runnable; kind 15 shows the owner's shake report on the activity.
package tasks;

import android.app.Activity;

import io.sentry.android.core.D0_2;

public final class Runnable2 implements Runnable {
    private final int kind;
    private final D0_2 owner;
    private final Activity activity;

    public Runnable2(int kind, D0_2 owner, Activity activity) {
        this.kind = kind;
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (kind == 15) owner.a(activity);
    }
}
