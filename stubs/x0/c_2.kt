// Stand-in for an obfuscated androidx.sqlite statement: P0 steps it, r0 and getLong read a column of the row.
package x0

interface c_2 {
    fun P0(): Boolean

    fun r0(index: Int): String?

    fun getLong(index: Int): Long

    fun close()
}
