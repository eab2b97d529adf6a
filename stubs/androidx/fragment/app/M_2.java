// Stand-in for androidx.fragment's activity: keeps the back-press dispatcher it was given.
package androidx.fragment.app;

import androidx.activity.I_2;

public class M_2 {
    public I_2 backDispatcher;
}
