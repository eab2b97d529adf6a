// Stand-in for async-storage's legacy Room database: the Storage table, value first as StorageDao reads column 0 of SELECT *.
package org.asyncstorage.legacy_storage

import androidx.room.RoomDatabase
import androidx.sqlite.driver.AndroidSQLiteDriver

class StorageDb_Impl(fileName: String) : RoomDatabase(AndroidSQLiteDriver().n(fileName)) {
    init {
        connection.prepare("CREATE TABLE IF NOT EXISTS Storage (`value` TEXT, `key` TEXT NOT NULL PRIMARY KEY)").step()
    }
}
