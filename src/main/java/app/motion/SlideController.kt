package app.motion

import android.view.View

// Slides a view vertically and keeps the offset it was slid by.
class SlideController(@JvmField val view: View) {

    @JvmField
    var offset: Float = 0f

    fun setOffset(offset: Float) {
        this.offset = offset
    }
}
