/*
 * Wraps one of three static VPNModule timeout handlers as a Runnable, holding no state besides the
 * kind that picks it.
 */
package com.ralridor.vpn;

public final class VpnModuleRunnable implements Runnable {
    // Selects which VPNModule timeout handler run() dispatches to.
    public final int kind;

    public VpnModuleRunnable(int runnableKind) {
        kind = runnableKind;
    }

    @Override
    public final void run() {
        // Kinds other than 0 and 1 all run the connect timeout check.
        switch (kind) {
            case 0:
                VPNModule.onPrepareTimeout();
                return;
            case 1:
                VPNModule.onDisconnectTimeout();
                return;
            default:
                VPNModule.onConnectTimeoutCheck();
                return;
        }
    }
}
