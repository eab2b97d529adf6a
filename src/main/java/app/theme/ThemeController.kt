package app.theme

import android.content.Context

/** Applies the theme of a night mode to a context and tells its listener. */
class ThemeController(@JvmField val themeContext: Context, @JvmField val themeListener: ThemeListener) {
    fun interface ThemeListener {
        fun onThemeChanged(context: Context, controller: ThemeController)
    }
}
