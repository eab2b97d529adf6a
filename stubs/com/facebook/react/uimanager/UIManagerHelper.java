// Stand-in for React Native's UIManagerHelper.
package com.facebook.react.uimanager;

import android.content.Context;

public class UIManagerHelper {
    /** The surface of a view's context, or -1 outside any surface. */
    public static int getSurfaceId(Context context) {
        return context instanceof ThemedReactContext ? ((ThemedReactContext) context).getSurfaceId() : -1;
    }
}
