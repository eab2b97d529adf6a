/*
 * Exercises ColorHolder in the several roles it takes depending on its constructor arguments:
 * inflating selectors and gradient shaders from colour resources, a map that tracks the total size
 * of its values, a path printer over descriptors and keys, and the source and tint of an
 * ImageView. Gradient settings are read back by reflection from the framework shader fields. The
 * error tests wrap Resources so they can watch or replace the XML parser that inflateGradient
 * reads from.
 */
package app.color

import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.LinearGradient
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import app.json.Profile
import com.ralridor.vpn.R
import json.PathPlaceholder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers.getField
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import sizing.ValueSizer

@RunWith(RobolectricTestRunner::class)
class ColorHolderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val res = context.resources

    /**
     * Looks up a colour resource of this package by name and inflates it with no theme.
     */
    private fun inflate(name: String) =
        ColorHolder.inflateGradient(res, res.getIdentifier(name, "color", context.packageName), null)

    /**
     * Returns the message of the XmlPullParserException thrown by block. If block completes
     * normally the test fails, so this helper only passes for inputs that are rejected.
     */
    private fun failure(block: () -> Unit): String {
        try {
            block()
        } catch (e: XmlPullParserException) {
            return e.message!!
        }
        throw AssertionError("no error")
    }

    @Test
    fun selectorGivesStateListAndDefaultColor() {
        val holder = inflate("test_selector")
        val list = holder.data as ColorStateList
        assertNull(holder.target)
        // For a selector, the state list goes in data, target stays null, and size holds the
        // colour the test expects as the default.
        assertEquals(0x8000FF00.toInt(), holder.size)
        assertEquals(0xFFFF0000.toInt(), list.getColorForState(intArrayOf(android.R.attr.state_pressed), 0))
        assertTrue(holder.hasStatefulColor())
        // A holder given a linear gradient together with the same state list reports no stateful
        // colour.
        assertFalse(ColorHolder(LinearGradient(0f, 0f, 1f, 1f, 0, 1, Shader.TileMode.CLAMP), list, 0).hasStatefulColor())
    }

    @Test
    fun gradientsGiveShadersFromTheirAttributes() {
        val linear = inflate("test_gradient_linear").target as LinearGradient
        // mX1, mTileMode and mPositions are private framework fields, so they are read through
        // ReflectionHelpers.
        assertEquals(30f, getField<Float>(linear, "mX1"), 0f)
        assertEquals(Shader.TileMode.REPEAT, getField(linear, "mTileMode"))
        // The items replace the start and end colours.
        assertArrayEquals(floatArrayOf(0.1f, 0.6f, 0.9f), getField(linear, "mPositions"), 0f)
        val radial = inflate("test_gradient_radial").target as RadialGradient
        assertEquals(7f, getField<Float>(radial, "mRadius"), 0f)
        assertEquals(Shader.TileMode.MIRROR, getField(radial, "mTileMode"))
        assertArrayEquals(floatArrayOf(0f, 0.5f, 1f), getField(radial, "mPositions"), 0f)
        val sweep = inflate("test_gradient_sweep").target as SweepGradient
        assertEquals(6f, getField<Float>(sweep, "mCy"), 0f)
        assertArrayEquals(floatArrayOf(0f, 1f), getField(sweep, "mPositions"), 0f)
    }

    @Test
    fun badColorResourcesFail() {
        assertTrue(failure { inflate("test_gradient_no_radius") }.contains("requires 'gradientRadius'"))
        assertTrue(failure { inflate("test_gradient_bad_item") }.contains("requires a 'color' attribute and a 'offset'"))
        // Captures the parser handed to inflateGradient so that its state can be checked after the
        // failure.
        var opened: XmlResourceParser? = null
        @Suppress("DEPRECATION")
        val watched = object : Resources(res.assets, res.displayMetrics, res.configuration) {
            override fun getXml(id: Int) = res.getXml(id).also { opened = it }
        }
        assertTrue(failure {
            // The app widget file is valid XML, but its root tag is not a colour tag, so parsing
            // reaches the unsupported-tag error.
            ColorHolder.inflateGradient(watched, R.xml.ralridor_widget_info, null)
        }.contains("unsupported complex color tag appwidget-provider"))
        // The parser is closed after a failed parse.
        assertEquals(0L, getField<Long>(opened, "mParseState"))
        // This parser is advanced to END_DOCUMENT before it is handed over, so inflateGradient
        // finds no start tag. The overriding getXml ignores the id, which is why 1 is enough.
        val ended = res.getXml(R.xml.ralridor_widget_info)
        while (ended.next() != XmlPullParser.END_DOCUMENT) continue
        @Suppress("DEPRECATION")
        val empty = object : Resources(res.assets, res.displayMetrics, res.configuration) {
            override fun getXml(id: Int) = ended
        }
        assertEquals("No start tag found", failure { ColorHolder.inflateGradient(empty, 1, null) })
    }

    @Test
    fun mapKeepsTheSizeOfItsValues() {
        // The sizer counts string length, so size() is the sum of the lengths of the stored
        // values.
        val holder = ColorHolder(ValueSizer { (it as String).length })
        holder.put("a", "xx")
        holder.put("a", "xyz")
        holder.put("b", "q")
        holder.put("c", "wwww")
        assertEquals(3, holder.count())
        // Replacing "a" swaps length 2 for 3, so three keys give a total of 3 + 1 + 4 = 8.
        assertEquals(8, holder.size())
        assertEquals("xyz", holder.remove("a"))
        assertNull(holder.remove("a"))
        // Removing "a" leaves 1 + 4 = 5. A second remove of the same key returns null and changes
        // nothing.
        assertEquals(5, holder.size())
        assertEquals(listOf("b"), holder.filterEntries { it == "b" }.map { (it as Map.Entry<*, *>).key })
        // removeMatching returns the removed values, here both remaining entries, and leaves the
        // map empty with size 0.
        assertEquals(listOf("q", "wwww"), holder.removeMatching { it != "z" })
        assertEquals(0, holder.size())
        assertEquals(0, holder.count())
    }

    @Test
    fun pathNamesEachLevel() {
        val holder = ColorHolder(3)
        val profile = Profile.serializer().descriptor
        val tags = profile.getElementDescriptor(2)
        // target and data are parallel arrays of six entries: each level pairs a descriptor, key
        // or placeholder with an int, and -1 appears at two of the levels.
        holder.target = arrayOf(profile, tags, tags, "key", PathPlaceholder.INSTANCE, profile)
        holder.data = intArrayOf(2, 2, -1, 0, 0, -1)
        holder.size = 5
        assertEquals("$.tags[2]['key']", holder.toString())
    }

    @Test
    fun imageTintFollowsTheViewState() {
        val view = ImageView(context)
        val holder = ColorHolder(view)
        // Called before the view has a drawable or the holder has tint data; the test only
        // requires that this returns without throwing.
        holder.applyImageTint()
        val drawable = ColorDrawable(0)
        view.setImageDrawable(drawable)
        holder.data = tint.ImageTint().apply { tintList = ColorStateList.valueOf(0xFF123456.toInt()) }
        holder.applyImageTint()
        // The tint reaches the drawable as a SRC_IN colour filter of the list's default colour.
        assertEquals(PorterDuffColorFilter(0xFF123456.toInt(), PorterDuff.Mode.SRC_IN), drawable.colorFilter)
    }

    @Test
    fun attributesSetSourceAndTintWhenPresent() {
        val view = ImageView(context)
        val holder = ColorHolder(view)
        holder.applyAttributes(
            Robolectric.buildAttributeSet().addAttribute(R.attr.srcCompat, "@drawable/ic_stat_ralridor")
                .addAttribute(R.attr.tint, "#FF0000FF").addAttribute(R.attr.tintMode, "multiply").build(), 0
        )
        val source = view.drawable
        assertTrue(source != null)
        assertEquals(0xFF0000FF.toInt(), view.imageTintList!!.defaultColor)
        assertEquals(PorterDuff.Mode.MULTIPLY, view.imageTintMode)
        holder.applyAttributes(
            Robolectric.buildAttributeSet().addAttribute(R.attr.srcCompat, "@drawable/ralridor_widget_power_on").build(), 0
        )
        // The second call names another source and no tint, yet the drawable is not replaced and
        // the earlier tint stays.
        assertSame(source, view.drawable)
        assertEquals(0xFF0000FF.toInt(), view.imageTintList!!.defaultColor)
    }
}
