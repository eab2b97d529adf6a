package com.ralridor.vpn

import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.ralridor.vpn.ServiceHost.settle
import com.ralridor.vpn.ServiceHost.waitFor
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService

/** The tunnel jobs, run through VPNModule as JS calls it, with the service started by the host. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TunBuilderShadow::class, ProtectShadow::class])
@ConscryptMode(ConscryptMode.Mode.OFF)
class VpnServiceTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val module = app.reactHost.getNativeModule("VPNModule") as VPNModule
  private val statuses get() = app.reactHost.currentReactContext.emittedEvents.filter { it.name == "VPNStatusChanged" }.map { it.data as ReadableMap }
  private val asked = TunBuilderShadow.asked
  private val plain = app.getSharedPreferences("ralridor_vpn", Context.MODE_PRIVATE)

  @Before
  fun grant() {
    ShadowVpnService.setPrepareResult(null)
    asked.clear()
    settle { module.acceptVpnDataConsent(it) }
    settle { module.saveRoutingRulesJSON(ProbeTarget.HOSTS, it) }
  }

  @After
  fun leaveStopped() {
    if (RalriDorVpnService.isServiceAlive()) settle { module.disconnect(it) }
  }

  private fun connect(uri: String = URI) {
    assertEquals(true, settle { module.connect(uri, "xray", it) }.value)
    // The waiters are settled just before the event goes out.
    waitFor { statuses.lastOrNull()?.getBoolean("isConnected") == true }
  }
  private fun status() = settle { module.getStatus(it) }.value as ReadableMap
  private fun stats() = settle { module.getProtectionStats(it) }.value as ReadableMap
  private fun nativeLog() = (settle { module.getDiagnosticLogs(1e6, it) }.value as ReadableMap).getString("native")!!
  private fun notification() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()

  @Test
  fun connectBringsTheTunnelUpAndDisconnectBooksTheSession() {
    ProbeTarget().use {
      connect()
      assertTrue(RalriDorVpnService.isRunning())
      assertTrue(statuses.last().getBoolean("isConnected"))
      assertTrue(asked.containsAll(listOf("address 172.19.0.1/30", "route 0.0.0.0/0", "dns 1.1.1.1")))
      assertTrue(asked.any { it.startsWith("address fdfe:dcba:9876:") })
      assertTrue(ProtectShadow.protectCalls.get() > 0)
      assertEquals(NotificationChannels.VPN, notification().channelId)
      assertEquals("Disconnect", notification().actions.single().title)
      waitFor { shadowOf(notification()).contentText == "Germany" }

      // The same config again resolves at once, without a new intent.
      assertEquals(true, RecordingPromise().also { module.connect(URI, "xray", it) }.value)
      val running = status()
      assertEquals(URI, running.getString("activeVlessUri"))
      assertTrue(running.getDouble("bytesReceived") > 0 && running.getDouble("bytesSent") > 0)
      assertTrue(running.getDouble("sessionStartedAt") > 0)
      assertTrue(stats().hasKey("currentSessionStartedAt"))

      SecurePrefs.get(app).edit().putLong("session_started_at", System.currentTimeMillis() / 1000 - 125).commit()
      assertEquals(true, settle { module.disconnect(it) }.value)
      assertFalse(RalriDorVpnService.isServiceAlive())
      assertEquals("user", statuses.last().getString("disconnectCause"))
      assertFalse(status().hasKey("sessionStartedAt"))
      val after = stats()
      assertTrue(after.getDouble("totalProtectedSeconds") in 125.0..130.0)
      assertEquals(2, after.getInt("laps"))
      assertFalse(after.hasKey("currentSessionStartedAt"))
    }
  }

  @Test
  fun failedControlProbeRejectsTheConnectAndStops() {
    val connect = settle { module.connect(URI, "xray", it) }
    assertEquals("CONTROL_TRAFFIC_FAILED", connect.code)
    assertTrue(connect.message!!.startsWith("www.gstatic.com [socks]: IOException: socks: connect failed rep=5"))
    waitFor { !RalriDorVpnService.isServiceAlive() }
    assertEquals("control_traffic_failed", plain.getString("last_disconnect_cause", null))
    val xrayError = (settle { module.getDiagnosticLogs(1e6, it) }.value as ReadableMap).getString("xrayError")!!
    assertTrue(xrayError.contains("dial www.gstatic.com:443 failed"))
  }

  @Test
  fun startVPNServiceRunsTheSavedConfigAndSwitchServerMovesIt() {
    ProbeTarget().use {
      assertEquals(false, settle { module.switchServer(URI2, it) }.value)
      SecurePrefs.get(app).edit().putString("vless_config", URI).commit()
      assertTrue(settle { module.startVPNService(it) }.code == null)
      waitFor { RalriDorVpnService.isRunning() }
      assertEquals(URI, RalriDorVpnService.activeConfig())

      assertEquals(true, settle { module.switchServer(URI2, it) }.value)
      assertTrue(statuses.last().getBoolean("serverSwitched"))
      assertEquals(URI2, statuses.last().getString("newVlessUri"))
      assertEquals(URI2, SecurePrefs.get(app).getString("vless_config", null))
      assertEquals(URI2, status().getString("activeVlessUri"))
      assertEquals(false, settle { module.switchServer(" ", it) }.value)
    }
  }

  @Test
  fun savedSettingsShapeTheTunnelAndTheConfig() {
    settle { module.setDisableIpv6Tun(true, it) }
    settle { module.setLocalNetworkAccess(true, it) }
    settle { module.setRejectQuicUdp443(false, it) }
    settle { module.setSplitTunnelApps(Arguments.createArray().apply { pushString(" com.example.bank ") }, it) }
    settle { module.saveVpnEngine("xray", it) }
    settle { module.saveRoutingRulesJSON(ProbeTarget.HOSTS.replace("[]", """[{"domain":["bank.example"],"outbound":"direct"}]""").replace("{\"hosts", "{\"remote\":{\"ip\":\"9.9.9.9\"},\"hosts"), it) }
    ProbeTarget().use {
      connect()
      assertTrue(asked.containsAll(listOf("route 11.0.0.0/8", "route 172.32.0.0/11", "route 192.169.0.0/16", "dns 9.9.9.9", "disallowed com.example.bank")))
      assertFalse(asked.any { it.startsWith("address fdfe") || it == "route 0.0.0.0/0" || it.startsWith("route 10.") || it.startsWith("route 192.168.") })
      assertTrue(nativeLog().contains("engine=xray ipv4Only=true rejectQuic=false routing=rules=1/1,entries=1,final=proxy,strategy=IPIfNonMatch,dns=9.9.9.9/8.8.8.8"))

      asked.clear()
      settle { module.setForceFullTunnel(true, it) }
      assertEquals(true, settle { module.switchServer(URI2, it) }.value)
      assertTrue(asked.contains("route 0.0.0.0/0"))
    }
  }

  @Test
  fun presencePulseFollowsTheTunnel() {
    val pulses = LinkedBlockingQueue<String>()
    val answer = AtomicInteger(204)
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/devices/pulse/") { exchange ->
      pulses += exchange.requestHeaders.getFirst("X-Pulse-Token") + " " + exchange.requestBody.readBytes().decodeToString()
      exchange.sendResponseHeaders(answer.get(), -1)
      exchange.close()
    }
    server.start()
    try {
      ProbeTarget().use {
        connect()
        val config = Arguments.createMap().apply {
          putString("token", "pulse-token")
          putString("apiBaseUrl", "http://127.0.0.1:${server.address.port}/")
        }
        settle { module.setPresencePulse(config, it) }
        assertEquals("""pulse-token {"state":"connected"}""", pulses.poll(10, TimeUnit.SECONDS))
        settle { module.disconnect(it) }
        assertEquals("""pulse-token {"state":"disconnected"}""", pulses.poll(10, TimeUnit.SECONDS))

        // After a 401 the token is paused: the stop sends nothing.
        answer.set(401)
        connect()
        assertEquals("""pulse-token {"state":"connected"}""", pulses.poll(10, TimeUnit.SECONDS))
        settle { module.disconnect(it) }
        assertNull(pulses.poll(1, TimeUnit.SECONDS))
      }
    } finally {
      server.stop(0)
    }
  }

  @Test
  fun pathChangesAndTheWatchdogRestartFailOverOrStop() {
    val manager = app.getSystemService(ConnectivityManager::class.java)!!
    val network = manager.activeNetwork!!
    val internet = ShadowNetworkCapabilities.newInstance()
    shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(manager).setNetworkCapabilities(network, internet)
    settle { module.setAutoFailover(true, it) }
    settle { module.saveLteConfigs(Arguments.createArray().apply { pushString(URI); pushString(URI2) }, it) }
    ProbeTarget().use {
      connect()
      assertTrue(status().getBoolean("hasUnderlyingInternet"))
      val callback = shadowOf(manager).networkCallbacks.single()
      val connectedEvents = statuses.size
      callback.onAvailable(network)
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
      callback.onAvailable(network)
      waitFor { statuses.size > connectedEvents && RalriDorVpnService.isRunning() }
      assertEquals(1, Regex("path-change -> RESTART_SAME").findAll(nativeLog()).count())
      assertEquals(URI, RalriDorVpnService.activeConfig())

      // No underlying internet: the watchdog fails over to the other LTE config, then stops.
      shadowOf(manager).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
      waitFor { statuses.last().hasKey("newVlessUri") }
      assertEquals(URI2, statuses.last().getString("newVlessUri"))
      assertEquals(URI2, RalriDorVpnService.activeConfig())
      settle { module.setAutoFailover(false, it) }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
      waitFor { !RalriDorVpnService.isServiceAlive() }
      assertEquals("no_network", statuses.last().getString("disconnectCause"))
    }
  }

  companion object {
    const val URI = "vless://11111111-2222-3333-4444-555555555555@127.0.0.1:443?security=reality&type=tcp&sni=www.example.com&pbk=key&sid=ab#Germany"
    const val URI2 = "vless://11111111-2222-3333-4444-555555555555@127.0.0.1:8443?security=tls&type=ws&path=%2Fws&sni=www.example.com#Netherlands"
  }
}
