// Stand-in for Fresco's image decoder.
package J1

import app.image2.EncodedImage

interface b_2 {
    fun v(encodedImage: EncodedImage, length: Int, qualityInfo: L1.k_2, options: F1.b_2): L1.b_2?
}
