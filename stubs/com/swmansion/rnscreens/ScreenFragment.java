// Stand-in for react-native-screens' ScreenFragment: whether it is resumed, and the transition
// progress it was last given (j).
package com.swmansion.rnscreens;

public class ScreenFragment {
    public boolean resumed;
    public float transitionProgress;
    public boolean transitionClosing;

    public boolean isResumed() {
        return resumed;
    }

    public void j(float progress, boolean closing) {
        transitionProgress = progress;
        transitionClosing = closing;
    }
}
