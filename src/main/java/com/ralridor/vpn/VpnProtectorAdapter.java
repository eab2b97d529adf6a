/*
 * Adapts a RalriDorVpnService to the engine's Protector interface, passing each socket descriptor
 * to one of the service's two static protect handlers.
 */
package com.ralridor.vpn;

import io.nekohasekai.locknetengine.Protector;

public final class VpnProtectorAdapter implements Protector {
    // Selects which of the service's protect handlers is used.
    public final int kind;
    public final RalriDorVpnService service;

    public VpnProtectorAdapter(RalriDorVpnService vpnService, int runnableKind) {
        kind = runnableKind;
        service = vpnService;
    }

    @Override
    public final boolean protect(long fd) {
        // Kind 0 uses the engine-socket handler and any other kind the probe-socket handler; the
        // handler's boolean is returned unchanged.
        switch (kind) {
            case 0:
                return RalriDorVpnService.protectEngineSocket(service, fd);
            default:
                return RalriDorVpnService.protectProbeSocket(service, fd);
        }
    }
}
