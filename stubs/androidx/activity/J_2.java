// Stand-in for androidx's ComponentActivity: an Activity whose back presses go through its dispatcher.
package androidx.activity;

import android.app.Activity;

public class J_2 extends Activity {
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(this::finish);

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }
}
