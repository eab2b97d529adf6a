/*
 * Drives RalriDorWidgetProvider as a launcher and JS do, and WidgetBridgeModule and
 * BackgroundSyncModule as JS does. The Launcher shadow keeps the last RemoteViews of each widget,
 * so render can lay them out at any size and record the link a tap's PendingIntent opens. Tunnel
 * state comes from playTunnel, and the widget's own state is a snapshot in its prefs written by
 * saveSnapshot or the bridge. refreshAll renders again after a state change. restoreStatics resets
 * both the tunnel statics and the disconnected-render latch that the crash test sets, so they do
 * not leak into later tests.
 */
package com.ralridor.vpn

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.util.SizeF
import android.view.View
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.util.ReflectionHelpers
import kotlin.math.abs

/** The home-screen widget and its JS bridge, driven as a launcher and JS drive them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WidgetTest.Launcher::class])
class WidgetTest {
  /** Keeps each widget's last views, to lay them out at each size; may refuse a preview. */
  @Implements(AppWidgetManager::class)
  class Launcher : ShadowAppWidgetManager() {
    /**
     * Keeps the views before passing them on, so a test can lay them out again later.
     */
    @Implementation
    override fun updateAppWidget(appWidgetId: Int, views: RemoteViews) {
      latest[appWidgetId] = views
      super.updateAppWidget(appWidgetId, views)
    }

    /**
     * setWidgetPreview exists from API 35. With acceptPreview false it returns false and stores
     * nothing.
     */
    @Implementation(minSdk = 35)
    override fun setWidgetPreview(provider: ComponentName, categories: Int, preview: RemoteViews): Boolean =
      acceptPreview && super.setWidgetPreview(provider, categories, preview)

    companion object {
      // Static, so it outlives a shadow instance; placeWidget clears it and restores acceptPreview
      // before each test.
      val latest = HashMap<Int, RemoteViews>()
      var acceptPreview = true
    }
  }

  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val manager = AppWidgetManager.getInstance(app)
  /**
   * The Launcher shadow behind the real manager, used to place a widget.
   */
  private val launcher = Shadow.extract<Launcher>(manager)
  private val prefs = app.getSharedPreferences(RalriDorWidgetProvider.PREFS, 0)
  /**
   * The links that taps opened, newest last.
   */
  private val taps = ArrayList<String>()
  /**
   * The widget placed in placeWidget; render reads that widget's views.
   */
  private var id = 0

  @Before
  fun placeWidget() {
    Launcher.latest.clear()
    Launcher.acceptPreview = true
    // Placing the widget has the provider push its first views, which updateAppWidget records.
    id = launcher.createWidget(RalriDorWidgetProvider::class.java, R.layout.ralridor_widget)
  }

  @After
  fun restoreStatics() {
    playTunnel(running = false)
    // The crash handler sets this latch; clearing it keeps later tests rendering from the
    // snapshot.
    ReflectionHelpers.setStaticField(RalriDorWidgetProvider::class.java, "forceDisconnectedRender", false)
  }

  /** Lays out the widget's last views at a size in dp; a tap records the link it opens. */
  private fun render(width: Float = 110f, height: Float = 110f): View =
    Launcher.latest.getValue(id).apply(app, FrameLayout(app), RemoteViews.InteractionHandler { _, pending, _ ->
      taps += shadowOf(pending).savedIntent.dataString!!
      // Returning true marks the click as handled.
      true
    }, SizeF(width, height))

  private fun View.view(viewId: Int): View = findViewById(viewId)!!
  private fun View.text(viewId: Int) = (view(viewId) as TextView).text.toString()
  private fun View.shown(viewId: Int) = view(viewId).visibility == View.VISIBLE
  /**
   * The connected state and the dark theme both use this ink on the title, so one check covers
   * both.
   */
  private fun View.dark() = (view(R.id.widget_status_title) as TextView).currentTextColor == app.getColor(R.color.widget_connected_ink)
  /**
   * performClick runs the InteractionHandler, which adds the opened link to taps.
   */
  private fun View.tap(viewId: Int): String {
    view(viewId).performClick()
    return taps.last()
  }

  private fun snapshot(locationId: String?, label: String?, locations: String? = null, theme: String? = null, start: Long = 0L) =
    RalriDorWidgetProvider.saveSnapshot(app, true, locationId, label, 5, start, locations, theme)

  /**
   * Builds a partial bridge patch; a null value goes in as an explicit null, which is not the same
   * as an absent key.
   */
  private fun patch(vararg entries: Pair<String, Any?>): ReadableMap = Arguments.createMap().apply {
    for ((key, value) in entries) when (value) {
      null -> putNull(key)
      is Boolean -> putBoolean(key, value)
      is Number -> putDouble(key, value.toDouble())
      else -> putString(key, value.toString())
    }
  }

  @Test
  fun widgetRendersEverySizeForTheTunnelState() {
    // Seconds, one minute before now, so the timer should show about 60 s.
    val start = System.currentTimeMillis() / 1000 - 60
    snapshot("de-fra", "Frankfurt", """[{"id":"de-fra","countryCode":"de"}]""", start = start)
    var small = render()
    assertEquals("Not protected", small.text(R.id.widget_status_title))
    // The countryCode de becomes the German flag in front of the label.
    assertEquals("🇩🇪 Frankfurt", small.text(R.id.widget_status_sub))
    assertEquals("5-day streak", small.text(R.id.widget_streak))
    assertTrue(small.shown(R.id.widget_streak_row))
    assertFalse(small.shown(R.id.widget_timer) || small.shown(R.id.widget_shield) || small.dark())
    // The description reads title, location, then the tap action.
    assertEquals("Not protected. 🇩🇪 Frankfurt. Connect VPN", small.contentDescription)
    // Disconnected, a root tap opens widget-connect with the saved location id.
    assertEquals("locknetvpn://widget-connect?location=de-fra", small.tap(R.id.widget_root))

    playTunnel(running = false, starting = true)
    // The widget reads tunnel state only when rendered, so refreshAll is needed after playTunnel.
    RalriDorWidgetProvider.refreshAll(app)
    assertEquals("Connecting…", render().text(R.id.widget_status_title))

    playTunnel(running = true)
    RalriDorWidgetProvider.refreshAll(app)
    small = render()
    assertEquals("Protected", small.text(R.id.widget_status_title))
    assertTrue(small.dark() && small.shown(R.id.widget_timer) && !small.shown(R.id.widget_hint))
    val base = (small.view(R.id.widget_timer) as Chronometer).base
    // The Chronometer base is elapsedRealtime minus the 60 s already run, within 2 s.
    assertTrue(abs(SystemClock.elapsedRealtime() - 60_000 - base) < 2_000)
    assertEquals("locknetvpn://disconnect", small.tap(R.id.widget_root))
    // A 150 dp height brings out the shield.
    assertTrue(render(110f, 150f).shown(R.id.widget_shield))
    // At 200 dp wide the widget gets a power button; its tap disconnects, while a root tap opens
    // home.
    val medium = render(200f, 110f)
    assertTrue(medium.text(R.id.widget_status_title) == "Protected" && medium.dark() && medium.shown(R.id.widget_timer))
    assertEquals("Disconnect VPN", medium.view(R.id.widget_power_btn).contentDescription)
    assertEquals("locknetvpn://disconnect", medium.tap(R.id.widget_power_btn))
    assertEquals("locknetvpn://home", medium.tap(R.id.widget_root))

    // A start ahead of the clock is clamped, so the timer starts at zero.
    snapshot(null, "Frankfurt", start = start + 3_600)
    val clamped = (render().view(R.id.widget_timer) as Chronometer).base
    // The base equals elapsedRealtime, so the shown time starts at zero.
    assertTrue(abs(SystemClock.elapsedRealtime() - clamped) < 2_000)
  }

  @Test
  fun locationFlagStreakAndThemeFollowTheSnapshot() {
    val locations = """[{"id":"de-fra","countryCode":"de"},{"id":"us-ny","countryCode":"usa"}]"""
    snapshot("us-ny", "New York", locations)
    // "usa" is not a two-letter code, so a globe stands in for the flag.
    assertEquals("🌐 New York", render().text(R.id.widget_status_sub))
    snapshot("auto", "Best server", theme = "dark")
    // The auto location has no flag, so only the label shows.
    assertEquals("Best server", render().text(R.id.widget_status_sub))
    assertTrue(render().dark())
    // Neither light nor dark keeps the theme saved last.
    RalriDorWidgetProvider.saveSnapshot(app, false, null, "", 0, 0L, null, "system")
    val widget = render()
    // An empty label falls back to "Fastest location", and a streak of 0 hides the streak row.
    assertEquals("Fastest location", widget.text(R.id.widget_status_sub))
    assertFalse(widget.shown(R.id.widget_streak_row))
    assertTrue(widget.dark())
    snapshot(null, "", theme = "light")
    // Light clears the dark ink that was kept through "system".
    assertFalse(render().dark())
  }

  @Test
  fun localizedContextFollowsTheSavedLanguage() {
    // With no saved language, the application itself comes back.
    assertSame(app, RalriDorWidgetProvider.localizedContext(app))
    // The ninth argument saves the language, so later contexts use the de locale.
    RalriDorWidgetProvider.saveSnapshot(app, false, null, null, 0, 0L, null, null, "de")
    assertEquals("de", RalriDorWidgetProvider.localizedContext(app).resources.configuration.locales[0].language)
  }

  @Test
  fun widgetTapsQueueTheActionForJsAndOpenTheLink() {
    val sync = app.reactHost.getNativeModule("BackgroundSyncModule") as BackgroundSyncModule
    // Sends the widget's broadcast, idles the main looper so the provider handles it, then takes
    // the action JS would read, along with the link the app opened.
    fun tap(action: String): Pair<String?, Map<String, Any?>?> {
      app.sendBroadcast(Intent(action).setPackage(app.packageName))
      shadowOf(Looper.getMainLooper()).idle()
      val taken = RecordingPromise().also { sync.takePendingWidgetAction(it) }.await().value as ReadableMap?
      return shadowOf(app).nextStartedActivity?.dataString to taken?.toHashMap()
    }
    snapshot("de-fra", "Frankfurt")
    assertEquals(
      "locknetvpn://widget-connect?location=de-fra" to mapOf("action" to "connect", "locationId" to "de-fra"),
      tap(RalriDorWidgetProvider.ACTION_CONNECT)
    )
    snapshot("auto", "")
    // The auto location is queued as a null locationId.
    assertEquals(mapOf("action" to "connect", "locationId" to null), tap(RalriDorWidgetProvider.ACTION_CONNECT).second)
    assertEquals(
      "locknetvpn://disconnect" to mapOf("action" to "disconnect", "locationId" to null),
      tap(RalriDorWidgetProvider.ACTION_DISCONNECT)
    )
  }

  @Test
  fun bridgeMergesPartialPatchesAndReturnsTheSelection() {
    val bridge = app.reactHost.getNativeModule("WidgetBridgeModule") as WidgetBridgeModule
    fun selected() = (RecordingPromise().also { bridge.getSelectedLocation(it) }.await().value as ReadableMap).toHashMap()
    fun started() = prefs.getLong(RalriDorWidgetProvider.KEY_SESSION_STARTED_AT, -1)
    // Before any patch, both selection fields are null.
    assertEquals(mapOf("locationId" to null, "locationLabel" to null), selected())
    bridge.updateWidget(patch("isConnected" to true, "locationId" to "de-fra", "locationLabel" to "Frankfurt", "sessionStartedAt" to 500))
    // A null locationId leaves the saved id as it was, and streakDays alone touches nothing in the
    // selection.
    bridge.updateWidget(patch("locationId" to null, "streakDays" to 3))
    assertEquals(mapOf("locationId" to "de-fra", "locationLabel" to "Frankfurt"), selected())
    assertEquals(500L, started())
    bridge.updateWidget(patch("locationLabel" to null, "sessionStartedAt" to null))
    // A null label and a null start clear the saved location to "" and the start to 0.
    assertEquals("" to 0L, prefs.getString(RalriDorWidgetProvider.KEY_LOCATION, null) to started())
    // While connected the service's own start wins over what JS sends.
    SecurePrefs.get(app).edit().putLong("session_started_at", 900L).commit()
    // JS sends 500, but 900 is stored.
    bridge.updateWidget(patch("sessionStartedAt" to 500))
    assertEquals(900L, started())
  }

  @Test
  fun crashLatchRendersDisconnectedFromThenOn() {
    playTunnel(running = true)
    // A start of 100 s since the epoch, while the tunnel plays running.
    snapshot("de-fra", "Frankfurt", start = 100)
    assertEquals("Protected", render().text(R.id.widget_status_title))
    // The application's crash handler latches the disconnected render.
    val main = app.mainLooper.thread
    // Calling the main thread's handler directly latches the disconnected render without ending
    // the test.
    main.uncaughtExceptionHandler.uncaughtException(main, RuntimeException("crash"))
    // The handler also clears connected and the start time in the widget's prefs.
    assertFalse(prefs.getBoolean(RalriDorWidgetProvider.KEY_CONNECTED, true))
    assertEquals(0L, prefs.getLong(RalriDorWidgetProvider.KEY_SESSION_STARTED_AT, -1))
    snapshot("de-fra", "Frankfurt", start = 100)
    // Even a fresh connected snapshot now renders as not protected.
    assertEquals("Not protected", render().text(R.id.widget_status_title))
    // The UI state reads disconnected although the tunnel statics still say running.
    assertEquals(VpnUiState.DISCONNECTED, RalriDorWidgetProvider.currentVpnUiState())
  }

  @Test
  fun resetToActualStateClearsAConnectionTheServiceDoesNotHave() {
    playTunnel(running = true)
    snapshot("de-fra", "Frankfurt", start = 100)
    // While the service runs, the saved connection is kept.
    RalriDorWidgetProvider.resetToActualState(app)
    assertTrue(prefs.getBoolean(RalriDorWidgetProvider.KEY_CONNECTED, false))
    playTunnel(running = false)
    RalriDorWidgetProvider.resetToActualState(app)
    // Once the service is down, the connected flag and the start time are cleared.
    assertEquals(false to 0L, prefs.getBoolean(RalriDorWidgetProvider.KEY_CONNECTED, true) to prefs.getLong(RalriDorWidgetProvider.KEY_SESSION_STARTED_AT, -1))
    assertEquals("Not protected", render().text(R.id.widget_status_title))
  }

  @Test
  fun pickerPreviewIsPublishedOnceAndOnlyMarkedAfterSuccess() {
    val provider = ComponentName(app, RalriDorWidgetProvider::class.java)
    fun preview() = manager.getWidgetPreview(provider, Process.myUserHandle(), 1)
    Launcher.acceptPreview = false
    // The launcher refuses this first preview; the refusal leaves it unmarked, so the next call
    // tries again.
    RalriDorWidgetProvider.publishPickerPreview(app)
    assertNull(preview())
    Launcher.acceptPreview = true
    // Accepted this time, and the preview uses the widget's layout.
    RalriDorWidgetProvider.publishPickerPreview(app)
    assertEquals(R.layout.ralridor_widget, preview()!!.layoutId)
    manager.removeWidgetPreview(provider, 1)
    // Already marked, so publishing again sets nothing, even after the preview was removed.
    RalriDorWidgetProvider.publishPickerPreview(app)
    assertNull(preview())
  }
}
