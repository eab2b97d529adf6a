// Stand-in for an obfuscated helper class: each static does its caller's part in the plainest form.
package W5

import android.content.Context
import kotlin.coroutines.CoroutineContext

object b_2 {
    /** Loads a drawable resource with the context, at once. */
    @JvmStatic
    fun t(context: Any?, source: Any): Any? = (context as Context).getDrawable(source as Int)

    /** Adds an element to a coroutine context. */
    @JvmStatic
    fun I(context: CoroutineContext, element: CoroutineContext) = context + element
}
