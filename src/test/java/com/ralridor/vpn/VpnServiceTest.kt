package com.ralridor.vpn

import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.ralridor.vpn.ServiceHost.idleFor
import com.ralridor.vpn.ServiceHost.settle
import com.ralridor.vpn.ServiceHost.waitFor
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.util.ReflectionHelpers

/** What the tunnel does, run through VPNModule as JS calls it, with the service started by the host. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TunBuilderShadow::class, ProtectShadow::class])
@ConscryptMode(ConscryptMode.Mode.OFF)
class VpnServiceTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val module = app.reactHost.getNativeModule("VPNModule") as VPNModule
  /**
   * A getter, so each read lists every status event emitted so far, oldest first.
   */
  private val statuses get() = app.reactHost.currentReactContext.emittedEvents.filter { it.name == "VPNStatusChanged" }.map { it.data as ReadableMap }
  /**
   * The shadow's static list outlives each test, so grant clears it before every test.
   */
  private val asked = TunBuilderShadow.asked

  @Before
  fun grant() {
    // No prepare intent means permission is already held, so connect never waits on a dialog.
    ShadowVpnService.setPrepareResult(null)
    asked.clear()
    settle { module.acceptVpnDataConsent(it) }
    settle { module.saveRoutingRulesJSON(ProbeTarget.HOSTS, it) }
  }

  @After
  fun leaveStopped() {
    // Only a live service is disconnected; settle waits until the stop resolves.
    if (RalriDorVpnService.isServiceAlive()) settle { module.disconnect(it) }
  }

  private fun connect(uri: String = URI) {
    // connect resolving true is not enough here: the test also waits for a status event with
    // isConnected set.
    assertEquals(true, settle { module.connect(uri, "xray", it) }.value)
    waitFor { statuses.lastOrNull()?.getBoolean("isConnected") == true }
  }
  private fun status() = settle { module.getStatus(it) }.value as ReadableMap
  private fun stats() = settle { module.getProtectionStats(it) }.value as ReadableMap
  private fun logs() = settle { module.getDiagnosticLogs(1e6, it) }.value as ReadableMap
  /**
   * single() also checks that the service posted exactly one notification.
   */
  private fun notification() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()

  @Test
  fun connectBringsTheTunnelUpAndDisconnectBooksTheSession() {
    ProbeTarget().use {
      connect()
      // With no settings saved: an IPv4 /30, an IPv6 /126, a default route and DNS 1.1.1.1.
      assertTrue(asked.containsAll(listOf("address 172.19.0.1/30", "address fdfe:dcba:9876:0:0:0:0:1/126", "route 0.0.0.0/0", "dns 1.1.1.1")))
      // The engine's sockets went through protect at least once.
      assertTrue(ProtectShadow.protectCalls.get() > 0)
      assertEquals(NotificationChannels.VPN + " Disconnect", notification().run { channelId + " " + actions.single().title })
      // The content text becomes the URI's fragment: #Germany shows as "Germany".
      waitFor { shadowOf(notification()).contentText == "Germany" }

      // The same config again resolves at once.
      assertEquals(true, RecordingPromise().also { module.connect(URI, "xray", it) }.value)
      val running = status()
      assertEquals(URI, running.getString("activeVlessUri"))
      assertTrue(running.getDouble("bytesReceived") > 0 && running.getDouble("bytesSent") > 0 && running.getDouble("sessionStartedAt") > 0)
      assertTrue(stats().hasKey("currentSessionStartedAt"))

      // Backdates the start by 125 s, so the booked session falls between 125 and 130 s, which
      // leaves room for the test's own running time.
      SecurePrefs.get(app).edit().putLong("session_started_at", System.currentTimeMillis() / 1000 - 125).commit()
      assertEquals(true, settle { module.disconnect(it) }.value)
      assertEquals("user", statuses.last().getString("disconnectCause"))
      val after = stats()
      assertTrue(after.getDouble("totalProtectedSeconds") in 125.0..130.0)
      assertEquals(2, after.getInt("laps"))
    }
  }

  @Test
  fun failedControlProbeRejectsTheConnectAndStops() {
    val connect = settle { module.connect(URI, "xray", it) }
    assertEquals("CONTROL_TRAFFIC_FAILED", connect.code)
    // With no ProbeTarget, nothing listens on 443; rep=5 is the SOCKS5 reply for a refused
    // connection.
    assertTrue(connect.message!!.startsWith("www.gstatic.com [socks]: IOException: socks: connect failed rep=5"))
    waitFor { !RalriDorVpnService.isServiceAlive() }
    assertEquals("control_traffic_failed", statuses.last().getString("disconnectCause"))
    // The engine's own error output names the failed dial.
    assertTrue(logs().getString("xrayError")!!.contains("dial www.gstatic.com:443 failed"))
  }

  @Test
  fun switchServerMovesTheTunnel() {
    ProbeTarget().use {
      // With no tunnel up, switching resolves false.
      assertEquals(false, settle { module.switchServer(URI2, it) }.value)
      connect()
      // Quick switches are each handled, in order; the older promise gets false.
      val before = statuses.size
      // Both switches emit serverSwitched events in call order, though only the newer promise
      // resolves true.
      val older = RecordingPromise().also { module.switchServer(URI, it) }
      assertEquals(true, settle { module.switchServer(URI2, it) }.value)
      assertEquals(false, older.value)
      assertEquals(listOf("true $URI", "true $URI2"), statuses.drop(before).map { "${it.getBoolean("serverSwitched")} ${it.getString("newVlessUri")}" })
      // The saved config and the active URI both end on URI2.
      assertEquals(URI2 + URI2, SecurePrefs.get(app).getString("vless_config", null) + status().getString("activeVlessUri"))
      // A blank URI resolves false and leaves the tunnel as it was.
      assertEquals(false, settle { module.switchServer(" ", it) }.value)

      // A failed switch stops the service, and nothing comes after it.
      module.switchServer(URI, RecordingPromise())
      // security=none is refused as unsupported_config, which stops the service.
      assertEquals(false, settle { module.switchServer("vless://id@127.0.0.1:443?security=none&type=tcp", it) }.value)
      waitFor { !RalriDorVpnService.isServiceAlive() }
      assertEquals("unsupported_config", statuses.last().getString("disconnectCause"))
    }
  }

  @Test
  fun aTimeoutDuringTheProbeLeavesTheProbesCause() {
    val held = LinkedBlockingQueue<Socket>()
    // Binds 443 like ProbeTarget but never answers, so the probe's TLS handshake hangs;
    // reuseAddress lets it bind right after earlier tests closed that port.
    val silent = ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress("127.0.0.1", 443)) }
    // Accepted sockets are held open so the probe neither fails fast nor gets a reset.
    thread(isDaemon = true) { runCatching { while (true) held += silent.accept() } }
    val connect = RecordingPromise().also { module.connect(URI, "xray", it) }
    // waitFor also delivers the start intent, so the service is running once the probe has
    // connected.
    waitFor { held.isNotEmpty() }
    // 90 s of looper time runs the connect timeout while the probe is still waiting.
    idleFor(90)
    silent.close()
    held.forEach { it.close() }
    // connect rejects with the timeout code, but the recorded cause stays the probe's, in the
    // event and in prefs alike.
    assertEquals("CONNECTION_TIMEOUT", connect.code)
    waitFor { !RalriDorVpnService.isServiceAlive() }
    assertEquals("control_traffic_failed", statuses.last().getString("disconnectCause"))
    assertEquals("control_traffic_failed", app.getSharedPreferences(VPNModule.PREFS_NAME, 0).getString(VPNModule.KEY_LAST_DISCONNECT_CAUSE, null))
  }

  @Test
  fun startVPNServiceAppliesTheSavedConfigAndSettings() {
    SecurePrefs.get(app).edit().putString("vless_config", URI).commit()
    // IPv6 off, local network access on, QUIC on UDP 443 allowed, and one split-tunnel app whose
    // spaces must be trimmed.
    settle { module.setDisableIpv6Tun(true, it) }
    settle { module.setLocalNetworkAccess(true, it) }
    settle { module.setRejectQuicUdp443(false, it) }
    settle { module.setSplitTunnelApps(Arguments.createArray().apply { pushString(" com.example.bank ") }, it) }
    settle { module.saveVpnEngine("Xray", it) }
    // Keeps the probe's hosts, adds one direct rule for a.b, and sets a remote DNS of 9.9.9.9.
    settle { module.saveRoutingRulesJSON(ProbeTarget.HOSTS.replace("[]", "[{\"domain\":[\"a.b\"],\"outbound\":\"direct\"}]").replace("{\"hosts", "{\"remote\":{\"ip\":\"9.9.9.9\"},\"hosts"), it) }
    ProbeTarget().use {
      // A null code means startVPNService resolved rather than rejected.
      assertEquals(null, settle { module.startVPNService(it) }.code)
      waitFor { RalriDorVpnService.isRunning() }
      assertEquals(URI, RalriDorVpnService.activeConfig())
      assertTrue(asked.containsAll(listOf("route 11.0.0.0/8", "route 172.32.0.0/11", "route 192.169.0.0/16", "dns 9.9.9.9", "disallowed com.example.bank")))
      // IPv6 off leaves out the fdfe address, and no default or private-range route is added.
      assertTrue(asked.none { it.startsWith("address fdfe") || it == "route 0.0.0.0/0" || it.startsWith("route 10.") || it.startsWith("route 192.168.") })
      // The start line logs the engine, the IPv4-only and QUIC flags, and 1 of 1 rules.
      assertTrue(logs().getString("native")!!.contains("engine=Xray ipv4Only=true rejectQuic=false routing=rules=1/1,"))

      asked.clear()
      // Only the next tunnel build picks up the setting, so the switch that follows brings back
      // the default route.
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
    server.createContext("/devices/pulse/") {
      // A 401 is sent back only once answer is set before the connect that follows.
      val code = answer.get() // read before the test sees the pulse
      // Records the token header and body as one line for the poll below.
      pulses += it.requestHeaders.getFirst("X-Pulse-Token") + " " + it.requestBody.readBytes().decodeToString()
      it.sendResponseHeaders(code, -1)
      it.close()
    }
    server.start()
    try {
      ProbeTarget().use {
        connect()
        // The service's own pulse start has run before the config is saved.
        ReflectionHelpers.getStaticField<ExecutorService>(PresencePulse::class.java, "EXEC").submit {}.get()
        // Points the pulse at the local server; the token is sent in X-Pulse-Token.
        val config = Arguments.createMap().apply { putString("token", "t"); putString("apiBaseUrl", "http://127.0.0.1:${server.address.port}/") }
        settle { module.setPresencePulse(config, it) }
        // Saving the config while connected sends a connected pulse.
        assertEquals("""t {"state":"connected"}""", pulses.poll(10, TimeUnit.SECONDS))
        settle { module.disconnect(it) }
        assertEquals("""t {"state":"disconnected"}""", pulses.poll(10, TimeUnit.SECONDS))

        // After a 401 the token is paused: the stop sends nothing.
        answer.set(401)
        connect()
        assertEquals("""t {"state":"connected"}""", pulses.poll(10, TimeUnit.SECONDS))
        settle { module.disconnect(it) }
        // No disconnected pulse arrives within a second.
        assertEquals(null, pulses.poll(1, TimeUnit.SECONDS))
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
    // The active network reports INTERNET, so the tunnel sees an underlying connection.
    shadowOf(manager).setNetworkCapabilities(network, internet)
    settle { module.setAutoFailover(true, it) }
    // Two LTE configs give failover a second server to move to.
    settle { module.saveLteConfigs(Arguments.createArray().apply { pushString(URI); pushString(URI2) }, it) }
    ProbeTarget().use {
      connect()
      assertTrue(status().getBoolean("hasUnderlyingInternet"))
      // The service registered exactly one network callback.
      val callback = shadowOf(manager).networkCallbacks.single()
      val connectedEvents = statuses.size
      // Moves the clock 6 s past the connect before the first path change.
      idleFor(6)
      callback.onAvailable(network)
      // The first onAvailable leads to at least one new status event.
      waitFor { statuses.size > connectedEvents }
      // Within the debounce window: skipped.
      callback.onAvailable(network)
      // Runs the worker's due tasks, so a second handling would show in the log; the check below
      // expects only one RESTART_SAME.
      ServiceHost.idleWorker()

      // No underlying internet: the watchdog fails over to the other LTE config, then stops.
      shadowOf(manager).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
      // 61 s lets the watchdog run; it finds no underlying internet and switches to the other LTE
      // config.
      idleFor(61)
      waitFor { statuses.last().hasKey("newVlessUri") }
      assertEquals(URI2, statuses.last().getString("newVlessUri"))
      assertEquals(1, Regex("path-change -> RESTART_SAME").findAll(logs().getString("native")!!).count())
      settle { module.setAutoFailover(false, it) }
      // With failover off, the next watchdog run stops the service with no_network.
      idleFor(61)
      waitFor { !RalriDorVpnService.isServiceAlive() }
      assertEquals("no_network", statuses.last().getString("disconnectCause"))
    }
  }

  companion object {
    /**
     * The #Germany fragment is what the notification shows.
     */
    const val URI = "vless://id@127.0.0.1:443?security=reality&type=tcp#Germany"
    /**
     * Another port and transport on the same host, so switches still reach ProbeTarget.
     */
    const val URI2 = "vless://id@127.0.0.1:8443?security=tls&type=ws#Netherlands"
  }
}
