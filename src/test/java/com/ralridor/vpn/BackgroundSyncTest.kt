/*
 * Calls BackgroundSyncModule through the app's React host and runs SubscriptionSyncWorker directly
 * inside runBlocking. save stores subscription JSON through the module and waits for its promise.
 * expiringIn builds JSON whose expiresAt is the current time plus the given milliseconds.
 * playTunnel sets whether the tunnel counts as running, and it is reset after each test so no
 * running tunnel carries over.
 */
package com.ralridor.vpn

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.widget.TextView
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** BackgroundSyncModule as JS calls it, and SubscriptionSyncWorker as WorkManager runs it. */
@RunWith(RobolectricTestRunner::class)
class BackgroundSyncTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val module = app.reactHost.getNativeModule("BackgroundSyncModule") as BackgroundSyncModule

  @After
  fun stopTunnel() = playTunnel(running = false)

  private fun save(json: String?) = RecordingPromise().also { module.saveSubscription(json, it) }.await()
  private fun expiringIn(millis: Long) = """{"expiresAt": ${System.currentTimeMillis() + millis}}"""
  /**
   * The context parameter lets a test run the worker with a wrapper whose startService fails.
   */
  private fun runWorker(context: Context = app) =
    runBlocking { SubscriptionSyncWorker(context, WorkerParameters(SubscriptionSyncWorker.WORK_NAME)).doWork() }

  @Test
  fun accessNeedsAStoredSubscriptionThatHasNotExpired() {
    // No subscription denies access; one hour ahead allows it; one second past denies it; text
    // that is not JSON also denies it instead of throwing.
    assertFalse(BackgroundSyncModule.isVpnAccessAllowed(app))
    save(expiringIn(3_600_000))
    assertTrue(BackgroundSyncModule.isVpnAccessAllowed(app))
    save(expiringIn(-1_000))
    assertFalse(BackgroundSyncModule.isVpnAccessAllowed(app))
    save("not json")
    assertFalse(BackgroundSyncModule.isVpnAccessAllowed(app))
  }

  @Test
  fun aQueuedWidgetActionIsHandedToJsOnce() {
    fun take() = (RecordingPromise().also { module.takePendingWidgetAction(it) }.await().value as ReadableMap?)?.toHashMap()
    BackgroundSyncModule.queuePendingWidgetAction(app, "connect", "de-fra")
    // The first take returns the queued action and clears it, so the second gets null.
    assertEquals(mapOf("action" to "connect", "locationId" to "de-fra"), take())
    assertNull(take())
  }

  @Test
  fun workerRefreshesWidgetsAndStopsATunnelWithoutAccess() {
    val widgets = shadowOf(AppWidgetManager.getInstance(app))
    // Creates a widget with the provider's layout so its rendered title can be read after each
    // worker run.
    val id = widgets.createWidget(RalriDorWidgetProvider::class.java, R.layout.ralridor_widget)
    fun title() = widgets.getViewFor(id).findViewById<TextView>(R.id.widget_status_title)!!.text.toString()
    playTunnel(running = true)

    // With a running tunnel and no subscription, the worker shows "Not protected" and starts the
    // VPN service with the DISCONNECT action.
    assertTrue(runWorker() is ListenableWorker.Result.Success)
    assertEquals("Not protected", title())
    val stop = shadowOf(app).nextStartedService
    assertEquals("com.ralridor.vpn.DISCONNECT", stop.action)
    assertEquals(ComponentName(app, RalriDorVpnService::class.java), stop.component)

    save(expiringIn(3_600_000))
    // With a valid subscription, the widget shows "Protected" and no service is started.
    assertTrue(runWorker() is ListenableWorker.Result.Success)
    assertEquals("Protected", title())
    assertNull(shadowOf(app).nextStartedService)
  }

  @Test
  fun aFailedRunAsksForARetry() {
    playTunnel(running = true)
    // startService throws here, and the worker turns that into Retry instead of Success.
    val refused = object : ContextWrapper(app) {
      override fun startService(service: Intent?): ComponentName? = throw IllegalStateException("not allowed in background")
    }
    assertTrue(runWorker(refused) is ListenableWorker.Result.Retry)
  }
}
