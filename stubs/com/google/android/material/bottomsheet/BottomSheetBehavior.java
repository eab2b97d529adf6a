// Stand-in for Material's BottomSheetBehavior: its state (set by Q) and its sheet view (W).
package com.google.android.material.bottomsheet;

import android.view.View;

import java.lang.ref.WeakReference;

public class BottomSheetBehavior<V extends View> {
    public WeakReference<V> W;
    public int state;

    public void Q(int state) {
        this.state = state;
    }
}
