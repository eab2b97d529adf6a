// Stand-in for Room's RoomDatabase: one connection, handed to each use.
package androidx.room

import androidx.sqlite.SQLiteConnection

abstract class RoomDatabase(@JvmField val connection: SQLiteConnection) {
    suspend fun <R> useConnection(isReadOnly: Boolean, block: suspend (SQLiteConnection) -> R): R = block(connection)
}
