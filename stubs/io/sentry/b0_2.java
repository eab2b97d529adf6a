// Stand-in for Sentry's scope: transaction, user, contexts, propagation context and replay id.
package io.sentry;

import io.sentry.protocol.I_2;
import io.sentry.protocol.SentryId;

import java.util.HashMap;
import java.util.Map;

public class b0_2 {
    public tracing.Pair propagationContext;
    public SentryId replayId = SentryId.b;
    public n0_2 transaction;
    public I_2 user;
    public final Map<String, Object> contexts = new HashMap<>();

    public tracing.Pair B() {
        return propagationContext;
    }

    public SentryId h() {
        return replayId;
    }

    /** Clears the transaction. */
    public void r() {
        transaction = null;
    }

    public void l(I_2 user) {
        this.user = user;
    }

    public void w(String key) {
        contexts.remove(key);
    }

    public void I(Map<String, Object> context, String key) {
        contexts.put(key, context);
    }

    /** Runs the callback with the current transaction. */
    public void P(z1_2 callback) {
        callback.b(transaction);
    }
}
