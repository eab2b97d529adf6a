// Stand-in for Sentry's scope callback.
package io.sentry;

public interface x1_2 {
    void e(b0_2 scope);
}
