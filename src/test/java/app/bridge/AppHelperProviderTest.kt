/*
 * Robolectric tests for AppHelperProvider, whose int constructor argument selects a variant. Each
 * test drives a single method and checks its results. The methods covered are getInstance for
 * KeyAgreement, createDrawable with supportsImageType, the callback and event names, recover for
 * native library sources, get for the priority schedule, and the static findTitleView on a
 * Toolbar.
 */
package app.bridge

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.image2.BaseDrawableImage
import app.image2.ImageSource
import app.scheduling.ConfigFlag
import app.scheduling.PriorityConfig
import app.scheduling.PriorityScheduleConfig
import app.transport.TransportPriority
import com.facebook.soloader.A_2
import com.facebook.soloader.I_2
import com.facebook.soloader.b_2
import java.io.File
import java.nio.file.Files
import javax.crypto.KeyAgreement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppHelperProviderTest {
    /**
     * Every test uses variant 0, except namesByVariant, which builds its own providers.
     */
    private val provider = AppHelperProvider(0)

    @Test
    fun getsAKeyAgreementByNameWithOrWithoutAProvider() {
        val jce = KeyAgreement.getInstance("DH").provider
        // With a provider, the returned agreement comes from that same provider object. With null,
        // the result is still an agreement for the requested algorithm.
        assertSame(jce, (provider.getInstance("DH", jce) as KeyAgreement).provider)
        assertEquals("DH", (provider.getInstance("DH", null) as KeyAgreement).algorithm)
    }

    @Test
    fun createsANewDrawableFromADrawableImage() {
        val image = BaseDrawableImage(ColorDrawable(Color.RED))
        val drawable = provider.createDrawable(image) as ColorDrawable
        // createDrawable returns a separate drawable that keeps the image's colour. An image with
        // no drawable gives null, and a bare ImageSource is neither supported nor converted.
        assertNotSame(image.drawable, drawable)
        assertEquals(Color.RED, drawable.color)
        assertTrue(provider.supportsImageType(image))
        assertNull(provider.createDrawable(BaseDrawableImage(null)))
        val other = object : ImageSource {}
        assertFalse(provider.supportsImageType(other))
        assertNull(provider.createDrawable(other))
    }

    @Test
    fun namesByVariant() {
        // Variant 1 maps to the tab-selection-prevented pair and variant 0 to the will-disappear
        // pair. In each pair the callback name starts with "on" and the event name with "top".
        val names = listOf(1, 0).map { AppHelperProvider(it).let { p -> p.getCallbackName() to p.getEventName() } }
        assertEquals(listOf("onTabSelectionPrevented" to "topTabSelectionPrevented", "onWillDisappear" to "topWillDisappear"), names)
    }

    @Test
    fun recoverForcesAPrepareOfSourcesThatMissAFile() {
        val dir = Files.createTempDirectory("lib").toFile()
        File(dir, "libhere.so").createNewFile()
        // Only libhere.so exists in dir, so any source listing libgone.so lacks a file.
        val entries = listOf(I_2.Entry("libhere.so"), I_2.Entry("libgone.so"))
        val missing = I_2(dir, "missing", entries)
        val complete = I_2(dir, "complete", entries.take(1))
        val archive = b_2(dir, "archive", entries)
        val error = A_2("link failed")
        assertTrue(provider.recover(error, arrayOf(complete, archive, missing)))
        // In this trace, complete lists only libhere.so, so its prepareFlags stays -1. archive is
        // a b_2 and also stays -1, even though it lists libgone.so. missing is prepared with flag
        // 2, so recover returns true.
        assertEquals(listOf(-1, -1, 2), listOf(complete, archive, missing).map { it.prepareFlags })
        // With no source missing a file, recover returns false.
        assertFalse(provider.recover(error, arrayOf(complete)))
        // A plain UnsatisfiedLinkError, rather than an A_2, is not recovered, even though the
        // source lacks a file.
        assertFalse(provider.recover(UnsatisfiedLinkError(), arrayOf(I_2(dir, "other", entries))))
        val broken = object : I_2(dir, "broken", entries) {
            override fun f(): List<Entry> = throw IllegalStateException()
        }
        // If listing a source's entries throws, recover returns false instead of letting the
        // exception escape.
        assertFalse(provider.recover(error, arrayOf(broken)))
    }

    @Test
    fun getGivesTheScheduleOfEveryPriority() {
        val day = 86_400_000L
        val config = provider.get() as PriorityScheduleConfig
        // DEFAULT and HIGHEST get first values of 30 000 and 1 000 ms, while VERY_LOW gets a full
        // day. All three get a day as the second value. Only VERY_LOW carries the DEVICE_IDLE
        // flag.
        assertEquals(mapOf(TransportPriority.DEFAULT to PriorityConfig(30_000, day, emptySet()),
            TransportPriority.HIGHEST to PriorityConfig(1_000, day, emptySet()),
            TransportPriority.VERY_LOW to PriorityConfig(day, day, setOf(ConfigFlag.DEVICE_IDLE))), config.configs)
    }

    @Test
    fun findTitleViewFindsTheChildShowingTheTitle() {
        val context = RuntimeEnvironment.getApplication()
        val toolbar = Toolbar(context).apply { title = "Home" }
        // A titled toolbar with no TextView child yields null. Once children are added, the
        // TextView whose text equals the title is returned, and the "Back" view added before it is
        // passed over.
        assertNull(AppHelperProvider.findTitleView(toolbar))
        val title = TextView(context).apply { text = "Home" }
        listOf(TextView(context).apply { text = "Back" }, title).forEach(toolbar::addView)
        assertSame(title, AppHelperProvider.findTitleView(toolbar))
    }
}
