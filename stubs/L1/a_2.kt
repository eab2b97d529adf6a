// Stand-in for Fresco's image with extras: a holds the extras; c lists the extras keys that images keep.
package L1

abstract class a_2 : b_2() {
    @JvmField val a = HashMap<String, Any>()

    companion object {
        @JvmField val c = HashSet<String>()
    }
}
