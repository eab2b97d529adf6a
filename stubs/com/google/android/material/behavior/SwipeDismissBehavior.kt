// Stand-in for Material's SwipeDismissBehavior: d is the swipe direction; w says whether a view may be dismissed.
package com.google.android.material.behavior

import android.view.View

open class SwipeDismissBehavior<V : View> {
    @JvmField var d = 0
    @JvmField var dismissible = false

    fun w(view: View): Boolean = dismissible
}
