// Stand-in for Sentry's collection helpers.
package io.sentry.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class b_2 {
    /** A concurrent copy of the map. */
    public static <K, V> Map<K, V> p(Map<K, V> map) {
        return new ConcurrentHashMap<>(map);
    }
}
