package com.ralridor.vpn

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import androidx.core.net.toUri

/**
 * Quick-settings tile: shows the state the widget shows, and a tap opens the app with the link the
 * widget sends.
 */
class RalriDorTileService : TileService() {

  override fun onStartListening() {
    super.onStartListening()
    val tile = qsTile ?: return
    val state = RalriDorWidgetProvider.currentVpnUiState()
    tile.label = RalriDorWidgetProvider.statusLabel(RalriDorWidgetProvider.localizedContext(this), state)
    tile.state = if (state == VpnUiState.CONNECTED) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
    tile.updateTile()
  }

  override fun onClick() {
    super.onClick()
    val uri = if (RalriDorWidgetProvider.currentVpnUiState() == VpnUiState.CONNECTED) {
      "locknetvpn://disconnect".toUri()
    } else {
      RalriDorWidgetProvider.buildConnectUri(this)
    }
    val intent = Intent(this, MainActivity::class.java)
      .setAction(Intent.ACTION_VIEW).setData(uri)
      .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // From API 34 the tile must hand over a PendingIntent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      startActivityAndCollapse(
        PendingIntent.getActivity(this, 30, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
      )
    } else {
      @Suppress("DEPRECATION")
      startActivityAndCollapse(intent)
    }
  }
}
