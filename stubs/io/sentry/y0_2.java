// Stand-in for Sentry's callback that gets a propagation context.
package io.sentry;

public interface y0_2 {
    void a(tracing.Pair context);
}
