// Stand-in for Sentry replay's Compose node builder: a Compose view's nodes are built there, so
// the view walk stops at it.
package io.sentry.android.replay.viewhierarchy;

import android.view.ViewGroup;

import io.sentry.ILogger;
import io.sentry.r2_2;

public final class b_2 {
    private b_2() {
    }

    public static boolean b(ViewGroup view, h node, r2_2 options, ILogger logger) {
        return view.getClass().getName().equals("androidx.compose.ui.platform.AndroidComposeView");
    }
}
