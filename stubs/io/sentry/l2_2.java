// Stand-in for Sentry's log level.
package io.sentry;

public enum l2_2 {
    ERROR
}
