// Stand-in for Sentry's baggage: the sentry- values, set while it is mutable (f).
package io.sentry;

import java.util.HashMap;
import java.util.Map;

public final class c_2 {
    public final Map<String, String> values = new HashMap<>();
    public boolean f = true;
    public Object c;

    public void d(String key, String value) {
        values.put(key, value);
    }
}
