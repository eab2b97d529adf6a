// Stand-in for Fresco's ImageDecodeOptions: a is the bitmap config.
package F1

import android.graphics.Bitmap

class b_2(@JvmField val a: Bitmap.Config?)
