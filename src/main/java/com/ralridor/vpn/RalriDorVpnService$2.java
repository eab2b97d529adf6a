package com.ralridor.vpn;

/** SKELETON, to be replaced by the service of issue 3. */
final class RalriDorVpnService$2 {
    static void runCallback(RalriDorVpnService$2 callback) { }
}
