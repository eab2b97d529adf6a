// Stand-in for async-storage's shared-storage Room database: the entries table.
package org.asyncstorage.shared_storage.database

import androidx.room.RoomDatabase
import androidx.sqlite.driver.AndroidSQLiteDriver

class StorageDatabase_Impl(fileName: String) : RoomDatabase(AndroidSQLiteDriver().n(fileName)) {
    init {
        connection.prepare("CREATE TABLE IF NOT EXISTS entries (`key` TEXT NOT NULL PRIMARY KEY, `value` TEXT)").step()
    }
}
