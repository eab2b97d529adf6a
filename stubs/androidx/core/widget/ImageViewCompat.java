// Stand-in for androidx.core's ImageViewCompat: hands on to the platform's ImageView.
package androidx.core.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public final class ImageViewCompat {
    private ImageViewCompat() {
    }

    public static void setImageTintList(ImageView view, ColorStateList tintList) {
        // Without ImageViewCompat's API 21 drawable-state workaround.
        view.setImageTintList(tintList);
    }

    public static void setImageTintMode(ImageView view, PorterDuff.Mode mode) {
        view.setImageTintMode(mode);
    }
}
