// Stand-in for androidx.sqlite's SQLiteStatement: step runs it or moves to its next row.
package androidx.sqlite

interface SQLiteStatement {
    fun bindText(index: Int, value: String)

    fun step(): Boolean

    fun isNull(index: Int): Boolean

    fun getText(index: Int): String

    fun close()
}
