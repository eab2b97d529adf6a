// Stand-in for the VPN engine's Protector: keeps a socket the engine opens out of the tunnel.
package io.nekohasekai.locknetengine;

public interface Protector {
    boolean protect(long fd);
}
