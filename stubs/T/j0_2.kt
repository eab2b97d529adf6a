// Stand-in for a library's initial state (b).
package T

class j0_2 : i0_2() {
    companion object {
        @JvmField val b = j0_2()
    }
}
