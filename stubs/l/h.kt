// Stand-in for appcompat's menu callback.
package l

import android.view.MenuItem
import app.menu.MenuModel

interface h {
    fun m(menu: MenuModel)

    fun s(menu: MenuModel, item: MenuItem): Boolean
}
