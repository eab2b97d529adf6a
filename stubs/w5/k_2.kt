// Stand-in for kotlinx-coroutines' cancellable continuation: hands on to the one it wraps; f cancels.
package w5

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellableContinuation

class k_2<T>(private val continuation: CancellableContinuation<T>) : Continuation<T> by continuation {
    fun f(cause: Throwable?) {
        continuation.cancel(cause)
    }
}
