// Stand-in for Fresco's FLog, on android.util.Log.
package e1

import android.util.Log

object a_2 {
    fun r(source: Class<*>, format: String, vararg args: Any?) {
        // Formats and logs at every level, unlike FLog, which checks the level first.
        Log.v(source.simpleName, String.format(format, *args))
    }

    fun p(value: Int, source: Class<*>, format: String) {
        Log.v(source.simpleName, String.format(format, value))
    }
}
