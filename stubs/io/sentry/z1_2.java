// Stand-in for Sentry's callback that gets the scope's current transaction.
package io.sentry;

public interface z1_2 {
    void b(n0_2 transaction);
}
