// Stand-in for androidx.sqlite's framework open helper: a SQLiteOpenHelper handing creation and upgrades to its callback.
package sqlitehelper

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import dbref.DatabaseRefHolder

class DatabaseHelper(
    context: Context,
    name: String?,
    @JvmField val dbRef: DatabaseRefHolder,
    @JvmField val callback: Callback,
    @JvmField val allowDataLoss: Boolean,
) : SQLiteOpenHelper(context, name, null, callback.version) {
    /**
     * onCreate and onUpgrade do nothing unless overridden here, whereas androidx's Callback
     * declares both abstract.
     */
    open class Callback(@JvmField val version: Int) {
        open fun onCreate(db: SQLiteDatabase) {}

        open fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    override fun onCreate(db: SQLiteDatabase) = callback.onCreate(db)

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = callback.onUpgrade(db, oldVersion, newVersion)
}
