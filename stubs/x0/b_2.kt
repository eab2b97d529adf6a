// Stand-in for androidx.sqlite's driver: opens a connection by file name.
package x0

interface b_2 {
    fun n(fileName: String): a_2
}
