// Stand-in for the screens library's Screen: its activity state.
package com.swmansion.rnscreens

class Screen {
    @JvmField
    var activityState: c4.p_2? = null
}
