package app.image2

import android.graphics.drawable.Drawable

/** Holds the drawable of a drawable image. */
open class BaseDrawableImage(@JvmField val drawable: Drawable?) : DrawableImage
