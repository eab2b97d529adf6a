// Stand-in for Sentry's hub: breadcrumbs are kept in memory with their hints; nothing is sent.
package io.sentry;

import java.util.ArrayList;
import java.util.List;

public final class Hub {
    public final List<Breadcrumb> breadcrumbs = new ArrayList<>();
    public final List<Object> hints = new ArrayList<>();

    public synchronized void c(Breadcrumb breadcrumb, Object hint) {
        breadcrumbs.add(breadcrumb);
        hints.add(hint);
    }
}
