// Stand-in for Sentry's id: 32 hex digits; b is the empty id.
package io.sentry.protocol;

public final class SentryId {
    public static final SentryId b = new SentryId("00000000000000000000000000000000");
    private final String value;

    public SentryId(String value) {
        this.value = value;
    }

    public String a() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SentryId && ((SentryId) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
