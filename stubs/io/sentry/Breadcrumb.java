// Stand-in for Sentry's Breadcrumb: e is the category, g the type, d the message, i the level;
// d(value, key) puts one data entry.
package io.sentry;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Breadcrumb {
    public final long timestamp;
    public String e;
    public String g;
    public String d;
    public SentryLevel i;
    public final Map<String, Object> data = new LinkedHashMap<>();

    public Breadcrumb(long timestamp) {
        this.timestamp = timestamp;
    }

    public void d(Object value, String key) {
        data.put(key, value);
    }
}
