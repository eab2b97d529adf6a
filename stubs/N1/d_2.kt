// Stand-in for Fresco's bitmap pool: keeps the bitmaps released to it.
package N1

import android.graphics.Bitmap

class d_2 {
    @JvmField val released = ArrayList<Bitmap?>()

    fun a(bitmap: Bitmap?) {
        released.add(bitmap)
    }
}
