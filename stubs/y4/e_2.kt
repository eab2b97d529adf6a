// Stand-in for a navigation view: d says whether its listener handled the selected item.
package y4

import android.view.MenuItem
import androidx.appcompat.widget.u1_2

class e_2(@JvmField val a: u1_2?) {
    companion object {
        fun d(view: e_2, item: MenuItem): Boolean = view.a?.onMenuItemClick(item) ?: false
    }
}
