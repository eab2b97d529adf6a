// Stand-in for kotlinx-serialization's write modes; h.b() counts them.
package M5

enum class p_2 {
    OBJ;

    companion object h {
        fun b() = entries.size
    }
}
