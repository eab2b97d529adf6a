// Stand-in for androidx.core's ViewCompat: a holds the view animators when any were made.
package androidx.core.view

import android.view.View
import java.util.WeakHashMap

object X_2 {
    @JvmField var a: WeakHashMap<View, Any>? = null
}
