// Stand-in for Sentry Android's gesture listener: e is its active transaction.
package io.sentry.android.core.internal.gestures;

import io.sentry.n0_2;

public class g_2 {
    public n0_2 e;
}
