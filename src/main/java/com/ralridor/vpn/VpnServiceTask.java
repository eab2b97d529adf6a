/*
 * Packs one service update as a Runnable: a service, a payload and a kind that picks both the
 * handler and how the payload is cast. Kinds 0 to 2 expect a String (country, link URL, password);
 * any other kind expects a ControlTrafficProbe.Endpoint.
 */
package com.ralridor.vpn;

public final class VpnServiceTask implements Runnable {
    // Selects which service handler receives the payload.
    public final int kind;
    public final RalriDorVpnService service;
    public final Object payload;

    /**
     * The payload type is not checked here; a mismatch with the kind shows up as
     * ClassCastException only when run() executes, on whatever thread runs it.
     */
    public VpnServiceTask(RalriDorVpnService vpnService, Object taskPayload, int taskKind) {
        kind = taskKind;
        service = vpnService;
        payload = taskPayload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // A null payload passes the cast, so null reaches the handler.
                String newCountry = (String) payload;
                RalriDorVpnService.applyCountry(service, newCountry);
                return;
            }
            case 1: {
                String linkUrl = (String) payload;
                RalriDorVpnService.openLinkUrl(service, linkUrl);
                return;
            }
            case 2: {
                String newPassword = (String) payload;
                RalriDorVpnService.applyPassword(service, newPassword);
                return;
            }
            default: {
                ControlTrafficProbe.Endpoint endpoint = (ControlTrafficProbe.Endpoint) payload;
                RalriDorVpnService.probeEndpoint(service, endpoint);
                return;
            }
        }
    }
}
