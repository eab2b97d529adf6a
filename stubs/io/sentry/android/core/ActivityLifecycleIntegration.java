// Stand-in for Sentry Android's activity lifecycle integration.
package io.sentry.android.core;

public class ActivityLifecycleIntegration {
    public static int v;
}
