// Stand-in for an obfuscated holder of values a, b, c; as Fresco's default decoder b is the fallback decoder, c the platform one, r decodes a still image.
package C1

import app.image2.EncodedImage

class d_2(@JvmField val a: Any?, @JvmField val b: Any?, @JvmField val c: Any?, @JvmField val kind: Int) {
    fun r(image: EncodedImage, options: F1.b_2): L1.b_2? {
        val bitmap = (c as O1.e_2).a(image, options.a, image.getSize(), null)
        try {
            image.ensureDimensions()
            return L1.e_2(bitmap, null, image.rotationAngle, image.exifOrientation)
        } finally {
            bitmap.close()
        }
    }
}
