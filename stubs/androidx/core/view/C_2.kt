// Stand-in for an androidx.core wrapper of a view; c is the view it acts on.
package androidx.core.view

import android.view.View

class C_2(view: View, @JvmField val kind: Int) {
    @JvmField var c: View? = view
}
