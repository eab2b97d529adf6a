// Stand-in for Reanimated's pseudo-selector manager: i applies a selector state to a view, c clears it.
package com.swmansion.reanimated.pseudoSelectors;

import android.view.View;

import selectors.SelectorState;

public class PseudoSelectorManager {
    public static void i(View view, SelectorState state) {
        state.views.add(view);
    }

    public static void c(View view, SelectorState state) {
        state.views.remove(view);
    }
}
