// Stand-in for the screens library's menu applicator: b gives a toolbar menu item its resolved icon.
package p4

import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.widget.Toolbar

object e_2 {
    @JvmStatic
    fun b(toolbar: Toolbar, item: MenuItem, config: s4.i) {
        item.icon = config.a as Drawable?
    }
}
