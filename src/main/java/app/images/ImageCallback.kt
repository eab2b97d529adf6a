package app.images

import android.graphics.drawable.Drawable

/** Receives a loaded image, or NoImage when there is none. */
fun interface ImageCallback {
    fun invoke(image: Any)
}

class LoadedImage(@JvmField val drawable: Drawable)

class NoImage private constructor() {
    companion object {
        @JvmField
        val INSTANCE = NoImage()
    }
}
