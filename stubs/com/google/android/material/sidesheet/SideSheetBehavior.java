// Stand-in for Material's SideSheetBehavior: its state (set by x) and its sheet view (p).
package com.google.android.material.sidesheet;

import android.view.View;

import java.lang.ref.WeakReference;

public class SideSheetBehavior<V extends View> {
    public WeakReference<V> p;
    public int state;

    public void x(int state) {
        this.state = state;
    }
}
