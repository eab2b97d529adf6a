package com.ralridor.vpn

import android.app.NotificationManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowVpnService

/** The tunnel jobs, run through VPNModule as JS calls it, with the service started by the host. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TunBuilderShadow::class, ProtectShadow::class])
@ConscryptMode(ConscryptMode.Mode.OFF)
class VpnServiceTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val module = app.reactHost.getNativeModule("VPNModule") as VPNModule
  private val lastStatus get() = app.reactHost.currentReactContext.emittedEvents.last { it.name == "VPNStatusChanged" }.data as ReadableMap
  private val asked get() = TunBuilderShadow.asked

  @Before
  fun grant() {
    ShadowVpnService.setPrepareResult(null)
    asked.clear()
    ServiceHost.settle { module.acceptVpnDataConsent(it) }
    ServiceHost.settle { module.saveRoutingRulesJSON(ProbeTarget.HOSTS, it) }
  }

  @After
  fun leaveStopped() {
    if (RalriDorVpnService.isServiceAlive()) ServiceHost.settle { module.disconnect(it) }
  }

  private fun status(): ReadableMap = ServiceHost.settle { module.getStatus(it) }.value as ReadableMap
  private fun stats(): ReadableMap = ServiceHost.settle { module.getProtectionStats(it) }.value as ReadableMap

  @Test
  fun connectBringsTheTunnelUpAndDisconnectBooksTheSession() {
    ProbeTarget().use {
      assertEquals(true, ServiceHost.settle { module.connect(URI, "xray", it) }.value)
      assertTrue(RalriDorVpnService.isRunning())
      assertTrue(lastStatus.getBoolean("isConnected"))
      assertTrue(asked.containsAll(listOf("address 172.19.0.1/30", "route 0.0.0.0/0", "dns 1.1.1.1")))
      assertTrue(asked.any { it.startsWith("address fdfe:dcba:9876:") })
      assertTrue(ProtectShadow.protectCalls.get() > 0)
      val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
      assertEquals(NotificationChannels.VPN, notification.channelId)
      assertEquals("Disconnect", notification.actions.single().title)
      ServiceHost.waitFor { shadowOf(notification).contentText == "Germany" || shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single().let { n -> shadowOf(n).contentText == "Germany" } }

      // The same config again resolves at once without a new intent.
      assertEquals(true, RecordingPromise().also { module.connect(URI, "xray", it) }.value)
      val running = status()
      assertEquals(URI, running.getString("activeVlessUri"))
      assertTrue(running.getDouble("bytesReceived") > 0 && running.getDouble("bytesSent") > 0)
      assertTrue(running.getDouble("sessionStartedAt") > 0)
      assertTrue(stats().hasKey("currentSessionStartedAt"))

      SecurePrefs.get(app).edit().putLong("session_started_at", System.currentTimeMillis() / 1000 - 125).commit()
      assertEquals(true, ServiceHost.settle { module.disconnect(it) }.value)
      assertFalse(RalriDorVpnService.isServiceAlive())
      assertEquals("user", lastStatus.getString("disconnectCause"))
      assertFalse(status().hasKey("sessionStartedAt"))
      val after = stats()
      assertTrue(after.getDouble("totalProtectedSeconds") in 125.0..130.0)
      assertEquals(2, after.getInt("laps"))
      assertFalse(after.hasKey("currentSessionStartedAt"))
    }
  }

  companion object {
    const val URI = "vless://11111111-2222-3333-4444-555555555555@127.0.0.1:443?security=reality&type=tcp&sni=www.example.com&pbk=key&sid=ab#Germany"
    const val URI2 = "vless://11111111-2222-3333-4444-555555555555@127.0.0.1:8443?security=tls&type=ws&path=%2Fws&sni=www.example.com#Netherlands"
  }
}
