// Stand-in for Sentry replay's frame listener: each pre-draw hands on to the frame callback.
package io.sentry.android.replay;

import android.view.ViewTreeObserver;

public class B_2 implements ViewTreeObserver.OnPreDrawListener {
    private final Runnable onFrame;

    public B_2(Runnable onFrame) {
        this.onFrame = onFrame;
    }

    @Override
    public boolean onPreDraw() {
        onFrame.run();
        return true;
    }
}
