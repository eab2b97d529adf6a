// Stand-in for an obfuscated androidx.sqlite connection: Y0 prepares a statement.
package x0

interface a_2 {
    fun Y0(sql: String): c_2
}
