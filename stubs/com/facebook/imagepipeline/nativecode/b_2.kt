// Stand-in for an obfuscated helper class: each static does its caller's part in the plainest form.
package com.facebook.imagepipeline.nativecode

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.driver.AndroidSQLiteConnection

object b_2 {
    /** Runs the block on the database's connection, in a transaction when asked. */
    @JvmStatic
    suspend fun <R> J(db: RoomDatabase, block: (SQLiteConnection) -> R, isReadOnly: Boolean, inTransaction: Boolean): R =
        db.useConnection(isReadOnly) { connection ->
            val sqlite = (connection as AndroidSQLiteConnection).db
            if (inTransaction) sqlite.beginTransaction()
            try {
                block(connection).also { if (inTransaction) sqlite.setTransactionSuccessful() }
            } finally {
                if (inTransaction) sqlite.endTransaction()
            }
        }

    /** The drawable of a resource id, themed by the context. */
    @JvmStatic
    fun x(context: Context, id: Int): Drawable? = context.getDrawable(id)
}
