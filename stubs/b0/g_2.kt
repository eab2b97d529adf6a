// Stand-in for a library helper bound to a TextView.
package b0

import android.widget.TextView

class g_2(@JvmField val a: TextView)
