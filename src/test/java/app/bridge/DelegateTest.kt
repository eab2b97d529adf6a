/*
 * Robolectric tests for Delegate, built from a target object plus an int variant or from one
 * argument alone. Which behaviour it shows depends on both the target and the variant. Each test
 * wraps a different kind of target and checks that role: swipe dismissal, a migration map, a
 * typeface callback, biometric cancellation, an encoded-image staging cache, menu callbacks,
 * database opening, state updates, Task completion, key merging, bitmap release and image
 * decoding. The logged and listener helpers let tests check log output and control whether a menu
 * click counts as handled.
 */
package app.bridge

import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Typeface
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.u1_2
import app.cache.ResourceKey
import app.cache.SimpleResourceKey
import app.image.EncodedImageException
import app.image2.EncodedImage
import app.image2.TestImages.bytes
import app.image2.TestImages.encoded
import app.image2.TestImages.jpeg
import app.image2.TestImages.written
import app.menu.MenuModel
import com.google.android.gms.tasks.Task
import com.google.android.material.behavior.SwipeDismissBehavior
import java.util.TreeMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DelegateTest {
    private val context = RuntimeEnvironment.getApplication()
    private val item = RoboMenuItem(1)

    /**
     * Returns true if any message logged under tag contains text. Tests use it to tell which
     * branch ran by the log line it wrote.
     */
    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { text in it.msg }

    /**
     * Builds a click listener that returns the given flag, so a test can make the last listener in
     * a chain accept or decline the click.
     */
    private fun listener(handled: Boolean) = object : u1_2 {
        override fun onMenuItemClick(item: MenuItem) = handled
    }

    @Test
    fun swipeDismissMovesTheViewByItsWidthWhenAllowed() {
        // Android honours a view's RTL layout direction only when the app declares RTL support.
        // Without this flag, the RTL cases would behave like LTR.
        context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_SUPPORTS_RTL
        fun swipe(direction: Int, layoutDirection: Int, allowed: Boolean = true): Int {
            // Each view is 300 px wide at left 0 with alpha 0.5. A dismissal therefore shows as
            // left ±300 with alpha 0, and a refusal leaves left 0 with alpha 0.5.
            val view = View(context).apply { layout(0, 0, 300, 10); this.layoutDirection = layoutDirection; alpha = 0.5f }
            val behavior = SwipeDismissBehavior<View>().apply { d = direction; dismissible = allowed }
            val moved = Delegate(behavior, 0).b(view)
            assertEquals(if (moved) 0f else 0.5f, view.alpha)
            return view.left
        }
        // In this trace, direction 0 moves by +300 in LTR and -300 in RTL, and direction 1 does
        // the reverse. With dismissible false, the view stays at 0.
        assertEquals(listOf(300, -300, -300, 300, 0), listOf(swipe(0, View.LAYOUT_DIRECTION_LTR), swipe(1, View.LAYOUT_DIRECTION_LTR),
            swipe(0, View.LAYOUT_DIRECTION_RTL), swipe(1, View.LAYOUT_DIRECTION_RTL), swipe(0, View.LAYOUT_DIRECTION_LTR, false)))
    }

    @Test
    fun addMigrationKeysByStartThenEndAndReplacesARepeatedPair() {
        val migrations = Delegate(28)
        // first and repeated are distinct objects covering the same start 1 and end 3.
        val first = t0.b_2(1, 3)
        val repeated = t0.b_2(1, 3)
        for (migration in listOf(first, t0.b_2(1, 2), t0.b_2(2, 3), repeated)) migrations.addMigration(migration)
        // delegate maps each start version to a TreeMap keyed by end version, so the keys come out
        // sorted: starts [1, 2], and ends [2, 3] under start 1.
        val byStart = migrations.delegate as Map<Int, TreeMap<Int, t0.b_2>>
        assertEquals(listOf(1, 2), byStart.keys.toList())
        assertEquals(listOf(2, 3), byStart.getValue(1).keys.toList())
        // Adding a second 1→3 migration replaces the first and logs an override message under ROOM
        // naming both.
        assertSame(repeated, byStart.getValue(1)[3])
        assertTrue(logged("ROOM", "Overriding migration $first with $repeated"))
    }

    @Test
    fun typefaceCallbackClearsThePendingFlagOnlyForANewTypeface() {
        // The helper already holds DEFAULT. Passing the same typeface leaves pending true, while a
        // different one clears it.
        val helper = V2.b_2().apply { typeface = Typeface.DEFAULT }
        Delegate(helper, 0).h(Typeface.DEFAULT)
        assertTrue(helper.pending)
        Delegate(helper, 0).h(Typeface.DEFAULT_BOLD)
        assertFalse(helper.pending)
    }

    @Test
    fun cancelAuthenticationCancelsTheFragmentWithReasonThree() {
        // With a null manager, cancelAuthentication only logs. With a manager lacking the
        // fragment, it logs a different line. Once a fragment is registered under the
        // BiometricFragment tag, it is cancelled with reason 3.
        Delegate(null, 0).cancelAuthentication()
        assertTrue(logged("BiometricPromptCompat", "Client fragment manager was null."))
        val manager = androidx.fragment.app.j0_2()
        Delegate(manager, 0).cancelAuthentication()
        assertTrue(logged("BiometricPromptCompat", "BiometricFragment not found."))
        val fragment = androidx.biometric.o_2()
        manager.added["androidx.biometric.BiometricFragment"] = fragment
        Delegate(manager, 0).cancelAuthentication()
        assertEquals(3, fragment.cancelReason)
    }

    @Test
    fun stagingCacheClonesValidEntriesAndClosesWhatItRemoves() {
        // entries backs the cache, so the test writes to and reads it directly to see what the
        // cache stores.
        val entries = HashMap<ResourceKey, EncodedImage?>()
        val cache = Delegate(entries, 0)
        val key = SimpleResourceKey("a")
        val image = encoded(ByteArray(4))
        entries[key] = image
        // A lookup with an equal but separate key returns a new EncodedImage that shares the
        // stored image's underlying reference value.
        val copy = cache.getCachedReference(SimpleResourceKey("a"))!!
        assertNotSame(image, copy)
        assertSame(image.reference!!.L(), copy.reference!!.L())
        // Putting back a clone of the stored image removes the key. Putting an unrelated image
        // over an existing entry leaves the existing one in place.
        cache.putEntry(key, copy)
        assertFalse(entries.containsKey(key))
        entries[key] = image
        cache.putEntry(key, encoded(ByteArray(4)))
        assertSame(image, entries[key])
        // A closed entry is no longer valid, so the lookup returns null and drops it from the map.
        val closed = encoded(ByteArray(1)).apply { close() }
        entries[key] = closed
        assertNull(cache.getCachedReference(key))
        assertFalse(entries.containsKey(key))
        val removed = encoded(ByteArray(1))
        val kept = encoded(ByteArray(1))
        entries[key] = removed
        entries[SimpleResourceKey("b")] = kept
        // removeEntry closes only the removed image. closeAll then closes the remaining one and
        // empties the map.
        cache.removeEntry(key)
        assertEquals(listOf(false, true, 1), listOf(removed.isValid(), kept.isValid(), entries.size))
        cache.closeAll()
        assertEquals(listOf(false, 0), listOf(kept.isValid(), entries.size))
    }

    @Test
    fun menuCallbacks() {
        val navigation = L2.e_2()
        // With variant 19, s returns false while no listener is set. It returns true when the
        // wrapped listener declines the click and false when it handles it, which is the inverse
        // of the listener's answer.
        val nav = Delegate(navigation, 19)
        assertFalse(nav.s(MenuModel(), item))
        navigation.e = io.sentry.android.core.s0_2(y4.e_2(listener(false)))
        assertTrue(nav.s(MenuModel(), item))
        navigation.e = io.sentry.android.core.s0_2(y4.e_2(listener(true)))
        assertFalse(nav.s(MenuModel(), item))

        val menuView = ActionMenuView()
        val toolbar = Toolbar(context)
        val menu = Delegate(menuView, 0)
        assertFalse(menu.s(MenuModel(), item))
        menuView.A = Delegate(toolbar, 0)
        assertFalse(menu.s(MenuModel(), item))
        toolbar.I = listener(true)
        assertTrue(menu.s(MenuModel(), item))
        toolbar.I = null
        toolbar.G.providers += listener(true)
        assertTrue(menu.s(MenuModel(), item))

        val changed = ArrayList<MenuModel>()
        // This v records each model passed to its m.
        menuView.v = object : l.h {
            override fun m(menu: MenuModel) { changed += menu }
            override fun s(menu: MenuModel, item: MenuItem) = false
        }
        val model = MenuModel()
        // Of the two m calls, only one reaches v, so changed holds model exactly once.
        Delegate(menuView, 19).m(model)
        menu.m(model)
        assertEquals(listOf(model), changed)
    }

    @Test
    fun openMatchesTheHelpersDatabaseName() {
        val helper = y0.d_2(context, "app.db")
        // Gives the helper's database a table t holding a single row with x = 'v'.
        helper.g0().execSQL("CREATE TABLE t AS SELECT 'v' AS x")
        val named = Delegate(helper)
        // n accepts any path whose file name matches the helper's "app.db", even in another
        // directory, and reads 'v' back. Any other file name is rejected with the message shown.
        assertEquals("v", named.n("/data/other/app.db").Y0("SELECT x FROM t").apply { P0() }.r0(0))
        assertEquals("This driver is configured to open a database named 'app.db' but 'b.db' was requested.",
            assertThrows(IllegalArgumentException::class.java) { named.n("b.db") }.message)
        // A helper with a null name opens only ":memory:" and rejects a named file.
        val memory = Delegate(y0.d_2(context, null))
        assertTrue(memory.n(":memory:").Y0("SELECT 1").P0())
        assertThrows(IllegalArgumentException::class.java) { memory.n("app.db") }
    }

    @Test
    fun setStateFollowsTheUpdateRules() {
        // Built from an int alone, the Delegate starts in state T.j0_2.b.
        val flow = Delegate(0)
        assertSame(T.j0_2.b, flow.getState())
        // Runs setState(to) on a Delegate wrapping a holder that starts at from, then returns the
        // resulting state.
        fun update(from: T.i0_2, to: T.i0_2): T.i0_2? {
            val state = Delegate(z5.E_2(from), 0)
            state.setState(to)
            return state.getState()
        }
        val higher = T.d_2(2)
        // A d_2 with value 2 replaces one with value 1, but a d_2 with value 1 does not replace
        // one with value 2. N_2 is kept, a0_2 is replaced, and a base i0_2 makes setState throw
        // C0.c_2.
        assertSame(higher, update(T.d_2(1), higher))
        val lower = T.d_2(2)
        assertSame(lower, update(lower, T.d_2(1)))
        val done = T.N_2()
        assertSame(done, update(done, higher))
        assertSame(higher, update(T.a0_2(), higher))
        assertThrows(C0.c_2::class.java) { update(T.i0_2(), higher) }
        // A holder wrapping A5.c_2.b reports a null state and rejects setState with C0.c_2.
        val empty = Delegate(z5.E_2(A5.c_2.b), 0)
        assertNull(empty.getState())
        assertThrows(C0.c_2::class.java) { empty.setState(higher) }
    }

    @Test
    fun onCompleteResumesWithTheTasksOutcome() {
        // Suspends until onComplete resumes the continuation with the task's outcome.
        fun complete(task: Task<Any?>) = runBlocking { suspendCancellableCoroutine<Any?> { Delegate(it, 0).onComplete(task) } }
        // A successful task resumes with its value, and a failed one rethrows its exception. A
        // cancelled one throws CancellationException.
        assertEquals("v", complete(Task("v", null, false)))
        assertThrows(IllegalStateException::class.java) { complete(Task(null, IllegalStateException(), false)) }
        assertThrows(CancellationException::class.java) { complete(Task(null, null, true)) }
    }

    @Test
    fun filterAndMergeAddsEachMissingKeyOnceWithoutValue() {
        // Requested keys keep their stored values. y is added once with a null value even though
        // it is requested twice. z, which was not requested, is left out.
        val merged = runBlocking { Delegate(S5.l_2(listOf(S5.a_2("x", "1"), S5.a_2("z", "2"))), 0).filterAndMerge(arrayListOf("x", "y", "y")) }
        assertEquals(listOf("x" to "1", "y" to null), merged.map { it.a to it.b })
    }

    @Test
    fun releaseReturnsTheBitmapToThePoolAndRecyclesIt() {
        val pool = N1.d_2()
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        // One call both hands the bitmap to the pool and recycles it.
        Delegate(pool, 0).release(bitmap)
        assertEquals(listOf(bitmap), pool.released)
        assertTrue(bitmap.isRecycled)
    }

    @Test
    fun decodeDependsOnTheImageFormat() {
        // Stops Robolectric from decoding invalid data into a placeholder bitmap, so malformed
        // input fails the way it would on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // This fallback decoder returns a 1×1 bitmap for any input, which shows which inputs reach
        // it.
        val fallback = object : J1.b_2 {
            override fun v(encodedImage: EncodedImage, length: Int, qualityInfo: L1.k_2, options: F1.b_2) = L1.e_2(
                h1.b_2(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), null), null, 0, 0)
        }
        val options = F1.b_2(Bitmap.Config.ARGB_8888)
        fun decode(bytes: ByteArray, fallbackDecoder: J1.b_2? = null) =
            Delegate(C1.d_2(null, fallbackDecoder, O1.e_2(), 0), 0).v(encoded(bytes), bytes.size, L1.k_2(), options) as L1.e_2?

        L1.a_2.c += "is_rounded"
        val photo = decode(jpeg(4, 2, 6))!!
        // A 4×2 JPEG with EXIF orientation 6 decodes at width 4, with a rotation angle of 90.
        assertEquals(listOf(90, 6, false, 4), listOf(photo.rotationAngle, photo.exifOrientation, photo.a["is_rounded"], photo.bitmapReference.L().width))
        assertEquals(3, decode(written("png", 3, 2))!!.bitmapReference.L().width)
        assertEquals(5, decode(written("bmp", 5, 2))!!.bitmapReference.L().width)
        // A GIF cut to its 6-byte header has no size fields, so decoding throws the width or
        // height message.
        assertEquals("image width or height is incorrect",
            assertThrows(EncodedImageException::class.java) { decode(written("gif", 3, 2).copyOf(6)) }.message)
        assertEquals(2, decode(written("gif", 2, 3))!!.bitmapReference.L().width)
        val xml = bytes(3, 0, 8, 0) + ByteArray(12)
        // These bytes match no built-in format. Without a fallback, decode returns null; with one,
        // the fallback's 1×1 bitmap comes back.
        assertNull(decode(xml))
        assertEquals(1, decode(xml, fallback)!!.bitmapReference.L().width)
        // Eight zero bytes are recognised as no format at all, so decode throws "unknown image
        // format" rather than returning null.
        assertEquals("unknown image format", assertThrows(EncodedImageException::class.java) { decode(ByteArray(8)) }.message)
    }
}
