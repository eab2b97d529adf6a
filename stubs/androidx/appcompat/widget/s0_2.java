// Stand-in for AppCompat's drawable utilities: tint-mode parsing and drawable fixes.
package androidx.appcompat.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class s0_2 {
    private s0_2() {
    }

    /** Mends a drawable for older platforms; drawables of this API level need nothing. */
    public static void a(Drawable drawable) {
    }

    /** The mode that an android:tintMode value names, or the default for any other value. */
    public static PorterDuff.Mode c(int value, PorterDuff.Mode defaultMode) {
        switch (value) {
            case 3: return PorterDuff.Mode.SRC_OVER;
            case 5: return PorterDuff.Mode.SRC_IN;
            case 9: return PorterDuff.Mode.SRC_ATOP;
            case 14: return PorterDuff.Mode.MULTIPLY;
            case 15: return PorterDuff.Mode.SCREEN;
            case 16: return PorterDuff.Mode.ADD;
            default: return defaultMode;
        }
    }
}
