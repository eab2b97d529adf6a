package app.animation

import android.content.Context
import android.widget.FrameLayout

// Runs the show and hide animations of one view and tracks whether one is running.
open class AnimatedViewController(private val targetView: AnimatedView) {

    @JvmField
    var isAnimating: Boolean = false

    fun getTargetView(): AnimatedView = targetView

    fun onAnimationStarted() {
        targetView.onAnimationStarted()
    }
}

// A view that keeps transient state while its animation runs, so it is not recycled mid-way.
open class AnimatedView(context: Context) : FrameLayout(context) {

    fun onAnimationStarted() {
        setHasTransientState(true)
    }

    fun onAnimationFinished() {
        setHasTransientState(false)
    }
}
