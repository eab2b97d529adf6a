// Stand-in for Sentry Android's callback that binds an activity transaction to a scope that has none.
package io.sentry.android.core;

import io.sentry.b0_2;
import io.sentry.n0_2;
import io.sentry.z1_2;

public final class d_2 implements z1_2 {
    private final b0_2 scope;
    private final n0_2 transaction;

    public d_2(ActivityLifecycleIntegration integration, b0_2 scope, n0_2 transaction) {
        this.scope = scope;
        this.transaction = transaction;
    }

    @Override
    public void b(n0_2 current) {
        if (current == null) scope.transaction = transaction;
    }
}
