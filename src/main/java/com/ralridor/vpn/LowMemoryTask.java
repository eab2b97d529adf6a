/*
 * Carries a low-memory level and timestamp to one of two receivers: the VPN service's trim-memory
 * handler or a Sentry breadcrumb integration. Each constructor fixes kind, so the constructor a
 * caller picks decides the path run() takes.
 */
package com.ralridor.vpn;

import android.content.ComponentCallbacks2;

import io.sentry.SentryLevel;
import io.sentry.android.core.AppComponentsBreadcrumbsIntegration;

public final class LowMemoryTask implements Runnable {
    // 0: forward to the VPN service, 1: record a Sentry breadcrumb.
    public final int kind;
    public final ComponentCallbacks2 target;
    public final int level;
    public final long timestamp;

    public LowMemoryTask(RalriDorVpnService target, int level, long timestamp) {
        this.kind = 0;
        this.target = target;
        this.level = level;
        this.timestamp = timestamp;
    }

    /**
     * Takes timestamp before level, the reverse of the service constructor, so call sites must
     * mind the argument order.
     */
    public LowMemoryTask(AppComponentsBreadcrumbsIntegration target, long timestamp, int level) {
        this.kind = 1;
        this.target = target;
        this.timestamp = timestamp;
        this.level = level;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Any kind other than 0 is treated as the breadcrumb case, which the constructors
                // only ever set to 1.
                RalriDorVpnService.handleTrimMemory((RalriDorVpnService) target, level, timestamp);
                return;
            default:
                AppComponentsBreadcrumbsIntegration integration = (AppComponentsBreadcrumbsIntegration) target;
                // Nothing is recorded when integration.b is null at run time; the task then does
                // nothing.
                if (integration.b != null) {
                    // Uses the timestamp captured when the task was created rather than the time
                    // run() executes, so a delayed run still records the event's own time.
                    io.sentry.Breadcrumb breadcrumb = new io.sentry.Breadcrumb(timestamp);
                    breadcrumb.e = "system";
                    breadcrumb.g = "device.event";
                    breadcrumb.d = "Low memory";
                    breadcrumb.d("LOW_MEMORY", "action");
                    breadcrumb.d(level, "level");
                    breadcrumb.i = SentryLevel.WARNING;
                    integration.b.c(breadcrumb, AppComponentsBreadcrumbsIntegration.e);
                }
                return;
        }
    }
}
