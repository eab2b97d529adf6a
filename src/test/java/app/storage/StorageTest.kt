/*
 * Tests storage reads and deletes on in-memory Room databases. Rows are inserted with raw SQL, and
 * StorageDao reads values by key. StorageSuspendTask deletes keys through a StorageDatabase
 * wrapper or the repository, runs a block, and wraps a TransactionRunner read in a pair. The tests
 * run under runBlocking because these calls suspend.
 */
package app.storage

import androidx.room.RoomDatabase
import app.database.StorageDatabase
import app.repository.StorageRepository
import app.window.CallbackDispatcher
import kotlinx.coroutines.runBlocking
import org.asyncstorage.legacy_storage.StorageDb_Impl
import org.asyncstorage.shared_storage.database.StorageDatabase_Impl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import state.FailureResult
import state.Result
import state.TransactionRunner

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private fun RoomDatabase.put(table: String, key: String, value: String?) {
        // A null value leaves the value column out of the insert, so the row gets whatever that
        // column defaults to.
        val columns = if (value == null) "(`key`) VALUES (?)" else "(`key`, `value`) VALUES (?, ?)"
        connection.prepare("INSERT INTO $table $columns").apply {
            bindText(1, key)
            if (value != null) bindText(2, value)
        }.step()
    }

    /**
     * Four rows whose keys and values are a, b, c and d.
     */
    private fun entries() = StorageDatabase_Impl(":memory:").apply { for (key in listOf("a", "b", "c", "d")) put("entries", key, key) }

    /**
     * Kind 4 of CallbackDispatcher lists the keys on the connection; sorting makes the comparison
     * independent of row order.
     */
    private fun keysOf(database: RoomDatabase) = (CallbackDispatcher(4).invoke(database.connection) as List<String>).sorted()

    @Test
    fun queriesTheValuesOfTheListedKeys() = runBlocking {
        val database = StorageDb_Impl(":memory:")
        database.put("Storage", "a", "1")
        database.put("Storage", "b", null)
        database.put("Storage", "c", "3")
        // The missing key yields no row, and b yields its null value, so two values come back.
        val values = StorageDao(database).queryByKeys(listOf("a", "b", "missing"))
        assertEquals(2, values.size)
        assertEquals(setOf("1", null), values.toSet())
    }

    @Test
    fun deletesTheListedKeysDirectlyAndThroughTheRepository() = runBlocking {
        val database = entries()
        val repository = StorageRepository(database)
        // Kind 2 deletes through the StorageDatabase wrapper and kind 3 through the repository; an
        // unknown key such as x is ignored.
        StorageSuspendTask(StorageDatabase(repository), arrayListOf("a", "b"), 2).invoke()
        assertEquals(listOf("c", "d"), keysOf(database))
        StorageSuspendTask(repository, arrayListOf("d", "x"), 3).invoke()
        assertEquals(listOf("c"), keysOf(database))
    }

    @Test
    fun runsABlockOnAConnection() = runBlocking {
        val database = entries()
        val block: suspend () -> Any? = { keysOf(database).size }
        // Kind 4 runs the block and returns its result, here the count of four keys.
        assertEquals(4, StorageSuspendTask(database, block, 4).invoke())
    }

    @Test
    fun pairsAGuardedReadWithTrue() = runBlocking {
        val read = Result()
        // A successful read is paired with true.
        assertEquals(Pair(read, true), StorageSuspendTask(TransactionRunner({ read }, 0)).invoke())
        val error = IllegalStateException("busy")
        // A thrown error does not escape: it becomes a FailureResult holding the runner's code 7
        // and the same exception, still paired with true.
        val (failure, done) = StorageSuspendTask(TransactionRunner({ throw error }, 7)).invoke() as Pair<*, *>
        failure as FailureResult
        assertEquals(7, failure.code)
        assertSame(error, failure.error)
        assertTrue(done as Boolean)
    }
}
