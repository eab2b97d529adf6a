// Stand-in for Sentry's propagation context: a trace id with its baggage.
package tracing;

import io.sentry.protocol.SentryId;

public final class Pair {
    public final SentryId traceId;
    public final io.sentry.c_2 baggage;

    public Pair(SentryId traceId, io.sentry.c_2 baggage) {
        this.traceId = traceId;
        this.baggage = baggage;
    }
}
