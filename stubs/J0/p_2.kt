// Stand-in for a library's view command.
package J0

import android.view.View

interface p_2 {
    fun b(view: View): Boolean
}
