// Stand-in for the Sentry React Native module's holder of its logger.
package io.sentry.react;

public final class h {
    public static b_2 r = new b_2();
}
