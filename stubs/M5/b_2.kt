// Stand-in for kotlinx-serialization's char-array pool: the stack b of arrays and the count a of chars they hold.
package M5

class b_2 {
    @JvmField
    var a = 0
    @JvmField
    val b = Y4.h<CharArray>()

    companion object {
        /** The most chars the pool keeps. */
        const val MAX_CHARS = 1 shl 16
        @JvmField
        val c = b_2()
    }
}
