/*
 * Wraps one target object as a Runnable and, when run, passes it to a static handler chosen by
 * kind: PathCallback, Watchdog, PresencePulse.runSafely or MainActivity.runDeferredTask.
 */
package com.ralridor.vpn;

public final class DispatchRunnable implements Runnable {
    // Selects the target type and handler run() dispatches to.
    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int runnableKind) {
        kind = runnableKind;
        this.target = target;
    }

    @Override
    public final void run() {
        // The target must match the type its kind expects, or the cast throws ClassCastException;
        // any kind other than 0, 1 or 2 goes to the MainActivity case.
        switch (kind) {
            case 0:
                RalriDorVpnService.PathCallback.runCallback((RalriDorVpnService.PathCallback) target);
                return;
            case 1:
                RalriDorVpnService.Watchdog.runCallback((RalriDorVpnService.Watchdog) target);
                return;
            case 2:
                PresencePulse.runSafely((Runnable) target);
                return;
            default:
                MainActivity.runDeferredTask((MainActivity) target);
                return;
        }
    }
}
