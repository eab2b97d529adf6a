/*
 * Packs several unrelated roles into one class whose four fields are read differently depending on
 * kind. Kind 0 holds either a gradient Shader or a ColorStateList with its default color, and
 * inflateGradient builds it from a color XML resource. Kind 1 is an insertion-ordered
 * LinkedHashMap whose running size is the sum of a ValueSizer's measure of each stored value; put,
 * remove and removeMatching keep that sum in step under the instance lock. Kind 4 wraps an
 * ImageView and applies AppCompat image attributes and tint to it. Kind 3 renders a JSON-style
 * path from parallel arrays through toString. Each method casts the fields for one role only, so
 * calling it on a holder of another kind fails at the cast.
 */
package app.color

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.LinearGradient
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Xml
import android.widget.ImageView

import androidx.appcompat.widget.s0_2
import androidx.appcompat.widget.v_2
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat

import appcompatattrs.AppCompatStyleable
import cache.EntryFilter
import com.facebook.imagepipeline.nativecode.b_2
import coreattrs.CoreStyleable
import io.sentry.internal.debugmeta.c_2
import json.PathPlaceholder
import sizing.ValueSizer
import styled.StyledAttributes
import tint.ImageTint
import utils.KeyFilter

import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashMap

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

public class ColorHolder {

    /**
     * Selects the role: 0 for a color or shader, 1 for the sized map, 3 for a path, 4 for an image
     * view. Only toString checks it; every other method relies on the caller choosing one that
     * fits.
     */
    @JvmField
    val kind: Int

    /**
     * Means different things by kind: the summed ValueSizer measure of all values for kind 1, the
     * default color for kind 0, and the index of the last path element for kind 3, so buildPath
     * reads size + 1 entries.
     */
    @JvmField
    var size: Int = 0
    /**
     * Holds the Shader (kind 0), the ValueSizer (kind 1), the path element array (kind 3) or the
     * ImageView (kind 4).
     */
    @JvmField
    var target: Any? = null
    /**
     * Holds the ColorStateList (kind 0), the LinkedHashMap store (kind 1), the per-element index
     * array (kind 3) or the ImageTint that applyImageTint reads (kind 4).
     */
    @JvmField
    var data: Any? = null

    /**
     * Leaves target and data null and size 0. The caller must fill them for the chosen kind, as
     * buildPath requires for kind 3.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Starts an empty map with a total of 0. The sizer measures every value as it is added or
     * removed.
     */
    constructor(sizer: ValueSizer) {
        this.kind = 1
        this.data = LinkedHashMap<Any?, Any?>()
        this.size = 0
        this.target = sizer
    }

    /**
     * Leaves data null, so applyImageTint skips the tint step until an ImageTint is stored there.
     */
    constructor(view: ImageView) {
        this.kind = 4
        this.size = 0
        this.target = view
    }

    /**
     * When inflateGradient builds the holder, only one of shader and colorStateList is non-null: a
     * selector passes the list's default color, and a gradient passes 0.
     */
    constructor(shader: Shader?, colorStateList: ColorStateList?, defaultColor: Int) {
        this.kind = 0
        this.target = shader
        this.data = colorStateList
        this.size = defaultColor
    }

    /**
     * Returns true only for a plain color list whose colors vary with state. Any shader makes it
     * false, and so does a null list, because the safe call yields null rather than true.
     */
    public fun hasStatefulColor(): Boolean =
        (this.target as Shader?) == null && (this.data as ColorStateList?)?.isStateful == true

    /**
     * Counts entries, unlike size(), which returns the summed measure.
     */
    @Synchronized
    public fun count(): Int {
        return (this.data as LinkedHashMap<*, *>).size
    }

    @Synchronized
    public fun size(): Int {
        return this.size
    }

    /**
     * A missing key and a key mapped to null both return null and leave size unchanged.
     */
    @Synchronized
    public fun remove(key: Any?): Any? {
        val data = this.data as LinkedHashMap<Any?, Any?>
        val result = data.remove(key)
        this.size = this.size - if (result == null) 0 else (this.target as ValueSizer).sizeOf(result)
        return result
    }

    /**
     * Acts only when the view has a drawable. s0_2.a always runs on it, and v_2.e runs only when
     * an ImageTint is set, receiving the view's current drawable state.
     */
    public fun applyImageTint() {
        val view = this.target as ImageView
        val drawable = view.drawable
        if (drawable != null) {
            s0_2.a(drawable)
        }
        if (drawable != null) {
            val tint = this.data as ImageTint?
            if (tint != null) {
                v_2.e(drawable, tint, view.drawableState)
            }
        }
    }

    /**
     * Removing first, rather than overwriting, subtracts the old value's measure and also moves
     * the key to the end of insertion order. Example: a total of 10 with an old value measuring 3
     * and a new value measuring 5 gives 10 - 3 + 5 = 12.
     */
    @Synchronized
    public fun put(key: Any?, value: Any?) {
        val data = this.data as LinkedHashMap<Any?, Any?>
        val oldValue = data.remove(key)
        this.size = this.size - if (oldValue == null) 0 else (this.target as ValueSizer).sizeOf(oldValue)
        data.put(key, value)
        this.size = this.size + (this.target as ValueSizer).sizeOf(value)
    }

    /**
     * Starts at "$" and appends one segment for each element 0..size. A list descriptor adds
     * [index] unless the index is -1, any other descriptor adds .name only for a non-negative
     * index, and any other object except the placeholder adds ['object']. Example: a class
     * descriptor with index 0 whose element 0 is named items, then a list descriptor with index 2,
     * then the key id, gives $.items[2]['id'].
     */
    public fun buildPath(): String {
        val path = StringBuilder("$")
        var i = 0
        val count = this.size + 1
        while (i < count) {
            val index = (this.data as IntArray)[i]
            val element = (this.target as Array<Any?>)[i]
            if (element is SerialDescriptor) {
                if (element.kind == StructureKind.LIST) {
                    // An index of -1 writes nothing for this list level.
                    if (index != -1) {
                        path.append("[")
                        path.append(index)
                        path.append("]")
                    }
                } else if (index >= 0) {
                    path.append(".")
                    path.append(element.getElementName(index))
                }
            } else if (element !== PathPlaceholder.INSTANCE) {
                path.append("['")
                path.append(element)
                path.append("']")
            }
            ++i
        }
        return path.toString()
    }

    /**
     * Reads the AppCompat ImageView styleable for the attribute set and default style, then sets a
     * source drawable only when the view has none. Tint list and tint mode are applied only when
     * those attributes are present, so absent attributes leave any existing tint untouched.
     */
    public fun applyAttributes(attributeSet: AttributeSet?, defStyleAttr: Int) {
        val view = this.target as ImageView
        val context = view.context
        val attrs = AppCompatStyleable.APP_COMPAT_IMAGE_VIEW
        val wrapper = StyledAttributes.obtain(context, attributeSet, attrs, defStyleAttr)
        val array = wrapper.array
        // Records the resolved attributes on the view for layout inspection before any of them is
        // applied.
        ViewCompat.saveAttributeDataForStyleable(
            view,
            view.context,
            attrs,
            attributeSet,
            array,
            defStyleAttr,
            0
        )
        try {
            var drawable: Drawable? = view.drawable
            if (drawable == null) {
                // The resource at index 1 is loaded as the image only when the view had no
                // drawable; -1 means the attribute gave no id.
                val resId = array.getResourceId(1, -1)
                if (resId != -1) {
                    val drawable2 =
                        b_2.x(view.context, resId)
                    // A null load leaves the view's image unchanged. Because drawable then takes
                    // that null result, s0_2.a is skipped.
                    if (drawable2 != null) {
                        view.setImageDrawable(drawable2)
                    }
                    drawable = drawable2
                }
            }
            if (drawable != null) {
                s0_2.a(drawable)
            }
            if (array.hasValue(2)) {
                ImageViewCompat.setImageTintList(view, wrapper.getColorStateList(2))
            }
            if (array.hasValue(3)) {
                ImageViewCompat.setImageTintMode(
                    view,
                    s0_2.c(array.getInt(3, -1), null)
                )
            }
        } finally {
            // Recycled on every path, including exceptions, so wrapper and array must not be used
            // after this point.
            wrapper.recycle()
        }
    }

    /**
     * Walks entries in insertion order and deletes through the iterator, because removing from the
     * map directly while iterating would throw ConcurrentModificationException. Returns the
     * removed values in that order and lowers size by the measure of each non-null value.
     */
    @Synchronized
    public fun removeMatching(predicate: EntryFilter<Any?>): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        val data = this.data as LinkedHashMap<Any?, Any?>
        val iterator = data.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (predicate.apply(entry.key)) {
                list.add(entry.value)
                this.size = this.size - (if (entry.value == null) 0 else (this.target as ValueSizer).sizeOf(entry.value))
                iterator.remove()
            }
        }
        return list
    }

    /**
     * Collects the Map.Entry objects, not the values, whose keys pass the filter, in insertion
     * order. The list is presized to the whole map, and neither the map nor size changes.
     */
    @Synchronized
    public fun filterEntries(predicate: KeyFilter<Any?>): ArrayList<Any> {
        val data = this.data as LinkedHashMap<Any?, Any?>
        val filteredEntries = ArrayList<Any>(data.entries.size)
        for (entry in data.entries) {
            if (predicate.apply(entry.key)) {
                filteredEntries.add(entry)
            }
        }
        return filteredEntries
    }


    /**
     * Only kind 3 prints a path; every other kind uses Object's default text.
     */
    override fun toString(): String {
        return when (this.kind) {
            3 -> this.buildPath()
            else -> super.toString()
        }
    }

    companion object {
        /**
         * Parses a color resource whose root is either a selector, which becomes a kind 0 holder
         * with a ColorStateList, or a gradient, which becomes one with a Shader.
         * XmlPullParserException is thrown for any other root, a file with no root element, a
         * radial gradient without a positive radius, and an item lacking color or offset.
         */
        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        public fun inflateGradient(
            resources: Resources,
            resId: Int,
            theme: Resources.Theme?
        ): ColorHolder {
            val xml = resources.getXml(resId)
            // Closed on every exit, a failed parse included.
            xml.use {
                val attrs = Xml.asAttributeSet(xml)
                var eventType: Int
                // Skips to the first START_TAG. Reaching END_DOCUMENT first means the file has no root
                // element.
                do {
                    eventType = xml.next()
                } while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT)
                if (eventType != XmlPullParser.START_TAG) {
                    throw XmlPullParserException("No start tag found")
                } else {
                    val tagName = xml.name
                    if (tagName != "gradient") {
                        if (tagName != "selector") {
                            throw XmlPullParserException(
                                "" + xml.positionDescription + ": unsupported complex color tag " + tagName
                            )
                        } else {
                            val colorStateList = ColorStateListParser.inflate(resources, xml, attrs, theme)

                            return ColorHolder(null, colorStateList, colorStateList.defaultColor)
                        }
                    } else {
                        val gradientTag = xml.name
                        if (gradientTag != "gradient") {
                            throw XmlPullParserException("" + xml.positionDescription + ": invalid gradient color tag " + gradientTag)
                        }
                        // Each value is read from the styled attributes only when the raw XML
                        // carries that android: attribute. Any attribute missing from the tag
                        // becomes 0 rather than a theme or style default.
                        val obtainedStyledAttributes =
                            TextViewHelper.obtainAttributes(resources, theme, attrs, CoreStyleable.GRADIENT_COLOR)
                        val x0 =
                            if (xml.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "startX"
                                ) != null
                            ) obtainedStyledAttributes.getFloat(8, 0.0f) else 0.0f
                        val y0 =
                            if (xml.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "startY"
                                ) != null
                            ) obtainedStyledAttributes.getFloat(9, 0.0f) else 0.0f
                        val x1 =
                            if (xml.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "endX"
                                ) != null
                            ) obtainedStyledAttributes.getFloat(10, 0.0f) else 0.0f
                        val y1 =
                            if (xml.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "endY"
                                ) != null
                            ) obtainedStyledAttributes.getFloat(11, 0.0f) else 0.0f
                        val centerX =
                            if (xml.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "centerX"
                                ) != null
                            ) obtainedStyledAttributes.getFloat(3, 0.0f) else 0.0f
                        val centerY =
                            if (xml.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "centerY"
                                ) != null
                            ) obtainedStyledAttributes.getFloat(4, 0.0f) else 0.0f
                        val type =
                            if (xml.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "type"
                                ) != null
                            ) obtainedStyledAttributes.getInt(2, 0) else 0
                        val startColor =
                            if (xml.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "startColor"
                                ) != null
                            ) obtainedStyledAttributes.getColor(0, 0) else 0
                        // Chooses between the three-color and two-color fallback below from the
                        // attribute's presence, not its value, so a center color of 0 still
                        // counts.
                        val hasCenterColor =
                            xml.getAttributeValue(
                                "http://schemas.android.com/apk/res/android",
                                "centerColor"
                            ) != null
                        val centerColor =
                            if (xml.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "centerColor"
                                ) != null
                            ) obtainedStyledAttributes.getColor(7, 0) else 0
                        val endColor =
                            if (xml.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "endColor"
                                ) != null
                            ) obtainedStyledAttributes.getColor(1, 0) else 0
                        val tileMode =
                            if (xml.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "tileMode"
                                ) != null
                            ) obtainedStyledAttributes.getInt(6, 0) else 0
                        val gradientRadius =
                            if (xml.getAttributeValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "gradientRadius"
                                ) != null
                            ) obtainedStyledAttributes.getFloat(5, 0.0f) else 0.0f
                        // Recycled before the child loop, which obtains its own attributes for
                        // each item.
                        obtainedStyledAttributes.recycle()
                        // depth1 is the depth of direct children. The loop ends at END_DOCUMENT or at
                        // the END_TAG that closes the gradient. Only direct <item> children are
                        // collected.
                        val depth1 = xml.depth + 1
                        val stops = ArrayList<Float>(20)
                        val colors = ArrayList<Int>(20)
                        while (true) {
                            val next = xml.next()
                            if (next == XmlPullParser.END_DOCUMENT) {
                                break
                            }
                            val depth2 = xml.depth
                            if (depth2 < depth1 && next == XmlPullParser.END_TAG) {
                                break
                            }
                            if (next == XmlPullParser.START_TAG && depth2 <= depth1 && xml.name.equals("item")) {
                                val obtainedStyledAttributes2 =
                                    TextViewHelper.obtainAttributes(resources, theme, attrs, CoreStyleable.GRADIENT_COLOR_ITEM)
                                val hasColor = obtainedStyledAttributes2.hasValue(0)
                                val hasOffset = obtainedStyledAttributes2.hasValue(1)
                                // Each accepted item appends its color and offset at the same
                                // index, which keeps the two lists parallel.
                                if (hasColor && hasOffset) {
                                    val color = obtainedStyledAttributes2.getColor(0, 0)
                                    val offset = obtainedStyledAttributes2.getFloat(1, 0.0f)
                                    obtainedStyledAttributes2.recycle()
                                    colors.add(color)
                                    stops.add(offset)
                                } else {
                                    throw XmlPullParserException(
                                        "" + xml.positionDescription + ": <item> tag requires a 'color' attribute and a 'offset' attribute!"
                                    )
                                }
                            }
                        }
                        // Any item children replace startColor, centerColor and endColor entirely.
                        // Without items, hasCenterColor chooses the three-color or two-color form;
                        // for example, startColor and endColor with no centerColor and no items
                        // gives c_2(startColor, endColor).
                        val colorStopsOrNull =
                            if (colors.size > 0) c_2(
                                colors,
                                stops
                            ) else null
                        val colorStops = colorStopsOrNull ?: (if (hasCenterColor) c_2(
                            startColor,
                            centerColor,
                            endColor
                        ) else c_2(startColor, endColor))
                        // 1 maps to REPEAT and 2 to MIRROR; 0, a missing tileMode and any other
                        // value clamp.
                        val mode = when (tileMode) {
                            1 -> Shader.TileMode.REPEAT
                            2 -> Shader.TileMode.MIRROR
                            else -> Shader.TileMode.CLAMP
                        }
                        // Type 1 is radial, 2 is sweep and anything else is linear. The sweep
                        // constructor takes no tile mode, so tileMode affects only radial and
                        // linear. Colors and positions are fields b and c of colorStops, cast to
                        // IntArray and a nullable FloatArray.
                        val shader = when (type) {
                            1 -> {
                                // A missing gradientRadius reads as 0 and also fails this check.
                                if (gradientRadius <= 0.0f) {
                                    throw XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type")
                                } else {
                                    RadialGradient(
                                        centerX,
                                        centerY,
                                        gradientRadius,
                                        colorStops.b as IntArray,
                                        colorStops.c as FloatArray?,
                                        mode
                                    )
                                }
                            }
                            2 -> {
                                SweepGradient(centerX, centerY, colorStops.b as IntArray, colorStops.c as FloatArray?)
                            }
                            else -> {
                                LinearGradient(x0, y0, x1, y1, colorStops.b as IntArray, colorStops.c as FloatArray?, mode)
                            }
                        }
                        return ColorHolder(shader, null, 0)
                    }
                }
            }
        }


    }
}
