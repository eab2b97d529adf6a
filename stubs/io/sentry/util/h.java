// Stand-in for Sentry's reader over a map of values.
package io.sentry.util;

import java.util.Map;

public final class h {
    public final Map<String, Object> map;

    public h(Map<String, Object> map) {
        this.map = map;
    }
}
