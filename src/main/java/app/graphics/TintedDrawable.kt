package app.graphics

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

// A drawable whose tint follows the tint lists of the sources bound to it while an animator runs.
class TintedDrawable(drawable: Drawable) : DrawableWrapper(drawable) {

    // A source's tint list and the state set it is in.
    class TintSource(@JvmField val tintList: ColorStateList?, @JvmField val stateSet: IntArray)

    class TintBinding(@JvmField val source: TintSource)

    @JvmField
    val tintBindings: MutableList<TintBinding> = ArrayList()
}
