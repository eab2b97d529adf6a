// Stand-in for a library's callback that runs a menu item's action.
package functions;

import android.view.MenuItem;

public interface MenuItemCallback {
    void invoke(String action, MenuItem item);
}
