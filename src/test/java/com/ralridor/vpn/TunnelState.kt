package com.ralridor.vpn

import org.robolectric.util.ReflectionHelpers

/** Plays the VPN service's state, which the widget, tile and worker read; tests reset it after. */
fun playTunnel(running: Boolean, starting: Boolean = false) {
  ReflectionHelpers.setStaticField(RalriDorVpnService::class.java, "running", running)
  ReflectionHelpers.setStaticField(RalriDorVpnService::class.java, "starting", starting)
}
