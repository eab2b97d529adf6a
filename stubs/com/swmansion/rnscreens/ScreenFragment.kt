// Stand-in for the screens library's ScreenFragment: the fragment of one screen, which l() gives.
package com.swmansion.rnscreens

open class ScreenFragment : c4.F_2 {
    @JvmField
    var screen = Screen()

    override fun a(): Any = this

    fun l() = screen
}
