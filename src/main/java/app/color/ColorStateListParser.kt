package app.color

import android.content.res.ColorStateList
import android.content.res.Resources
import android.util.AttributeSet
import org.xmlpull.v1.XmlPullParser

// Builds a ColorStateList from a <selector> whose start tag the parser is on.
object ColorStateListParser {

    private val ITEM_ATTRS = intArrayOf(android.R.attr.color, android.R.attr.alpha)

    /**
     * Each direct <item> gives one colour, its alpha scaled by android:alpha. Every other attribute
     * of the item is a state: true adds it, false adds it negated.
     */
    @JvmStatic
    fun inflate(resources: Resources, parser: XmlPullParser, attrs: AttributeSet, theme: Resources.Theme?): ColorStateList {
        val innerDepth = parser.depth + 1
        val stateSpecs = ArrayList<IntArray>()
        val colors = ArrayList<Int>()
        while (true) {
            val type = parser.next()
            if (type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG && parser.depth < innerDepth)) {
                break
            }
            if (type != XmlPullParser.START_TAG || parser.depth > innerDepth || parser.name != "item") {
                continue
            }
            val values = TextViewHelper.obtainAttributes(resources, theme, attrs, ITEM_ATTRS)
            val color = values.getColor(0, 0xFFFF00FF.toInt())
            val alpha = values.getFloat(1, 1.0f)
            values.recycle()
            val states = ArrayList<Int>()
            for (i in 0 until attrs.attributeCount) {
                val id = attrs.getAttributeNameResource(i)
                if (id != android.R.attr.color && id != android.R.attr.alpha) {
                    states.add(if (attrs.getAttributeBooleanValue(i, false)) id else -id)
                }
            }
            val scaledAlpha = Math.round((color ushr 24) * alpha).coerceIn(0, 255)
            stateSpecs.add(states.toIntArray())
            colors.add((color and 0xFFFFFF) or (scaledAlpha shl 24))
        }
        return ColorStateList(stateSpecs.toTypedArray(), colors.toIntArray())
    }
}
