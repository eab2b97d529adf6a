// Stand-in for the Sentry React Native logger, on android.util.Log.
package io.sentry.react;

import android.util.Log;

import io.sentry.l2_2;

public class b_2 {
    public void m(l2_2 level, String message, Throwable error) {
        Log.e("Sentry", level + ": " + message, error);
    }
}
