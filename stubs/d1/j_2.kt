// Stand-in for a helper that rethrows an IOException unchecked.
package d1

import java.io.IOException

object j_2 {
    fun h(e: IOException): Nothing = throw RuntimeException(e)
}
