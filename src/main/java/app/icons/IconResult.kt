package app.icons

import android.graphics.drawable.Drawable

/** The outcome of loading an icon. */
sealed interface IconResult

class IconLoaded(@JvmField val icon: Drawable) : IconResult

class IconMissing private constructor() : IconResult {
    companion object {
        @JvmField
        val INSTANCE = IconMissing()
    }
}
