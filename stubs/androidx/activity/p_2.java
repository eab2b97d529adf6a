// Stand-in for androidx.activity's ComponentActivity internals: wiring the back-press dispatcher.
package androidx.activity;

import androidx.fragment.app.M_2;

public final class p_2 {
    private p_2() {
    }

    /** Hands the dispatcher to the activity that invokes it on back presses. */
    public static void _access$addObserverForBackInvoker(M_2 activity, I_2 dispatcher) {
        activity.backDispatcher = dispatcher;
    }
}
