// Stand-in for appcompat's menu-item click listener.
package androidx.appcompat.widget;

import android.view.MenuItem;

public interface u1_2 {
    boolean onMenuItemClick(MenuItem item);
}
