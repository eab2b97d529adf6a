// Stand-in for androidx.sqlite's SQLiteConnection.
package androidx.sqlite

interface SQLiteConnection {
    fun prepare(sql: String): SQLiteStatement
}
