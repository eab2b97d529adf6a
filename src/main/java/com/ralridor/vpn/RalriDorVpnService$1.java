package com.ralridor.vpn;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * The VPN service's underlying-network callback. Each change is handed to the service's worker,
 * where runCallback decides whether the tunnel follows the new path.
 */
final class RalriDorVpnService$1 extends ConnectivityManager.NetworkCallback {
    final RalriDorVpnService service;

    RalriDorVpnService$1(RalriDorVpnService service) {
        this.service = service;
    }

    @Override
    public void onAvailable(Network network) {
        service.post(new DispatchRunnable(this, 0));
    }

    @Override
    public void onLost(Network network) {
        service.post(new DispatchRunnable(this, 0));
    }

    static void runCallback(RalriDorVpnService$1 callback) {
        callback.service.applyRelaunchPolicy(VpnTunnelPolicy.REASON_PATH_CHANGE);
    }
}
