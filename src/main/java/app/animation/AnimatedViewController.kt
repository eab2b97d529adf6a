package app.animation

import android.view.View

/** Drives an animation of one view. */
open class AnimatedViewController(private val targetView: View) {
    fun getTargetView(): View = targetView
}
