package app.menu

/** Told when a menu closes or opens a submenu. */
interface MenuCallback {
    fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean)

    fun onOpenSubMenu(subMenu: MenuModel): Boolean
}
