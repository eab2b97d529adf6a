// Stand-in for Sentry's callback that reads one JSON value.
package io.sentry;

public interface C1_2 {
    Object c();
}
