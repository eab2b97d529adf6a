/*
 * Tests SwitchingCallback, whose first constructor argument selects among unrelated behaviours:
 * event store cleanup and batch loading against a real SQLite database, recording dropped counts
 * and deleting events, tracing baggage, clearing a transaction, reading numbers, setting the scope
 * user and contexts, menu clicks and shake handling. The store is opened through Delegate with the
 * application context, and a single database handle serves each test and is closed after it.
 * Helpers insert rows into the events table and read back event ids and per-source dropped counts
 * for a given reason ordinal.
 */
package app.dispatch

import android.app.Activity
import android.content.ContentValues
import android.database.sqlite.SQLiteOpenHelper
import app.bridge.Delegate
import app.transport.TransportPriority
import app.transport.TransportPriority.DEFAULT
import app.transport.TransportPriority.HIGHEST
import app.transport.TransportPriority.VERY_LOW
import com.facebook.react.bridge.WritableNativeMap
import functions.MenuItemCallback
import io.sentry.E0_2
import io.sentry.G0_2
import io.sentry.SentryOptions
import io.sentry.V2_2
import io.sentry.b0_2
import io.sentry.android.core.D0_2
import io.sentry.android.core.internal.gestures.g_2
import io.sentry.c_2
import io.sentry.protocol.I_2
import io.sentry.protocol.SentryId
import java.lang.ref.WeakReference
import javax.inject.Provider
import metrics.DropReason
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog
import tracing.Pair
import transport.EventContext
import upload.Holder

@RunWith(RobolectricTestRunner::class)
class SwitchingCallbackTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = SqliteEventStore(Delegate(Provider { context }, 0).get() as SQLiteOpenHelper, StoreConfig(3))
    private val db = store.getDatabase()

    @After
    fun close() = db.close()

    /**
     * Each row uses backend "cct" with the priority stored as its ordinal; the returned row id is
     * the event id that the assertions compare.
     */
    private fun insert(priority: TransportPriority, attempts: Int = 0, transport: String = "t") =
        db.insert("events", null, ContentValues().apply {
            put("backend_name", "cct"); put("priority", priority.ordinal); put("transport_name", transport); put("num_attempts", attempts)
        })

    private fun ids() = db.rawQuery("SELECT _id FROM events", null).use { buildList { while (it.moveToNext()) add(it.getLong(0)) } }

    /**
     * Maps each log source to its dropped count for one reason, matching the reason by its
     * ordinal.
     */
    private fun dropped(reason: DropReason) =
        db.rawQuery("SELECT log_source, events_dropped_count FROM log_event_dropped WHERE reason = ?", arrayOf("${reason.ordinal}"))
            .use { buildMap { while (it.moveToNext()) put(it.getString(0), it.getInt(1)) } }

    @Test
    fun cleanupRunsTheStatementThenDropsEventsOfSixteenOrMoreAttempts() {
        val kept = insert(DEFAULT, 14, "a")
        insert(DEFAULT, 15, "a"); insert(DEFAULT, 20, "a"); insert(DEFAULT, 16, "b")
        // The update runs first, raising attempts to 15, 16, 21 and 17. Rows now at 16 or more are
        // dropped, giving two for source "a" and one for "b", and only the row that started at 14
        // remains.
        SwitchingCallback(0, store, "UPDATE events SET num_attempts = num_attempts + 1").apply(db)
        assertEquals(mapOf("a" to 2, "b" to 1), dropped(DropReason.MAX_RETRIES_REACHED))
        assertEquals(listOf(kept), ids())
    }

    @Test
    fun loadFillsTheBatchFromTheOwnPriorityFirstAndAttachesMetadata() {
        insert(VERY_LOW)
        val other = insert(DEFAULT)
        insert(DEFAULT)
        val own = listOf(insert(HIGHEST), insert(HIGHEST))
        db.insert("event_metadata", null, ContentValues().apply { put("event_id", other); put("name", "k"); put("value", "v") })
        // Asking for HIGHEST on "cct" gives both HIGHEST rows followed by only the first DEFAULT
        // row. The second DEFAULT row and the VERY_LOW row are left out.
        val events = SwitchingCallback(1, store, EventContext("cct", HIGHEST)).apply(db) as List<StoredEvent>
        assertEquals(own + other, events.map { it.id })
        // Events without metadata rows get an empty map, and the metadata row is attached only to
        // its own event.
        assertEquals(listOf(emptyMap(), emptyMap(), mapOf("k" to "v")), events.map { it.event.metadata })
    }

    @Test
    fun executeRecordsInvalidPayloadsOrDeletesTheListedEvents() {
        val holder = Holder(store, store)
        // Each map entry is a log source and its count, stored under the invalid payload reason.
        SwitchingCallback(3, holder, hashMapOf("a" to 2, "b" to 1)).execute()
        assertEquals(mapOf("a" to 2, "b" to 1), dropped(DropReason.INVALID_PAYLOD))
        val kept = insert(DEFAULT)
        val gone = insert(DEFAULT)
        // An empty id list deletes nothing, and the one-id list removes only that row.
        SwitchingCallback(20, holder, emptyList<Long>()).execute()
        SwitchingCallback(20, holder, listOf(gone)).execute()
        assertEquals(listOf(kept), ids())
    }

    @Test
    fun baggageIsFilledOnceThenFrozen() {
        val options = SentryOptions().apply { dsn = "https://pub@o1.example/2"; release = "1.0"; environment = "prod"; orgId = "7" }
        val scope = b0_2().apply { propagationContext = Pair(SentryId("ab".repeat(16)), c_2()) }
        val baggage = c_2()
        val callback = SwitchingCallback(0, scope, options)
        // The first call fills the baggage from the options and the scope's trace id, with the
        // transaction and sampled entries present but null.
        callback.a(Pair(null, baggage))
        val filled = mapOf("sentry-trace_id" to "ab".repeat(16), "sentry-public_key" to "pub", "sentry-release" to "1.0",
            "sentry-environment" to "prod", "sentry-org_id" to "7", "sentry-transaction" to null, "sentry-sampled" to null)
        assertEquals(filled, baggage.values)
        scope.replayId = SentryId("cd".repeat(16))
        // The scope now has a replay id, but the baggage filled earlier keeps its values. Only a
        // new, unfilled baggage picks up the replay id.
        callback.a(Pair(null, baggage))
        assertEquals(filled, baggage.values)
        val fresh = c_2()
        callback.a(Pair(null, fresh))
        assertEquals("cd".repeat(16), fresh.values["sentry-replay_id"])
    }

    @Test
    fun transactionCallbacksActOnlyForTheirOwnTransaction() {
        val own = V2_2()
        val scope = b0_2()
        val gestures = g_2().apply { e = own }
        // Three kinds holding the same transaction in different ways must behave alike, so the
        // loop resets the scope and checks each one.
        for (callback in listOf(SwitchingCallback(10, own, scope), SwitchingCallback(9, own, scope), SwitchingCallback(1, gestures, scope))) {
            scope.transaction = own
            // A different transaction leaves the scope untouched, and only the matching one clears
            // it.
            callback.b(V2_2())
            assertSame(own, scope.transaction)
            callback.b(own)
            assertNull(scope.transaction)
        }
    }

    @Test
    fun readsWholeNumbersAsIntegersAndOthersAsDoubles() {
        fun read(json: String) = SwitchingCallback(0, E0_2(), G0_2(json)).c()
        // "3" comes back as an Int, while 3.5, NaN and 1e10 come back as Doubles, so the exponent
        // form is not treated as a whole number.
        assertEquals(listOf(3, 3.5, Double.NaN, 1e10), listOf(read("3"), read("3.5"), read("NaN"), read("1e10")))
    }

    @Test
    fun scopeCallbacksSetOrClearTheUserAndContexts() {
        val scope = b0_2()
        val user = WritableNativeMap().apply { putString("id", "u1") }
        // The null entry is dropped from the data stored on the user.
        val data = WritableNativeMap().apply { putString("plan", "pro"); putNull("none") }
        SwitchingCallback(16, user, data).e(scope)
        assertEquals(listOf("u1", mapOf("plan" to "pro")), listOf(scope.user.values["id"], scope.user.g))
        // A map that cannot be read as a user leaves the user null and logs the failure under the
        // Sentry tag.
        SwitchingCallback(16, null, WritableNativeMap().apply { putDouble("n", 1.0) }).e(scope)
        assertNull(scope.user)
        assertTrue(ShadowLog.getLogsForTag("Sentry").any { it.msg.endsWith("Failed to deserialize user from map.") })
        scope.user = I_2()
        // A null user with null data clears a user that was already set.
        SwitchingCallback(16, null, null).e(scope)
        assertNull(scope.user)
        // Kind 1 stores the map as a context under the given key, and a null map removes that key
        // again.
        SwitchingCallback(1, user, "device").e(scope)
        assertEquals(mapOf("device" to mapOf("id" to "u1")), scope.contexts)
        SwitchingCallback(1, null, "device").e(scope)
        assertEquals(emptyMap<String, Any>(), scope.contexts)
    }

    @Test
    fun menuClickRunsTheMappedActionAndIsAlwaysHandled() {
        val ran = ArrayList<String>()
        val callback = SwitchingCallback(0, mapOf(1 to "share"), MenuItemCallback { action, _ -> ran += action })
        // Both clicks report the click as handled, but only id 1, which has a mapped action, runs
        // the callback.
        assertTrue(callback.onMenuItemClick(RoboMenuItem(1)))
        assertTrue(callback.onMenuItemClick(RoboMenuItem(2)))
        assertEquals(listOf("share"), ran)
    }

    @Test
    fun shakeIsPostedOnlyToALiveActivity() {
        val owner = D0_2()
        val live = Robolectric.buildActivity(Activity::class.java).setup().get()
        val finishing = Robolectric.buildActivity(Activity::class.java).setup().get().apply { finish() }
        val destroyed = Robolectric.buildActivity(Activity::class.java).setup().destroy().get()
        // The finishing and destroyed activities and the empty reference are all skipped, so only
        // the live activity receives the shake.
        for (activity in listOf(live, finishing, destroyed, null)) SwitchingCallback(0, owner, WeakReference(activity)).onShake()
        assertEquals(listOf(live), owner.shownOn)
    }
}
