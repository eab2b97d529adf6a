package app.menu

/** A menu whose items are shown and selected. */
open class MenuModel
