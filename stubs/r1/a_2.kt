// Stand-in for an obfuscated image loader: B loads the source later, on the main thread, and hands it to the callback.
package r1

import android.os.Handler
import android.os.Looper

object a_2 {
    @JvmStatic
    fun B(context: Any?, source: Any, callback: (Any?) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(W5.b_2.t(context, source)) }
    }
}
