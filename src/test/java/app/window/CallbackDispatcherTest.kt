/*
 * Tests CallbackDispatcher, whose constructor integer selects what invoke does with its argument.
 * The cases cover listing and emptying the key tables of two Room databases, stepping SQLite
 * statements and reading their int columns, formatting throwables, reading a ScreenFragment's
 * activity state, and mapping an Int to 0.0f. Each database is opened in memory and seeded through
 * the insert extension.
 */
package app.window

import androidx.room.RoomDatabase
import com.swmansion.rnscreens.ScreenFragment
import java.io.IOException
import org.asyncstorage.legacy_storage.StorageDb_Impl
import org.asyncstorage.shared_storage.database.StorageDatabase_Impl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallbackDispatcherTest {
    /**
     * Steps one INSERT for each key, storing the key's length as text, so keys "a", "bb", "cc"
     * store "1", "2", "2".
     */
    private fun RoomDatabase.insert(table: String, vararg keys: String): x0.a_2 {
        for (key in keys) connection.prepare("INSERT INTO $table (`key`, `value`) VALUES (?, ?)").apply {
            bindText(1, key)
            bindText(2, key.length.toString())
        }.step()
        return connection as x0.a_2
    }

    @Test
    fun listsAndEmptiesTheStorageTables() {
        for ((connection, list, empty) in listOf(
            Triple(StorageDb_Impl(":memory:").insert("Storage", "a", "b"), 1, 2),
            Triple(StorageDatabase_Impl(":memory:").insert("entries", "a", "b"), 4, 5),
        )) {
            // The list is sorted because row order is not asserted; after the empty selector
            // returns Unit, listing again gives an empty list.
            assertEquals(listOf("a", "b"), (CallbackDispatcher(list).invoke(connection) as List<String>).sorted())
            assertEquals(Unit, CallbackDispatcher(empty).invoke(connection))
            assertEquals(emptyList<String>(), CallbackDispatcher(list).invoke(connection))
        }
    }

    @Test
    fun stepsStatementsAndReadsTheirInts() {
        val connection = StorageDatabase_Impl(":memory:").insert("entries", "a", "bb", "cc")
        // Values "1", "2", "2" are read as ints, and the set drops the duplicate to leave {1, 2}.
        assertEquals(setOf(1, 2), CallbackDispatcher(11).invoke(connection.Y0("SELECT `value` FROM entries")))
        val statement = connection.Y0("SELECT `key` FROM entries LIMIT 1")
        // With LIMIT 1 the first step finds a row and the second finds none.
        assertEquals(true, CallbackDispatcher(10).invoke(statement))
        assertEquals(false, CallbackDispatcher(10).invoke(statement))
    }

    @Test
    fun describesErrorsAndScreens() {
        // The exception's simple class name comes first, and a missing message reads "no message".
        assertEquals("IOException: no message", CallbackDispatcher(3).invoke(IOException()))
        assertEquals("IllegalStateException: bad", CallbackDispatcher(3).invoke(IllegalStateException("bad")))
        val fragment = ScreenFragment()
        fragment.screen.activityState = c4.p_2.INACTIVE
        // INACTIVE gives true and ON_TOP gives false.
        assertEquals(true, CallbackDispatcher(13).invoke(fragment))
        fragment.screen.activityState = c4.p_2.ON_TOP
        assertEquals(false, CallbackDispatcher(13).invoke(fragment))
        assertEquals(0.0f, CallbackDispatcher(22).invoke(5))
    }
}
