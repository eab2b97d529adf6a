// Stand-in for Material's HideViewOnScrollBehavior: its running animation (k).
package com.google.android.material.behavior;

import android.animation.Animator;
import android.view.View;

public class HideViewOnScrollBehavior<V extends View> {
    public Animator k;
}
