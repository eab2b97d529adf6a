package app.toolbar

import android.graphics.drawable.Drawable
import android.widget.Toolbar

/** A screen header's settings; refresh applies them to its toolbar. */
class HeaderToolbar(@JvmField val toolbar: Toolbar) {
    @JvmField
    var skipRefresh = false
    private var backButtonIcon: Drawable? = null

    fun setBackButtonIcon(icon: Drawable?) {
        backButtonIcon = icon
    }

    fun refresh() {
        toolbar.navigationIcon = backButtonIcon
    }
}
