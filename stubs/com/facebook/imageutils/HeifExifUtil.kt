// Stand-in for Fresco's HeifExifUtil: ExifInterface reads HEIF orientation as it does JPEG's.
package com.facebook.imageutils

import java.io.InputStream

object HeifExifUtil {
    fun getOrientation(stream: InputStream?): Int = JfifUtil.getOrientation(stream)
}
