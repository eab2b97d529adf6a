// Stand-in for androidx's OnBackPressedDispatcher: d, a back press, runs the fallback it was given.
package androidx.activity;

public class OnBackPressedDispatcher {
    private final Runnable fallback;

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void d() {
        fallback.run();
    }
}
