// Stand-in for an obfuscated coroutine helper: d gives the default dispatcher, b a scope on a context.
package w5

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object B_2 {
    @JvmStatic
    fun d(): CoroutineContext = Dispatchers.Default

    @JvmStatic
    fun b(context: CoroutineContext) = CoroutineScope(context)
}
