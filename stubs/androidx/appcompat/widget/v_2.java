// Stand-in for AppCompat's drawable tinting: applies a tint for a state set as a colour filter.
package androidx.appcompat.widget;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import tint.ImageTint;

public final class v_2 {
    private v_2() {
    }

    public static void e(Drawable drawable, ImageTint tint, int[] state) {
        if (tint.tintList == null) {
            drawable.clearColorFilter();
            return;
        }
        int color = tint.tintList.getColorForState(state, tint.tintList.getDefaultColor());
        drawable.setColorFilter(new PorterDuffColorFilter(color,
            tint.tintMode != null ? tint.tintMode : PorterDuff.Mode.SRC_IN));
    }
}
