/*
 * Implements the XrayConfigBuilder host resolver by delegating each IPv4 lookup to
 * XrayConfigBuilder.resolveIpv4ViaSystem.
 */
package com.ralridor.vpn;

public final class SystemHostResolver implements XrayConfigBuilder.HostResolver {
    @Override
    public final String resolveIpv4(String host) {
        return XrayConfigBuilder.resolveIpv4ViaSystem(host);
    }
}
