// Stand-in for androidx.sqlite's Android driver: connections and statements on Android's own SQLite.
package androidx.sqlite.driver

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/** Opens ":memory:" in memory, any other name as a file. */
class AndroidSQLiteDriver : x0.b_2 {
    override fun n(fileName: String) = AndroidSQLiteConnection(
        if (fileName == ":memory:") SQLiteDatabase.create(null) else SQLiteDatabase.openOrCreateDatabase(fileName, null)
    )
}

class AndroidSQLiteConnection(@JvmField val db: SQLiteDatabase) : SQLiteConnection, x0.a_2 {
    override fun prepare(sql: String) = AndroidSQLiteStatement(db, sql)

    override fun Y0(sql: String) = prepare(sql)
}

/** A query steps through its rows; any other statement runs on its first step, which gives false. */
class AndroidSQLiteStatement(private val db: SQLiteDatabase, private val sql: String) : SQLiteStatement, x0.c_2 {
    private val args = ArrayList<String?>()
    private var cursor: Cursor? = null

    override fun bindText(index: Int, value: String) {
        while (args.size < index) args.add(null)
        args[index - 1] = value
    }

    override fun step(): Boolean {
        if (DatabaseUtils.getSqlStatementType(sql) != DatabaseUtils.STATEMENT_SELECT) {
            db.execSQL(sql, args.toTypedArray())
            return false
        }
        val rows = cursor ?: db.rawQuery(sql, args.toTypedArray()).also { cursor = it }
        return rows.moveToNext()
    }

    override fun isNull(index: Int) = cursor!!.isNull(index)

    override fun getText(index: Int): String = cursor!!.getString(index)

    override fun getLong(index: Int) = cursor!!.getLong(index)

    override fun P0() = step()

    override fun r0(index: Int) = if (isNull(index)) null else getText(index)

    override fun close() {
        cursor?.close()
    }
}
