// Stand-in for Sentry Android's shake listener.
package io.sentry.android.core;

public interface y0_2 {
    void onShake();
}
