// Stand-in for androidx.sqlite's open helper: a named database, or an in-memory one without a name.
package y0

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class d_2(context: Context?, name: String?) : SQLiteOpenHelper(context, name, null, 1) {
    fun g0(): SQLiteDatabase = writableDatabase

    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
