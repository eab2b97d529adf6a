/*
 * Tests StorageFactory, whose result depends on an integer kind passed with its receiver.
 * Depending on the kind, it builds a DAO or repository over a database, runs a Runnable or
 * Callable, dispatches a sheet event, dismisses a sheet, navigates back, opens databases or builds
 * an open helper. Each test creates the receiver, invokes once or twice, and checks the returned
 * object or the side effect, with Robolectric supplying the context, activity and files.
 */
package app.storage

import android.view.View
import androidx.activity.J_2
import androidx.sqlite.driver.AndroidSQLiteDriver
import app.input.EventEmitterInfo
import app.repository.StorageRepository
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.EventDispatcher
import java.io.File
import java.util.concurrent.Callable
import navigation.BackNavigator
import opener.OpenRequest
import org.asyncstorage.legacy_storage.StorageDb_Impl
import org.asyncstorage.shared_storage.database.StorageDatabase_Impl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sheet.DismissState
import sheet.SheetController
import sheet.SheetEvent
import sheet.SheetHost
import sqlitehelper.DatabaseHelper
import sqlitehelper.OpenHelperConfig

@RunWith(RobolectricTestRunner::class)
class StorageFactoryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun createsTheDaoAndRepositoryAndRunsTasks() {
        val legacy = StorageDb_Impl(":memory:")
        // Kinds 0 and 1 wrap the same database instance they were given.
        assertSame(legacy, (StorageFactory(legacy, 0).invoke() as StorageDao).database)
        val shared = StorageDatabase_Impl(":memory:")
        assertSame(shared, (StorageFactory(shared, 1).invoke() as StorageRepository).database)
        var ran = false
        StorageFactory(Runnable { ran = true }, 2).invoke()
        assertTrue(ran)
        // Kind 3 returns the Callable's value unchanged.
        assertEquals(5, StorageFactory(Callable { 5 }, 3).invoke())
    }

    @Test
    fun dispatchesTheSheetEventOnlyWithATarget() {
        val host = SheetHost()
        // Without an event target nothing is dispatched, so the single event below comes from the
        // second call.
        StorageFactory(host, 7).invoke()
        val dispatcher = EventDispatcher()
        host.eventTarget = EventEmitterInfo(9, ThemedReactContext(context, 4), dispatcher)
        StorageFactory(host, 7).invoke()
        val event = dispatcher.dispatched.single() as SheetEvent
        // The surface id comes from the ThemedReactContext (4) and the view tag from the target
        // (9), and the event type here is 2.
        assertEquals(listOf(4, 9, 2), listOf(event.surfaceId, event.viewTag, event.type))
    }

    @Test
    fun dismissesASheetUnlessDismissing() {
        var dismissed = 0
        val sheet = SheetController { dismissed++ }
        StorageFactory(sheet, 8).invoke()
        // A sheet that is not yet dismissing runs its callback once, clears pending and ends in
        // DISMISSED.
        assertEquals(listOf(1, false, DismissState.DISMISSED), listOf(dismissed, sheet.pending, sheet.state))
        val closing = SheetController { dismissed++ }.apply { state = DismissState.DISMISSING }
        StorageFactory(closing, 8).invoke()
        // A sheet already DISMISSING keeps its state and does not run the callback again (the
        // count stays 1); it is marked pending instead.
        assertEquals(listOf(1, true, DismissState.DISMISSING), listOf(dismissed, closing.pending, closing.state))
    }

    @Test
    fun goesBackThroughTheActivity() {
        val reactContext = ReactContext(context)
        val navigator = BackNavigator(View(reactContext))
        // With no current activity the call does nothing; once an activity is set, the same call
        // finishes it.
        StorageFactory(navigator, 9).invoke()
        val activity = Robolectric.buildActivity(J_2::class.java).setup().get()
        reactContext.currentActivity = activity
        StorageFactory(navigator, 9).invoke()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun opensInMemoryAndNamedDatabases() {
        // With both arguments null, kind 10 returns an x0.a_2, and a query is run on it.
        val memory = StorageFactory(io.sentry.internal.debugmeta.c_2(null, null), 10).invoke() as x0.a_2
        assertFalse(memory.Y0("SELECT 1").P0().not())
        val file = File(context.filesDir, "named.db")
        StorageFactory(OpenRequest(AndroidSQLiteDriver(), file.path), 11).invoke()
        // Kind 11 opens the database at the given path, which creates the file.
        assertTrue(file.exists())
    }

    @Test
    fun createsTheOpenHelperInTheNoBackupFolderOnlyWhenAsked() {
        fun helper(name: String?, noBackup: Boolean) =
            StorageFactory(OpenHelperConfig(context, name, DatabaseHelper.Callback(1), noBackup, false, true), 12).invoke() as DatabaseHelper
        val kept = helper("kept.db", true)
        // With noBackup true the name becomes an absolute path under noBackupFilesDir, and this
        // configuration has write-ahead logging on.
        assertEquals(File(context.noBackupFilesDir, "kept.db").absolutePath, kept.databaseName)
        assertTrue(kept.writableDatabase.isWriteAheadLoggingEnabled)
        // Without noBackup the name stays as given, and a null name stays null.
        assertEquals("plain.db", helper("plain.db", false).databaseName)
        assertNull(helper(null, true).databaseName)
    }
}
