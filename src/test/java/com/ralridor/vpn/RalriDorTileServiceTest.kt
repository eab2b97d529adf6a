/*
 * Binds RalriDorTileService to a fake quick-settings panel and checks the tile's label and state
 * when the tunnel is stopped, starting and running, along with the link a tap opens. The panel is
 * a dynamic proxy for IQSService that records the PendingIntent from each startActivity call and
 * returns null for every call. click() taps the tile and returns the data string of the last
 * recorded intent. The tunnel is stopped after the test.
 */
package com.ralridor.vpn

import android.app.PendingIntent
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.service.quicksettings.IQSService
import android.service.quicksettings.Tile
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RalriDorTileServiceTest {
  @After
  fun stopTunnel() = playTunnel(running = false)

  @Test
  fun tileShowsTheStateAndItsTapOpensTheWidgetsLink() {
    // Plays the quick-settings panel: it binds the tile and takes the PendingIntent a tap starts.
    val started = ArrayList<PendingIntent>()
    val panel = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IQSService::class.java)) { _, method, args ->
      if (method.name == "startActivity") started += args[1] as PendingIntent
      null
    } as IQSService
    // Attaching the proxy under the interface name lets the service get it back from this Binder
    // within the same process.
    val binder = Binder().apply { attachInterface(panel, IQSService::class.java.name) }
    val tile = Robolectric.buildService(RalriDorTileService::class.java).create().get()
    // The service looks for the panel's binder under the "service" extra.
    tile.onBind(Intent().putExtras(Bundle().apply { putBinder("service", binder) }))
    fun click(): String? {
      tile.onClick()
      return shadowOf(started.last()).savedIntent.dataString
    }
    // A stored snapshot that is disconnected with location "de-fra" makes the tap link carry that
    // location id.
    RalriDorWidgetProvider.saveSnapshot(RuntimeEnvironment.getApplication(), false, "de-fra", "Frankfurt", 0, 0L, null, null)

    tile.onStartListening()
    assertEquals("Not protected" to Tile.STATE_INACTIVE, tile.qsTile.label to tile.qsTile.state)
    assertEquals("locknetvpn://widget-connect?location=de-fra", click())
    // Starting shows "Connecting…" but keeps the tile inactive; each state change needs
    // onStartListening again to refresh the tile.
    playTunnel(running = false, starting = true)
    tile.onStartListening()
    assertEquals("Connecting…" to Tile.STATE_INACTIVE, tile.qsTile.label to tile.qsTile.state)
    playTunnel(running = true)
    tile.onStartListening()
    assertEquals("Protected" to Tile.STATE_ACTIVE, tile.qsTile.label to tile.qsTile.state)
    // Once running, the tile is active and a tap opens the disconnect link.
    assertEquals("locknetvpn://disconnect", click())
  }
}
