// Stand-in for Kotlin's ArrayDeque as the app reads it: the circular element array b, whose head is at index a.
package Y4

class h<E> {
    @JvmField
    var a = 0
    @JvmField
    var b = arrayOfNulls<Any?>(8)
    private var size = 0

    fun isEmpty() = size == 0

    fun addLast(element: E) {
        if (size == b.size) {
            val old = b
            b = Array(old.size * 2) { if (it < size) old[(a + it) % old.size] else null }
            a = 0
        }
        b[(a + size++) % b.size] = element
    }

    @Suppress("UNCHECKED_CAST")
    fun removeFirst(): E {
        if (size == 0) throw NoSuchElementException("ArrayDeque is empty.")
        val element = b[a] as E
        b[a] = null
        a = (a + 1) % b.size
        size--
        return element
    }

    @Suppress("UNCHECKED_CAST")
    fun removeLast(): E {
        if (size == 0) throw NoSuchElementException("ArrayDeque is empty.")
        val index = (a + --size) % b.size
        val element = b[index] as E
        b[index] = null
        return element
    }
}
