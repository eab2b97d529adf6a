// Stand-in for an obfuscated class holding a shared point.
package X3

import android.graphics.PointF

object g_2 {
    @JvmField
    val p = PointF()
}
