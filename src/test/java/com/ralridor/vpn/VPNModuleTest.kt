/*
 * Drives VPNModule the way JS calls it, with each call wrapped in settle. settle delivers any
 * service intents and idles the main looper until the promise settles. The tests cover the consent
 * gate, the permission dialog and its timeout, connect failures, the delayed resolve of
 * disconnect, device queries and tools, low-memory logging, and moving sensitive prefs into secure
 * storage. This class registers no TunBuilderShadow, so any service the host starts here gets no
 * tunnel from its Builder.
 */
package com.ralridor.vpn

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.PowerManager
import android.provider.Settings
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.ralridor.vpn.ServiceHost.idleFor
import com.ralridor.vpn.ServiceHost.settle
import com.ralridor.vpn.ServiceHost.waitFor
import io.sentry.Hub
import io.sentry.android.core.AppComponentsBreadcrumbsIntegration
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowVpnService

/** The VPNModule methods that need no tunnel from the host, run as JS calls them. */
@RunWith(RobolectricTestRunner::class)
class VPNModuleTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  /**
   * The instance registered under the name JS uses, taken from the application's React host.
   */
  private val module = app.reactHost.getNativeModule("VPNModule") as VPNModule
  /**
   * The plain preferences the module writes to; the last test checks that sensitive keys leave
   * them.
   */
  private val plain = app.getSharedPreferences("ralridor_vpn", Context.MODE_PRIVATE)
  /**
   * Shared with VpnServiceTest, so both classes connect with the same config.
   */
  private val uri = VpnServiceTest.URI

  /**
   * setup() brings the activity up to resumed, so it can host the VPN permission dialog the module
   * launches.
   */
  private fun activity() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  /**
   * Returns a result for the last intent the activity started for result, as the user's answer to
   * the permission dialog.
   */
  private fun answerDialog(activity: Activity, result: Int) =
    shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, result, null)
  private fun logs(maxBytes: Double) = settle { module.getDiagnosticLogs(maxBytes, it) }.value as ReadableMap

  @Test
  fun consentGatesConnectAndStart() {
    assertEquals(false, settle { module.hasVpnDataConsent(it) }.value)
    // Before consent, connect resolves false, while startVPNService rejects with a code.
    assertEquals(false, settle { module.connect(uri, "xray", it) }.value)
    assertEquals("VPN_CONSENT_REQUIRED", settle { module.startVPNService(it) }.code)
    assertEquals(true, settle { module.acceptVpnDataConsent(it) }.value)
    assertEquals(true, settle { module.hasVpnDataConsent(it) }.value)
  }

  @Test
  fun prepareVpnPermissionSettlesByDialogOrTimeout() {
    settle { module.acceptVpnDataConsent(it) }
    val activity = activity()
    // With RESULT_OK the pending request resolves true.
    val granted = RecordingPromise().also { module.prepareVpnPermission(it) }
    answerDialog(activity, Activity.RESULT_OK)
    assertEquals(true, granted.await().value)
    // A second request while one is pending resolves the earlier one with false, so only the
    // newest waits on the dialog.
    val superseded = RecordingPromise().also { module.prepareVpnPermission(it) }
    val denied = RecordingPromise().also { module.prepareVpnPermission(it) }
    assertEquals(false, superseded.value)
    answerDialog(activity, Activity.RESULT_CANCELED)
    assertEquals("VPN_PERMISSION_DENIED", denied.await().code)
    val unanswered = RecordingPromise().also { module.prepareVpnPermission(it) }
    // Advances the main looper clock by 60 s with no answer; the request then resolves false
    // rather than rejecting.
    idleFor(60)
    assertEquals(false, unanswered.value)

    // With no prepare intent, permission counts as already held, so the request resolves without a
    // dialog.
    ShadowVpnService.setPrepareResult(null)
    assertEquals(true, settle { module.prepareVpnPermission(it) }.value)
    assertEquals(true, settle { module.hasVpnPermission(it) }.value)
  }

  @Test
  fun connectFailsWithoutPermissionServiceOrTunnel() {
    settle { module.acceptVpnDataConsent(it) }
    // A blank URI resolves false before any permission check.
    assertEquals(false, settle { module.connect(" ", "xray", it) }.value)
    // No activity exists yet at this point; once one does, the same call shows the dialog instead.
    assertEquals("VPN_PERMISSION_REQUIRED", settle { module.connect(uri, "xray", it) }.code)
    val activity = activity()
    val denied = RecordingPromise().also { module.connect(uri, "xray", it) }
    answerDialog(activity, Activity.RESULT_CANCELED)
    assertEquals("VPN_PERMISSION_DENIED", denied.await().code)

    // Granted, but the host never starts the service.
    ShadowVpnService.setPrepareResult(null)
    // A bare RecordingPromise, not settle, so ServiceHost never delivers the start intent.
    val timedOut = RecordingPromise().also { module.connect(uri, "xray", it) }
    // 18 s of looper time passes the wait for the service, and connect rejects.
    idleFor(18)
    assertEquals("CONNECTION_TIMEOUT", timedOut.await().code)
    // Drops the undelivered start intent so the next settle does not start a service from it.
    shadowOf(app).clearStartedServices()

    // The host starts it, but its Builder gives no tunnel.
    assertEquals(false, settle { module.connect(uri, "xray", it) }.value)
    // The service stops itself and ServiceHost destroys it; only then is the cause checked.
    waitFor { !RalriDorVpnService.isServiceAlive() }
    // The cause is kept in plain prefs, so the stop can still be seen after the service is gone.
    assertEquals("tun_not_established", plain.getString("last_disconnect_cause", null))
  }

  @Test
  fun disconnectResolvesAtOnceOrAfterEightSeconds() {
    // With no service running, stopping resolves true at once.
    assertEquals(true, settle { module.stopVPNService(it) }.value)
    // Created directly rather than through ServiceHost, so the service is alive but never sees a
    // start or stop intent.
    val service = Robolectric.buildService(RalriDorVpnService::class.java).create()
    val unconfirmed = RecordingPromise().also { module.disconnect(it) }
    idleFor(7)
    // At 7 s of looper time the promise is still open; one more second resolves it true.
    assertFalse(unconfirmed.settled)
    idleFor(1)
    assertEquals(true, unconfirmed.value)
    // ServiceHost never tracked this controller, so the test destroys the service itself.
    service.destroy()
  }

  @Test
  fun deviceQueriesAndTools() {
    // A listening port gives a reading of at least 1.0.
    ServerSocket(0).use { open ->
      assertTrue(settle { module.measureTcpPing("127.0.0.1", open.localPort, 1000, it) }.value as Double >= 1.0)
    }
    // The port is closed again as soon as use returns, so the ping finds nothing there and
    // resolves null.
    val closedPort = ServerSocket(0).use { it.localPort }
    assertNull(settle { module.measureTcpPing("127.0.0.1", closedPort, 1000, it) }.value)

    // Registers exactly one launcher activity, so the list has size 1 with this package and label.
    shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
      ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.mail" }; nonLocalizedLabel = "Mail" })
    val apps = settle { module.getInstalledApps(it) }.value as ReadableArray
    assertEquals("1 com.example.mail Mail", apps.getMap(0).run { "${apps.size()} ${getString("packageName")} ${getString("label")}" })

    ShadowBuild.setManufacturer("google")
    ShadowBuild.setModel("Pixel 8")
    // The manufacturer is capitalised and joined to the model with a space.
    assertEquals("Google Pixel 8", settle { module.getDeviceModel(it) }.value)

    val nonce = settle { module.generateSecureNonce(it) }.value as String
    // 64 lowercase hex characters, and a second call gives a different value.
    assertTrue(nonce.matches(Regex("[0-9a-f]{64}")))
    assertNotEquals(nonce, settle { module.generateSecureNonce(it) }.value)

    // Before any engine has run, xrayError is an empty string.
    assertEquals("", logs(1e6).getString("xrayError"))
    repeat(40) { DiagnosticsLog.event(app, "test", "event $it") }
    // After 40 events and a 10-byte cap, the native log still comes back as 1024 characters ending
    // with the newest event, so the tail is kept.
    assertTrue(logs(10.0).getString("native")!!.run { length == 1024 && endsWith("[test] event 39\n") })

    shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
    assertEquals(true, settle { module.isIgnoringBatteryOptimizations(it) }.value)
    assertEquals(true, settle { module.requestIgnoreBatteryOptimizations(it) }.value)
    // The request opens the system battery-optimisation screen with this app's package URI.
    assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS + " package:com.ralridor.vpn", shadowOf(app).nextStartedActivity.run { "$action $dataString" })

    assertEquals(mapOf("googlePlayDistribution" to false), module.constants)
    assertEquals(true, settle { module.prefetchRuleSets(it) }.value)
  }

  @Test
  fun lowMemoryIsLoggedAndBreadcrumbed() {
    val service = Robolectric.buildService(RalriDorVpnService::class.java).create()
    service.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
    // waitFor keeps polling the logs until the trim entry appears, up to its 30 s deadline.
    waitFor { logs(1e6).getString("native")!!.contains("[memory] trim level=10") }
    service.destroy()

    val hub = Hub()
    // Sentry's own integration turns the same level into a single system WARNING breadcrumb with
    // action LOW_MEMORY.
    AppComponentsBreadcrumbsIntegration(hub).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
    assertEquals("system WARNING {action=LOW_MEMORY, level=10}", hub.breadcrumbs.single().run { "$e $i $data" })
  }

  @Test
  fun sensitivePrefsMoveToSecureStorageWhenTheModuleIsCreated() {
    plain.edit().putString("vless_config", uri).putLong("session_started_at", 42).commit()
    // Creating the package's modules migrates both the string and the long from plain to secure
    // prefs and leaves plain empty.
    VPNPackage().createNativeModules(app.reactHost.currentReactContext)
    val secure = SecurePrefs.get(app)
    assertEquals("$uri 42", secure.run { "${getString("vless_config", null)} ${getLong("session_started_at", 0)}" })
    assertTrue(plain.all.isEmpty())
  }
}
