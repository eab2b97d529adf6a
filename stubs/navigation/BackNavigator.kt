// Stand-in for a navigation view's back handler: the view it belongs to.
package navigation

import android.view.View

class BackNavigator(@JvmField val view: View)
