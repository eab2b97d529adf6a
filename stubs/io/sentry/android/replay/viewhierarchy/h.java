// Stand-in for Sentry replay's view-hierarchy node: its parent and its children (g).
package io.sentry.android.replay.viewhierarchy;

import java.util.List;

public class h {
    public final h parent;
    public List<h> g;

    public h(h parent) {
        this.parent = parent;
    }
}
