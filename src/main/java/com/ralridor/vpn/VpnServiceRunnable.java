/*
 * Binds a RalriDorVpnService to its start or stop request handler as a Runnable, so either can be
 * queued and run later.
 */
package com.ralridor.vpn;

public final class VpnServiceRunnable implements Runnable {
    // Selects which service handler run() dispatches to.
    public final int kind;
    public final RalriDorVpnService service;

    public VpnServiceRunnable(RalriDorVpnService vpnService, int runnableKind) {
        kind = runnableKind;
        service = vpnService;
    }

    @Override
    public final void run() {
        // Kind 0 starts; any other value stops, so an unexpected kind ends up stopping the
        // service.
        switch (kind) {
            case 0:
                RalriDorVpnService.handleStartRequest(service);
                return;
            default:
                RalriDorVpnService.handleStopRequest(service);
                return;
        }
    }
}
