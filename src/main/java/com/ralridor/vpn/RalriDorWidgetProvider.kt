/*
 * Renders the home screen VPN widget from a SharedPreferences snapshot combined with live service
 * state, and turns taps into deep links that open MainActivity. Callers push state in through
 * saveSnapshot, markDisconnectedOnCrash, resetToActualState or refreshAll. Each of these ends in
 * updateAllWidgets, which rebuilds every placed widget through buildRemoteViews. The small and
 * medium builders read the same prefs file, take the state from currentVpnUiState and localize
 * text through localizedContext. The two custom broadcast actions are handled in onReceive, which
 * queues the action with BackgroundSyncModule before it opens the app.
 */
package com.ralridor.vpn

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.SizeF
import android.widget.RemoteViews
import androidx.core.net.toUri
import java.util.Locale
import org.json.JSONArray

/**
 * Home screen widget. Taps open the app through locknetvpn:// deep links.
 */

class RalriDorWidgetProvider : AppWidgetProvider() {

  /**
   * Each id gets a freshly built RemoteViews from the current prefs and service state, so no view
   * state carries over between updates.
   */
  override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
    for (appWidgetId in appWidgetIds) {
      appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetManager, appWidgetId))
    }
  }

  // On API 31+ the size-mapped RemoteViews handle resizing themselves.
  override fun onAppWidgetOptionsChanged(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int,
    newOptions: Bundle
  ) {
    // Below API 31, buildRemoteViews picks one layout from the width and height options at build
    // time, so a resize needs a rebuild here.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetManager, appWidgetId))
    }
  }

  override fun onReceive(context: Context, intent: Intent) {
    when (intent.action) {
      // Both custom actions return before super, so only other actions, such as the standard
      // widget broadcasts, reach AppWidgetProvider's own dispatch.
      ACTION_DISCONNECT -> {
        // The action is queued before the deep link opens. No location applies to a disconnect, so
        // null is passed.
        BackgroundSyncModule.queuePendingWidgetAction(context, "disconnect", null)
        openDeepLink(context, "locknetvpn://disconnect".toUri())
        return
      }
      ACTION_CONNECT -> {
        // Queue the widget's last-known location, then open the app in a
        // widget-scoped connect flow.
        val lastLoc = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
          .getString(KEY_LOCATION_ID, null)
          ?.takeIf { it != "auto" }
        BackgroundSyncModule.queuePendingWidgetAction(context, "connect", lastLoc)
        // buildConnectUri reads the same key but keeps "auto", so the link can carry location=auto
        // while the queued action carries none.
        openDeepLink(context, buildConnectUri(context))
        return
      }
    }
    super.onReceive(context, intent)
  }

  companion object {
    /**
     * Name of the private prefs file that every reader and writer here uses. All the KEY_
     * constants are keys inside this file.
     */
    const val PREFS = "ralridor_widget"
    const val KEY_CONNECTED = "is_connected"
    const val KEY_LOCATION = "location_label"
    // Persisted snapshot keys.
    const val KEY_LOCATION_ID = "location_id"
    const val KEY_STREAK = "streak_days"
    const val KEY_SESSION_STARTED_AT = "session_started_at"
    // Last-seen user preferences used for widget labels and theme.
    const val KEY_THEME_RESOLVED = "theme_resolved"
    const val KEY_LANGUAGE = "app_language"
    /**
     * Holds a JSON array of objects with "id" and "countryCode" fields. flagEmojiForLocation
     * searches it for the stored location id.
     */
    const val KEY_WIDGET_LOCATIONS_JSON = "widget_locations_json"
    /**
     * These actions are matched by exact string in onReceive.
     */
    const val ACTION_CONNECT = "com.ralridor.vpn.WIDGET_CONNECT"
    const val ACTION_DISCONNECT = "com.ralridor.vpn.WIDGET_DISCONNECT"

    // Set after a crash so widgets render disconnected.
    @Volatile
    private var forceDisconnectedRender = false

    /**
     * Current VPN state as rendered by the widget; the crash latch forces
     * DISCONNECTED.
     */
    @JvmStatic
    fun currentVpnUiState(): VpnUiState =
      when {
        // The latch is checked first, so after a crash widgets stay disconnected even if the
        // service reports that it is running. Nothing in this class sets it back to false.
        forceDisconnectedRender -> VpnUiState.DISCONNECTED
        // Running is checked before starting, so a service that reports both renders as CONNECTED.
        RalriDorVpnService.isRunning() -> VpnUiState.CONNECTED
        RalriDorVpnService.isStarting() -> VpnUiState.CONNECTING
        else -> VpnUiState.DISCONNECTED
      }

    /**
     * Zeroes the cached connection fields, latches the disconnected render and
     * re-renders every widget.
     */
    @JvmStatic
    fun markDisconnectedOnCrash(context: Context) {
      // commit writes synchronously, so the zeroed fields are stored before the latch is set and
      // the widgets re-render.
      context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(KEY_CONNECTED, false)
        .putLong(KEY_SESSION_STARTED_AT, 0L)
        .commit()
      forceDisconnectedRender = true
      updateAllWidgets(context)
    }

    /**
     * Clears the cached connected state when the service is not running, then
     * re-renders every widget and asks the tile to refresh.
     */
    @JvmStatic
    fun resetToActualState(context: Context) {
      try {
        // While the service is running, the cached snapshot is left untouched. Only a stopped
        // service has its connected flag and start time cleared.
        val actuallyConnected = RalriDorVpnService.isRunning()
        if (!actuallyConnected) {
          context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_CONNECTED, false)
            .putLong(KEY_SESSION_STARTED_AT, 0L)
            .commit()
        }
        updateAllWidgets(context)
      } catch (_: Throwable) {
        // Widget refresh must never throw into the caller.
      }
      try {
        // The tile request sits in its own try, so a failed widget refresh above still lets the
        // tile be asked to update.
        android.service.quicksettings.TileService.requestListeningState(
          context,
          android.content.ComponentName(context, RalriDorTileService::class.java)
        )
      } catch (_: Throwable) {
        // Tiles may be unsupported on some launchers.
      }
    }

    /**
     * Connection, label, streak and start time are always overwritten. The other fields change
     * only when given: a null or empty location id, a null locations JSON, a theme other than
     * "light" or "dark", or a null or blank language keeps the stored value. For example, theme
     * "system" keeps the last resolved theme.
     */
    fun saveSnapshot(
      context: Context,
      connected: Boolean,
      locationId: String?,
      locationLabel: String?,
      streakDays: Int,
      sessionStartedAt: Long,
      widgetLocationsJson: String?,
      theme: String?,
      language: String? = null
    ) {
      val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      val edit = prefs
        .edit()
        .putBoolean(KEY_CONNECTED, connected)
        .putString(KEY_LOCATION, locationLabel ?: "")
        .putInt(KEY_STREAK, streakDays)
        .putLong(
          KEY_SESSION_STARTED_AT,
          if (connected) sessionStartedAt else 0L
        )
      if (!locationId.isNullOrEmpty()) {
        edit.putString(KEY_LOCATION_ID, locationId)
      }
      if (widgetLocationsJson != null) {
        edit.putString(KEY_WIDGET_LOCATIONS_JSON, widgetLocationsJson)
      }
      if (theme == "light" || theme == "dark") {
        edit.putString(KEY_THEME_RESOLVED, theme)
      }
      if (!language.isNullOrBlank()) {
        edit.putString(KEY_LANGUAGE, language)
      }
      // apply writes to disk asynchronously, but the in-memory prefs already hold the new values,
      // so updateAllWidgets below renders them.
      edit.apply()
      updateAllWidgets(context)
    }

    /**
     * Publishes the widget picker preview once on API 35+. The flag is only
     * stored after the launcher accepted the preview, so a failure is retried
     * on a later call.
     */
    fun publishPickerPreview(context: Context) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return
      val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      if (prefs.getBoolean("picker_preview_ln_network_published", false)) return
      val mgr = AppWidgetManager.getInstance(context)
      val provider = android.content.ComponentName(context, RalriDorWidgetProvider::class.java)
      // The preview is the small layout exactly as inflated, with none of the state setters
      // applied.
      val rv = RemoteViews(context.packageName, R.layout.ralridor_widget)
      val ok = mgr.setWidgetPreview(provider, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN, rv)
      if (ok) {
        prefs.edit().putBoolean("picker_preview_ln_network_published", true).apply()
      }
    }

    @JvmStatic
    fun refreshAll(context: Context) {
      // Unlike resetToActualState, this changes no stored values. An exception from
      // updateAllWidgets is not caught here and reaches the caller.
      updateAllWidgets(context)
      try {
        android.service.quicksettings.TileService.requestListeningState(
          context,
          android.content.ComponentName(context, RalriDorTileService::class.java)
        )
      } catch (_: Throwable) {
        // Tiles may be unsupported or not added on this launcher.
      }
    }

    @JvmStatic
    fun localizedContext(context: Context): Context =
      try {
        // Reads the language saved by saveSnapshot. When there is none, strings come from the
        // device locale.
        val lang = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
          .getString(KEY_LANGUAGE, null)
        if (lang.isNullOrBlank()) context
        else {
          val config = Configuration(context.resources.configuration)
          // forLanguageTag takes a language tag such as "de" or "pt-BR". The copied configuration
          // keeps every other device setting.
          config.setLocale(Locale.forLanguageTag(lang))
          context.createConfigurationContext(config)
        }
      } catch (_: Exception) {
        // Any failure falls back to the unlocalized context, so labels still render in the device
        // language.
        context
      }

    @JvmStatic
    fun statusLabel(strings: Context, state: VpnUiState): String =
      when (state) {
        VpnUiState.CONNECTED -> strings.getString(R.string.widget_status_connected)
        VpnUiState.CONNECTING -> strings.getString(R.string.widget_status_connecting)
        VpnUiState.DISCONNECTED -> strings.getString(R.string.widget_status_disconnected)
      }

    /**
     * The label names what a tap will do: disconnect while connected, connect otherwise.
     */
    private fun powerActionLabel(strings: Context, connected: Boolean): String =
      strings.getString(
        if (connected) R.string.shortcut_disconnect_long else R.string.shortcut_connect_long
      )

    /**
     * A missing key counts as "light", so only an explicitly saved "dark" gives the dark styling.
     */
    private fun isDarkWidgetTheme(prefs: SharedPreferences): Boolean =
      prefs.getString(KEY_THEME_RESOLVED, "light") == "dark"

    private fun isMediumWidget(manager: AppWidgetManager, appWidgetId: Int): Boolean {
      val options = manager.getAppWidgetOptions(appWidgetId)
      // With no width option, the widget counts as 110 dp wide. Example: 180 dp stays small, and
      // 200 dp or more is medium.
      val minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110)
      return minWidth >= 200
    }

    /** Minimum height needed before the shield icon is shown. */
    private const val MIN_HEIGHT_FOR_SHIELD_DP = 150

    private fun buildRemoteViews(
      context: Context,
      manager: AppWidgetManager,
      appWidgetId: Int
    ): RemoteViews {
      // On API 31+ one size-mapped RemoteViews carries all three layouts, and the host shows the
      // entry that fits the current size. All three are built on every update.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        return RemoteViews(
          mapOf(
            SizeF(110f, 110f) to buildSmallRemoteViews(context, showShield = false),
            SizeF(110f, 150f) to buildSmallRemoteViews(context, showShield = true),
            SizeF(200f, 110f) to buildMediumRemoteViews(context)
          )
        )
      }
      // Width is tested before height, so a wide widget is medium at any height. Example: 250x200
      // dp gives medium, 120x160 gives small with the shield, and 120x120 gives small without it.
      if (isMediumWidget(manager, appWidgetId)) return buildMediumRemoteViews(context)
      val options = manager.getAppWidgetOptions(appWidgetId)
      val minHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110)
      val showShield = minHeightDp >= MIN_HEIGHT_FOR_SHIELD_DP
      return buildSmallRemoteViews(context, showShield)
    }

    /**
     * @param showShield  When true (taller widgets) the shield icon is shown.
     */
    private fun buildSmallRemoteViews(context: Context, showShield: Boolean = false): RemoteViews {
      val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      val strings = localizedContext(context)
      val state = currentVpnUiState()
      val actuallyConnected = state == VpnUiState.CONNECTED
      // Connected always uses the dark styling. The saved theme only applies while connecting or
      // disconnected.
      val darkTheme = if (actuallyConnected) true else isDarkWidgetTheme(prefs)
      val location = prefs.getString(KEY_LOCATION, "") ?: ""
      val streak = prefs.getInt(KEY_STREAK, 0)
      // This is 0 unless connected. When connected it is the service's start time, falling back to
      // the snapshot value.
      val sessionStartedAt = resolveSessionStartedAt(context, prefs, actuallyConnected)
      val views = RemoteViews(context.packageName, R.layout.ralridor_widget)
      views.setTextViewText(R.id.widget_status_title, statusLabel(strings, state))
      views.setTextViewText(R.id.widget_hint, strings.getString(R.string.widget_tap_to_connect))
      val locationDisplay = locationWithFlag(strings, prefs, location)
      views.setTextViewText(R.id.widget_status_sub, locationDisplay)
      // The streak chip shows only for a positive count. Zero or less hides it.
      if (streak > 0) {
        views.setViewVisibility(R.id.widget_streak_row, android.view.View.VISIBLE)
        views.setInt(
          R.id.widget_streak_row,
          "setBackgroundResource",
          if (darkTheme) R.drawable.ralridor_widget_chip_streak_dark
          else R.drawable.ralridor_widget_chip_streak,
        )
        views.setTextViewText(R.id.widget_streak, strings.getString(R.string.widget_streak_days, streak))
      } else {
        views.setViewVisibility(R.id.widget_streak_row, android.view.View.GONE)
      }
      // The timer needs both a connection and a known start. A start time of 0 hides it even while
      // connected.
      val showTimer = actuallyConnected && sessionStartedAt > 0L
      views.setViewVisibility(R.id.widget_timer, if (showTimer) android.view.View.VISIBLE else android.view.View.GONE)
      // The tap hint is hidden while connected and shown while connecting or disconnected.
      views.setViewVisibility(
        R.id.widget_hint,
        if (actuallyConnected) android.view.View.GONE else android.view.View.VISIBLE
      )
      if (showTimer) {
        views.setChronometer(R.id.widget_timer, chronometerBase(sessionStartedAt), null, true)
      } else {
        // The hidden chronometer is also stopped, so it does not keep ticking in the background.
        views.setBoolean(R.id.widget_timer, "setStarted", false)
      }
      views.setInt(
        R.id.widget_root,
        "setBackgroundResource",
        if (darkTheme) R.drawable.ralridor_widget_bg_medium_on else R.drawable.ralridor_widget_bg_off,
      )
      views.setTextColor(
        R.id.widget_brand,
        context.getColor(
          if (darkTheme) R.color.widget_connected_ink else R.color.widget_ink_dim,
        ),
      )
      views.setTextColor(
        R.id.widget_status_title,
        context.getColor(
          if (darkTheme) R.color.widget_connected_ink else R.color.widget_ink,
        ),
      )
      views.setTextColor(
        R.id.widget_status_sub,
        context.getColor(
          if (darkTheme) R.color.widget_connected_ink_muted else R.color.widget_ink_dim,
        ),
      )
      views.setTextColor(
        R.id.widget_timer,
        context.getColor(
          if (darkTheme) R.color.widget_connected_ink_muted else R.color.widget_ink_dim,
        ),
      )
      views.setTextColor(
        R.id.widget_hint,
        context.getColor(
          if (darkTheme) R.color.widget_connected_ink_muted else R.color.widget_ink_dim,
        ),
      )
      views.setTextColor(
        R.id.widget_streak,
        context.getColor(
          if (darkTheme) R.color.widget_connected_ink else R.color.widget_warn,
        ),
      )
      views.setViewVisibility(
        R.id.widget_shield,
        if (showShield) android.view.View.VISIBLE else android.view.View.GONE
      )
      if (darkTheme) {
        views.setInt(R.id.widget_shield, "setColorFilter", context.getColor(R.color.widget_connected_ink))
      } else {
        views.setInt(R.id.widget_shield, "setColorFilter", context.getColor(R.color.widget_ink_soft))
      }
      val connectIntent: PendingIntent
      // Connected taps send the disconnect link, and other taps send the connect link with the
      // stored location. Request codes 10 and 11 differ from the medium layout's 20 to 22, so each
      // PendingIntent stays distinct.
      if (actuallyConnected) {
        val disconnectUri = "locknetvpn://disconnect".toUri()
        connectIntent = activityPending(context, disconnectUri, 10)
      } else {
        connectIntent = activityPending(context, buildConnectUri(context), 11)
      }
      // The spoken description joins status, location and tap action with ". ", so the whole tile
      // reads as a single sentence.
      views.setContentDescription(
        R.id.widget_root,
        listOf(
          statusLabel(strings, state),
          locationDisplay,
          powerActionLabel(strings, actuallyConnected),
        ).joinToString(". "),
      )
      // The whole small widget is one tap target.
      views.setOnClickPendingIntent(R.id.widget_root, connectIntent)
      return views
    }

    private fun buildMediumRemoteViews(context: Context): RemoteViews {
      val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      val strings = localizedContext(context)
      val state = currentVpnUiState()
      val actuallyConnected = state == VpnUiState.CONNECTED
      // Uses the same dark-when-connected rule as the small layout, so both sizes match at any
      // state.
      val darkTheme = if (actuallyConnected) true else isDarkWidgetTheme(prefs)
      val location = prefs.getString(KEY_LOCATION, "") ?: ""
      val streak = prefs.getInt(KEY_STREAK, 0)
      val sessionStartedAt = resolveSessionStartedAt(context, prefs, actuallyConnected)
      val views = RemoteViews(context.packageName, R.layout.ralridor_widget_medium)
      views.setTextViewText(R.id.widget_status_title, statusLabel(strings, state))
      views.setTextViewText(R.id.widget_status_sub, locationWithFlag(strings, prefs, location))
      views.setInt(
        R.id.widget_root,
        "setBackgroundResource",
        if (darkTheme) R.drawable.ralridor_widget_bg_medium_on else R.drawable.ralridor_widget_bg_off,
      )
      views.setTextColor(
        R.id.widget_status_title,
        context.getColor(
          if (darkTheme) R.color.widget_connected_ink else R.color.widget_ink,
        ),
      )
      views.setTextColor(
        R.id.widget_brand,
        context.getColor(
          if (darkTheme) R.color.widget_connected_ink else R.color.widget_ink,
        ),
      )
      views.setTextColor(
        R.id.widget_status_sub,
        context.getColor(
          if (darkTheme) R.color.widget_connected_ink_muted else R.color.widget_ink_soft,
        ),
      )
      // Streak chip.
      if (streak > 0) {
        views.setViewVisibility(R.id.widget_streak_row, android.view.View.VISIBLE)
        views.setInt(
          R.id.widget_streak_row, "setBackgroundResource",
          if (darkTheme) R.drawable.ralridor_widget_chip_streak_dark
          else R.drawable.ralridor_widget_chip_streak
        )
        views.setTextViewText(R.id.widget_streak, strings.getString(R.string.widget_streak_days, streak))
        views.setTextColor(
          R.id.widget_streak,
          context.getColor(
            if (darkTheme) R.color.widget_connected_ink else R.color.widget_warn,
          ),
        )
      } else {
        views.setViewVisibility(R.id.widget_streak_row, android.view.View.GONE)
      }
      // The same timer rule as the small layout applies: a connection and a positive start time
      // are both needed.
      if (actuallyConnected && sessionStartedAt > 0L) {
        views.setViewVisibility(R.id.widget_timer, android.view.View.VISIBLE)
        views.setChronometer(R.id.widget_timer, chronometerBase(sessionStartedAt), null, true)
        views.setTextColor(
          R.id.widget_timer,
          context.getColor(
            if (darkTheme) R.color.widget_connected_ink_muted else R.color.widget_ink_soft,
          ),
        )
      } else {
        views.setBoolean(R.id.widget_timer, "setStarted", false)
        views.setViewVisibility(R.id.widget_timer, android.view.View.GONE)
      }
      // Power button: background and icon color follow the state.
      views.setInt(
        R.id.widget_power_btn, "setBackgroundResource",
        if (actuallyConnected) R.drawable.ralridor_widget_power_on else R.drawable.ralridor_widget_power_off
      )
      // The icon is white whenever connected. Otherwise its tint follows the saved theme.
      views.setInt(
        R.id.widget_power_icon, "setColorFilter",
        context.getColor(
          if (actuallyConnected) {
            R.color.white
          } else if (darkTheme) {
            R.color.widget_connected_ink_muted
          } else {
            R.color.widget_ink_soft
          },
        ),
      )
      val connectIntent: PendingIntent
      if (actuallyConnected) {
        val disconnectUri = "locknetvpn://disconnect".toUri()
        connectIntent = activityPending(context, disconnectUri, 20)
      } else {
        connectIntent = activityPending(context, buildConnectUri(context), 21)
      }
      views.setContentDescription(
        R.id.widget_power_btn,
        powerActionLabel(strings, actuallyConnected),
      )
      // The medium layout has two tap targets. The power button connects or disconnects, while the
      // root below opens the home link with its own request code, 22.
      views.setOnClickPendingIntent(R.id.widget_power_btn, connectIntent)
      // Root: opens the app (home).
      views.setOnClickPendingIntent(
        R.id.widget_root,
        activityPending(context, "locknetvpn://home".toUri(), 22)
      )
      return views
    }

    /**
     * Opens MainActivity in a new task with the given link as ACTION_VIEW data. FLAG_IMMUTABLE
     * stops the widget host from filling in or altering the intent.
     */
    private fun activityPending(context: Context, uri: Uri, requestCode: Int): PendingIntent {
      val intent = Intent(context, MainActivity::class.java)
        .setAction(Intent.ACTION_VIEW).setData(uri)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      return PendingIntent.getActivity(
        context,
        requestCode,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
      )
    }

    /**
     * An empty or missing id gives the bare widget-connect link. Otherwise the id is
     * percent-encoded into the query, so an id "a b" becomes location=a%20b.
     */
    fun buildConnectUri(context: Context): Uri {
      val locationId = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .getString(KEY_LOCATION_ID, null)
      return if (locationId.isNullOrEmpty()) {
        "locknetvpn://widget-connect".toUri()
      } else {
        // Encode the location id for the query string.
        "locknetvpn://widget-connect?location=${Uri.encode(locationId)}".toUri()
      }
    }

    private fun broadcastPending(context: Context, action: String, requestCode: Int): PendingIntent {
      val intent = Intent(context, RalriDorWidgetProvider::class.java).setAction(action)
      return PendingIntent.getBroadcast(
        context,
        requestCode,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
      )
    }

    /**
     * Starts MainActivity directly from the receiver context. NEW_TASK is required because a
     * receiver context has no activity task of its own.
     */
    private fun openDeepLink(context: Context, uri: Uri) {
      context.startActivity(
        Intent(context, MainActivity::class.java)
          .setAction(Intent.ACTION_VIEW).setData(uri)
          .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      )
    }

    /**
     * A missing id gives the globe, and "auto" gives an empty string. An id not found in the JSON,
     * or JSON that fails to parse, also gives the globe.
     */
    private fun flagEmojiForLocation(prefs: SharedPreferences): String {
      val locationId = prefs.getString(KEY_LOCATION_ID, null) ?: return "🌐"
      if (locationId == "auto") return ""
      val json = prefs.getString(KEY_WIDGET_LOCATIONS_JSON, "[]") ?: "[]"
      return try {
        val arr = JSONArray(json)
        for (i in 0 until arr.length()) {
          val item = arr.getJSONObject(i)
          if (item.optString("id") == locationId) {
            // optString returns "" for a missing countryCode, which countryCodeToFlag turns into
            // the globe.
            return countryCodeToFlag(item.optString("countryCode"))
          }
        }
        "🌐"
      } catch (_: Exception) {
        "🌐"
      }
    }

    private fun countryCodeToFlag(code: String?): String {
      // Anything other than exactly two characters gives the globe.
      if (code.isNullOrBlank() || code.length != 2) return "🌐"
      val upper = code.uppercase()
      // Each letter's offset from 'A' is added to the first Unicode regional indicator letter. For
      // example, 'U' has offset 20, which gives 0x1F1FA.
      val first = Character.codePointAt(upper, 0) - 'A'.code + 0x1F1E6
      val second = Character.codePointAt(upper, 1) - 'A'.code + 0x1F1E6
      return String(Character.toChars(first)) + String(Character.toChars(second))
    }

    private fun locationWithFlag(context: Context, prefs: SharedPreferences, location: String): String {
      // An empty label shows the localized auto text with no flag, whatever location id is stored.
      if (location.isEmpty()) return context.getString(R.string.widget_location_auto)
      val flag = flagEmojiForLocation(prefs)
      // A blank flag, which "auto" produces, leaves the label alone. Any other result is prefixed
      // with a space.
      return if (flag.isBlank()) location else "$flag $location"
    }

    private fun resolveSessionStartedAt(
      context: Context,
      prefs: SharedPreferences,
      actuallyConnected: Boolean,
    ): Long {
      if (!actuallyConnected) return 0L
      // The service's own value is preferred, and the widget snapshot is used only when the
      // service reports 0.
      return vpnSessionStartedAt(context).takeIf { it > 0L }
        ?: prefs.getLong(KEY_SESSION_STARTED_AT, 0L)
    }

    /** Approximate SystemClock base for Chronometer from a Unix epoch start time. */
    private fun chronometerBase(sessionStartedAt: Long): Long {
      // sessionStartedAt is in epoch seconds. Example: a start 90 s ago with elapsedRealtime at
      // 500000 ms gives a base of 410000, so the chronometer shows 01:30.
      val nowEpochSec = System.currentTimeMillis() / 1000L
      // A start time in the future is clamped to 0 elapsed, so the timer shows 00:00 instead of
      // counting down.
      val elapsedSec = (nowEpochSec - sessionStartedAt).coerceAtLeast(0L)
      return SystemClock.elapsedRealtime() - elapsedSec * 1000L
    }

    private fun updateAllWidgets(context: Context) {
      val manager = AppWidgetManager.getInstance(context)
      val component = android.content.ComponentName(context, RalriDorWidgetProvider::class.java)
      val ids = manager.getAppWidgetIds(component)
      // With no placed widgets, nothing is built at all.
      if (ids.isEmpty()) return
      for (id in ids) {
        manager.updateAppWidget(id, buildRemoteViews(context, manager, id))
      }
    }

    @JvmStatic
    fun vpnSessionStartedAt(context: Context): Long =
      try {
        // If SecurePrefs throws, the same key is read from the plain "ralridor_vpn" prefs file.
        SecurePrefs.get(context).getLong("session_started_at", 0L)
      } catch (_: Exception) {
        // Both sources use the same key with a default of 0, which resolveSessionStartedAt treats
        // as unknown.
        context.getSharedPreferences("ralridor_vpn", Context.MODE_PRIVATE).getLong("session_started_at", 0L)
      }
  }
}
