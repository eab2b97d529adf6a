package app.indicator

import android.animation.Animator

// The repeating animation of an indeterminate indicator: each cycle starts from a reset state.
class IndicatorAnimation(@JvmField val animator: Animator) {

    // How far the indicator has moved through the current cycle, from 0 to 1.
    @JvmField
    var fraction: Float = 0f

    fun resetState() {
        fraction = 0f
    }
}
