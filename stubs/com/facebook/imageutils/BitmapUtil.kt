// Stand-in for Fresco's BitmapUtil: reads an image's bounds and colour space with BitmapFactory.
package com.facebook.imageutils

import android.graphics.BitmapFactory
import java.io.InputStream

object BitmapUtil {
    fun decodeDimensionsAndColorSpace(stream: InputStream?): ImageMetaData {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Bytes that BitmapFactory cannot read give no bounds (Robolectric's BitmapFactory throws on some).
        runCatching { BitmapFactory.decodeStream(stream, null, options) }
        val dimensions = if (options.outWidth > 0 && options.outHeight > 0) Dimensions(options.outWidth, options.outHeight) else null
        return ImageMetaData(dimensions, options.outColorSpace)
    }
}
