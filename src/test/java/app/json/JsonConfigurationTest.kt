/*
 * Tests JsonConfiguration in two ways: its default toString, and processPending, which takes
 * queued batches in order and applies a batch to a Robolectric toolbar menu once every entry in it
 * has resolved. A batch is dropped when there is no toolbar. Batches are fed in by calling addLast
 * on classDiscriminatorMode. The tests read explicitNulls as the sign that a batch is still
 * waiting. resolveElement is also called directly to show that one result slot cannot be filled
 * twice.
 */
package app.json

import android.os.Looper
import android.widget.Toolbar
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import s4.i
import s4.j_2
import s4.k_2

@RunWith(RobolectricTestRunner::class)
class JsonConfigurationTest {
    private val context = RuntimeEnvironment.getApplication()
    private val header = p4.i()

    private fun configuration() = JsonConfiguration(
        q4.a_2(q4.a_2.State(context, null)),
        q4.a_2(q4.a_2.State(null, io.invertase.firebase.messaging.e_2(header))),
    )

    /**
     * The unchecked cast lets the test push whole batches onto the queue that processPending works
     * through, first batch first.
     */
    @Suppress("UNCHECKED_CAST")
    private fun JsonConfiguration.queue(vararg batches: List<j_2>) =
        batches.forEach { (classDiscriminatorMode as Y4.h<Any?>).addLast(it) }

    @Test
    fun listsTheDefaultConfiguration() {
        val text = JsonConfiguration().toString()
        // The string is checked only at its start, one middle run and its end, so fields between
        // them can change without failing this test.
        assertTrue(text.startsWith("JsonConfiguration(encodeDefaults=false, "))
        assertTrue(text.contains("explicitNulls=true, prettyPrintIndent='    ', "))
        assertTrue(text.endsWith("useAlternativeNames=true, namingStrategy=null, decodeEnumsCaseInsensitive=false, " +
            "allowTrailingComma=false, allowComments=false, classDiscriminatorMode=POLYMORPHIC)"))
    }

    @Test
    fun appliesEachBatchOnceEveryEntryHasResolved() {
        val toolbar = Toolbar(context)
        toolbar.menu.add(0, 7, 0, "search")
        toolbar.menu.add(0, 8, 0, "share")
        header.F = p4.i.Screen(toolbar)
        header.G["search"] = 7
        header.G["share"] = 8
        val configuration = configuration()
        // The first batch holds an entry with no icon source, one with a drawable resource and one
        // whose name matches no menu item; the second batch gives search an icon in the second
        // source slot.
        configuration.queue(
            listOf(
                j_2("search", i("open", null), null),
                j_2("share", i("open", null), j_2.Sources(android.R.drawable.ic_menu_share, null)),
                j_2("gone", i("close", null), null),
            ),
            listOf(j_2("search", i(null, null), j_2.Sources(null, android.R.drawable.ic_menu_search))),
        )

        // After one pass the first batch is applied: search keeps no icon because its entry has no
        // source, share gets its drawable at once, and the handled actions are open then close.
        configuration.processPending()
        assertNull(toolbar.menu.findItem(7).icon)
        assertNotNull(toolbar.menu.findItem(8).icon)
        assertEquals(listOf("open", "close"), header.handledActions)
        // The second batch waits for its async icon.
        assertTrue(configuration.explicitNulls)

        // Idling the main looper lets the async icon finish, which completes and applies the
        // second batch and clears the waiting flag.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(toolbar.menu.findItem(7).icon)
        assertFalse(configuration.explicitNulls)
    }

    @Test
    fun dropsABatchWithoutToolbarAndGoesOn() {
        // With no toolbar on the screen each batch is dropped and the next one is taken, so no
        // action is handled and nothing is left waiting.
        header.F = p4.i.Screen(null)
        val configuration = configuration()
        configuration.queue(listOf(j_2("a", i("open", null), null)), listOf(j_2("b", i("next", null), null)))
        configuration.processPending()
        assertTrue(header.handledActions.isEmpty())
        assertFalse(configuration.explicitNulls)
    }

    @Test
    fun failsOnASecondResolutionOfOneEntry() {
        val entry = j_2("a", i(null, null), null)
        // The result slot for index 0 is already filled, so resolving the same entry again must
        // throw.
        val result = arrayOf<k_2?>(k_2("a", entry.b))
        assertThrows(IllegalStateException::class.java) {
            JsonConfiguration.resolveElement(result, configuration(), listOf(entry), Ref.IntRef(), Ref.BooleanRef(), 0, entry.b)
        }
    }
}
