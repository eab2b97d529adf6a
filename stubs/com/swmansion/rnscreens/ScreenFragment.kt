// Stand-in for the screens library's ScreenFragment: the fragment of one screen, which l() gives,
// whether it is resumed, and the transition progress it was last given (j).
package com.swmansion.rnscreens

open class ScreenFragment : c4.F_2 {
    @JvmField
    var screen = Screen()

    override fun a(): Any = this

    fun l() = screen

    var isResumed = false

    @JvmField
    var transitionProgress = 0f

    @JvmField
    var transitionClosing = false

    fun j(progress: Float, closing: Boolean) {
        transitionProgress = progress
        transitionClosing = closing
    }
}
