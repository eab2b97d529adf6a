// Stand-in for an obfuscated androidx.sqlite driver: n opens a connection to the named database.
package x0

interface b_2 {
    fun n(fileName: String): a_2
}
