// Stand-in for the screens library's stack header: F has the toolbar, G maps keys to menu ids, t and u take header actions.
package p4

import android.widget.Toolbar

class i {
    @JvmField
    var F: Screen? = null
    @JvmField
    val G = HashMap<Any?, Int>()
    @JvmField
    val handledActions = ArrayList<String>()

    fun t(toolbar: Toolbar, key: Any?, action: Any): String? = action as? String

    fun u(toolbar: Toolbar, ref: String) {
        handledActions.add(ref)
    }

    class Screen(@JvmField val toolbar: Toolbar?)
}
