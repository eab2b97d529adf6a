// Stand-in for appcompat's Toolbar: a view group with a title, its menu host (G) and its item click listener (I).
package androidx.appcompat.widget

import android.content.Context
import android.view.MenuItem
import android.widget.FrameLayout

class Toolbar(context: Context) : FrameLayout(context) {
    var title: CharSequence? = null
    @JvmField val G = MenuHost()
    @JvmField var I: u1_2? = null

    /** Menu providers that may handle an item before the click listener. */
    class MenuHost {
        @JvmField val providers = ArrayList<u1_2>()

        fun a(item: MenuItem): Boolean = providers.any { it.onMenuItemClick(item) }
    }
}
