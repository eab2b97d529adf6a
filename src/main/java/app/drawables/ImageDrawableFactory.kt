package app.drawables

import android.graphics.drawable.Drawable
import app.image2.ImageSource

/** Turns the images it supports into drawables. */
interface ImageDrawableFactory {
    fun supportsImageType(item: ImageSource): Boolean

    fun createDrawable(item: ImageSource): Drawable?
}
