// Stand-in for AppCompat's ActionBarOverlayLayout: its running action bar animation (w) and
// whether it animates for a fling (j).
package androidx.appcompat.widget;

import android.view.ViewPropertyAnimator;

public class ActionBarOverlayLayout {
    public ViewPropertyAnimator w;
    public boolean j;
}
