// Stand-in for Fresco's CloseableStaticBitmap: keeps its own reference to the bitmap.
package L1

import android.graphics.Bitmap

class e_2(bitmap: h1.b_2<Bitmap>, @JvmField val qualityInfo: k_2?, @JvmField val rotationAngle: Int, @JvmField val exifOrientation: Int) : a_2() {
    @JvmField val bitmapReference: h1.b_2<Bitmap> = bitmap.d_4()
}
