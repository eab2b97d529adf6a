package com.ralridor.vpn;

/** SKELETON, to be replaced by the service of issue 3. */
final class RalriDorVpnService$1 {
    static void runCallback(RalriDorVpnService$1 callback) { }
}
