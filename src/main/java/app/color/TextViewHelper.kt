package app.color

import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

// Reads styled attributes for colour resources and applies fonts to a text view.
class TextViewHelper(@JvmField val view: TextView) {

    fun applyTypeface(typeface: Typeface) {
        view.typeface = typeface
    }

    companion object {
        /**
         * Theme attributes resolve only when a theme is given. Without one, the attributes are read
         * from the resources alone.
         */
        @JvmStatic
        fun obtainAttributes(
            resources: Resources,
            theme: Resources.Theme?,
            attrs: AttributeSet,
            styleable: IntArray
        ): TypedArray =
            theme?.obtainStyledAttributes(attrs, styleable, 0, 0) ?: resources.obtainAttributes(attrs, styleable)
    }
}
