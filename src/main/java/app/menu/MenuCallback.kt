package app.menu

/** Told when a menu closes or opens a submenu. */
interface MenuCallback {
    fun onCloseMenu(type: MenuModel, allMenusAreClosing: Boolean)

    fun onOpenSubMenu(type: MenuModel): Boolean
}
