// Stand-in for Fresco's JfifUtil: the EXIF orientation, read with ExifInterface, and its rotation angle.
package com.facebook.imageutils

import android.media.ExifInterface
import java.io.InputStream

object JfifUtil {
    fun getOrientation(stream: InputStream?): Int =
        stream?.use { ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) } ?: 0

    fun getAutoRotateAngleFromOrientation(orientation: Int): Int = when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
}
