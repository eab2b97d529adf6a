// Stand-in for AppMetrica's id-sync request.
package io.appmetrica.analytics.idsync.impl;

public class G_2 {
}
