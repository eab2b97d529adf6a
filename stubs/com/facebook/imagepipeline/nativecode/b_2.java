// Stand-in for helpers that R8 merged into this Fresco class: drawable loading.
package com.facebook.imagepipeline.nativecode;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class b_2 {
    private b_2() {
    }

    /** The drawable of a resource id, themed by the context. */
    public static Drawable x(Context context, int id) {
        return context.getDrawable(id);
    }
}
