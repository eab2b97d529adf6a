// Stand-in for kotlinx-serialization's string writer: chars go into the array c, which h() gives back to the pool.
package J

class h(capacity: Int) {
    @JvmField
    var c = CharArray(capacity)
    private var size = 0

    fun write(text: String) {
        if (size + text.length > c.size) c = c.copyOf(maxOf(size + text.length, c.size * 2))
        text.toCharArray(c, size)
        size += text.length
    }

    fun h() {
        val pool = M5.b_2.c
        synchronized(pool) {
            if (pool.a + c.size <= M5.b_2.MAX_CHARS) {
                pool.a += c.size
                pool.b.addLast(c)
            }
        }
    }

    override fun toString() = String(c, 0, size)
}
