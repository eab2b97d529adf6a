// Stand-in for an obfuscated helper class: each static does its caller's part in the plainest form.
package com.facebook.imagepipeline.nativecode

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
}
