// Stand-in for a pseudo-selector state: the views it applies to.
package selectors;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class SelectorState {
    public final Set<View> views = new HashSet<>();
}
