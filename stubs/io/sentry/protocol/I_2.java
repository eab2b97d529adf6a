// Stand-in for Sentry's user: the values it was read from, and its data (g).
package io.sentry.protocol;

import java.util.HashMap;
import java.util.Map;

public class I_2 {
    public final Map<String, Object> values = new HashMap<>();
    public Map<String, String> g;
}
