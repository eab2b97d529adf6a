// Stand-in for the screens library's activity states of a screen.
package c4

enum class p_2 { INACTIVE, TRANSITIONING_OR_BELOW_TOP, ON_TOP }
