// Stand-in for Sentry's AppComponentsBreadcrumbsIntegration: b is the hub it reports to (null until
// registered), e the hint that marks its breadcrumbs; a low-memory call is reported through
// com.ralridor.vpn.LowMemoryTask.
package io.sentry.android.core;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.ralridor.vpn.LowMemoryTask;

import io.sentry.Hub;

public final class AppComponentsBreadcrumbsIntegration implements ComponentCallbacks2 {
    public static final Object e = "android:appComponents";
    public Hub b;

    public AppComponentsBreadcrumbsIntegration(Hub hub) {
        b = hub;
    }

    @Override
    public void onTrimMemory(int level) {
        new LowMemoryTask(this, System.currentTimeMillis(), level).run();
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
