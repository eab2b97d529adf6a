package app.dispatch;

import io.sentry.android.core.internal.gestures.g_2;
import io.sentry.b0_2;
import io.sentry.n0_2;
import io.sentry.z1_2;

/** Binds a gesture's transaction to the scope when the scope holds none. */
public final class TransactionCallback implements z1_2 {
    private final b0_2 scope;
    private final n0_2 transaction;

    public TransactionCallback(g_2 listener, b0_2 scope, n0_2 transaction, int kind) {
        this.scope = scope;
        this.transaction = transaction;
    }

    @Override
    public void b(n0_2 current) {
        if (current == null) scope.transaction = transaction;
    }
}
