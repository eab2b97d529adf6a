// Stand-in for Fresco's platform decoder, on BitmapFactory; the bitmaps it gives are recycled when released.
package O1

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import app.image2.EncodedImage

class e_2 : h1.d_2<Bitmap> {
    fun a(image: EncodedImage, config: Bitmap.Config?, length: Int, colorSpace: ColorSpace?): h1.b_2<Bitmap> {
        val bytes = image.getInputStream()!!.use { it.readBytes() }
        val options = BitmapFactory.Options().apply {
            inPreferredConfig = config
            inPreferredColorSpace = colorSpace
        }
        // Decodes into a fresh bitmap, unlike Fresco's platform decoders, which reuse pooled
        // bitmaps through inBitmap.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, minOf(length, bytes.size), options)
            ?: throw IllegalArgumentException("undecodable image")
        return h1.b_2(bitmap, this)
    }

    override fun release(value: Bitmap) {
        value.recycle()
    }
}
