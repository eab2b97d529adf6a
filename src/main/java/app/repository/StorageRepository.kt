package app.repository

import app.database.StorageDatabase
import app.storage.StorageSuspendTask
import org.asyncstorage.shared_storage.database.StorageDatabase_Impl

/** The shared storage's entries, in its database. */
class StorageRepository(@JvmField val database: StorageDatabase_Impl) {
    companion object {
        /** Removes the listed keys from the entries. */
        @JvmStatic
        suspend fun clear(repository: StorageRepository, keys: ArrayList<String>): Any? =
            StorageSuspendTask(StorageDatabase(repository), keys, 2).invoke()
    }
}
