// Stand-in for AsyncStorage's legacy database supplier: b gives the database it holds.
package org.asyncstorage.legacy_storage

class StorageDb(private val database: Any?) {
    fun b(): Any? = database
}
