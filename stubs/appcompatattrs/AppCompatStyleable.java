// Stand-in for AppCompat's styleable arrays: src, srcCompat, tint and tintMode of an image view.
package appcompatattrs;

import com.ralridor.vpn.R;

public final class AppCompatStyleable {
    private AppCompatStyleable() {
    }

    public static final int[] APP_COMPAT_IMAGE_VIEW = {
        android.R.attr.src, R.attr.srcCompat, R.attr.tint, R.attr.tintMode
    };
}
