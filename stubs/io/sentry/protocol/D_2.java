// Stand-in for Sentry's user deserializer.
package io.sentry.protocol;

public final class D_2 {
    public static I_2 b(io.sentry.util.h reader, io.sentry.react.b_2 logger) {
        I_2 user = new I_2();
        user.values.putAll(reader.map);
        return user;
    }
}
