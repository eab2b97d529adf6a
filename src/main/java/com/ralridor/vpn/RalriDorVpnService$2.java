package com.ralridor.vpn;

/**
 * The VPN service's health watchdog: checked on the service's worker at a fixed interval while it
 * is the service's current watchdog.
 */
final class RalriDorVpnService$2 {
    final RalriDorVpnService service;

    RalriDorVpnService$2(RalriDorVpnService service) {
        this.service = service;
    }

    static void runCallback(RalriDorVpnService$2 watchdog) {
        // The next check is queued first, so the interval holds however long this one takes.
        watchdog.service.scheduleWatchdog(watchdog);
        watchdog.service.applyRelaunchPolicy(VpnTunnelPolicy.REASON_HEALTH_WATCHDOG);
    }
}
