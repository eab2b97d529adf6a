// Stand-in for AppMetrica's id-sync controller: keeps the requests it was handed.
package io.appmetrica.analytics.idsync.impl;

import java.util.ArrayList;
import java.util.List;

public class q_2 {
    public final List<G_2> requests = new ArrayList<>();

    public static void a(q_2 controller, G_2 request) {
        controller.requests.add(request);
    }
}
