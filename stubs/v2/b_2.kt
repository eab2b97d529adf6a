// Stand-in for a library callback that gets a loaded typeface.
package v2

import android.graphics.Typeface

interface b_2 {
    fun h(typeface: Typeface?)
}
