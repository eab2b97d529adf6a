// Stand-in for Material's HideBottomViewOnScrollBehavior: its running animation (k).
package com.google.android.material.behavior;

import android.animation.Animator;
import android.view.View;

public class HideBottomViewOnScrollBehavior<V extends View> {
    public Animator k;
}
