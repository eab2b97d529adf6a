// Stand-in for androidx.core's ViewCompat: hands on to the platform's View.
package androidx.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void saveAttributeDataForStyleable(View view, Context context, int[] styleable,
            AttributeSet attrs, TypedArray values, int defStyleAttr, int defStyleRes) {
        // Runs on any API level; ViewCompat skips it below 29.
        view.saveAttributeDataForStyleable(context, styleable, attrs, values, defStyleAttr, defStyleRes);
    }
}
