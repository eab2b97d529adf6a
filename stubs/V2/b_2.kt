// Stand-in for a text helper that takes a loaded typeface: t keeps a new one and says whether it changed; l sets the pending flag.
package V2

import android.graphics.Typeface

class b_2 {
    @JvmField var typeface: Typeface? = null
    @JvmField var pending = true

    fun t(typeface: Typeface?): Boolean {
        if (typeface == this.typeface) return false
        this.typeface = typeface
        return true
    }

    fun l(pending: Boolean) {
        this.pending = pending
    }
}
