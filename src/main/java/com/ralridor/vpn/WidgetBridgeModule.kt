/*
 * Carries widget state from JavaScript into the "ralridor_widget" preferences and back.
 * updateWidget passes a partial map to applySnapshotPatch. That function settles each field from
 * the patch or from stored values, then writes the full set through
 * RalriDorWidgetProvider.saveSnapshot. getSelectedLocation reads the stored location id and label
 * back to JavaScript.
 */
package com.ralridor.vpn

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Bridges widget snapshot data from React Native into the SharedPreferences
 * snapshot used by the widget.
 */
class WidgetBridgeModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        /**
         * Keeps only id, label and countryCode from each map, and skips null entries. For example,
         * [{id:"a", extra:1}, null] becomes [{"id":"a"}].
         */
        private fun readableArrayToJson(array: ReadableArray): String {
            val json = JSONArray()
            for (i in 0 until array.size()) {
                val item = array.getMap(i) ?: continue
                json.put(
                    JSONObject().apply {
                        if (item.hasKey("id")) put("id", item.getString("id"))
                        if (item.hasKey("label")) put("label", item.getString("label"))
                        if (item.hasKey("countryCode")) put("countryCode", item.getString("countryCode"))
                    },
                )
            }
            return json.toString()
        }

        /** Merge a partial snapshot from JS into [RalriDorWidgetProvider] storage. */
        fun applySnapshotPatch(context: Context, patch: ReadableMap) {
            val prefs = context.getSharedPreferences("ralridor_widget", Context.MODE_PRIVATE)
            // For most fields, a present non-null patch value overrides the stored value, while an
            // absent or null key keeps the stored one. isConnected defaults to false and decides
            // which branch sets sessionStartedAt.
            val isConnected = if (patch.hasKey("isConnected") && !patch.isNull("isConnected")) {
                patch.getBoolean("isConnected")
            } else {
                prefs.getBoolean("is_connected", false)
            }
            val locationId = when {
                patch.hasKey("locationId") && !patch.isNull("locationId") -> patch.getString("locationId")
                else -> prefs.getString("location_id", null)
            }
            // Unlike locationId, an explicit null clears the label to "", and only an absent key
            // keeps the stored label. For example, {locationLabel:null} yields "" even when
            // "Paris" was stored.
            val locationLabel = when {
                patch.hasKey("locationLabel") && !patch.isNull("locationLabel") ->
                    patch.getString("locationLabel") ?: ""
                !patch.hasKey("locationLabel") ->
                    prefs.getString("location_label", "") ?: ""
                else -> ""
            }
            val streakDays = when {
                patch.hasKey("streakDays") && !patch.isNull("streakDays") -> patch.getInt("streakDays")
                else -> prefs.getInt("streak_days", 0)
            }
            val sessionStartedAt = when {
                // While connected, prefer the session start remembered by the native VPN service.
                isConnected -> {
                    // A positive native start always wins. Otherwise a patch value is used, an
                    // absent key keeps the stored value, and an explicit null gives 0. For
                    // example, a native start of 0 with a patch value of 1700000000000.0 yields
                    // 1700000000000. JavaScript numbers arrive as doubles, so getDouble is used
                    // and toLong drops any fraction.
                    val nativeStart = RalriDorWidgetProvider.vpnSessionStartedAt(context)
                    when {
                        nativeStart > 0L -> nativeStart
                        patch.hasKey("sessionStartedAt") && !patch.isNull("sessionStartedAt") ->
                            patch.getDouble("sessionStartedAt").toLong()
                        !patch.hasKey("sessionStartedAt") ->
                            prefs.getLong("session_started_at", 0L)
                        else -> 0L
                    }
                }
                patch.hasKey("sessionStartedAt") && !patch.isNull("sessionStartedAt") ->
                    patch.getDouble("sessionStartedAt").toLong()
                !patch.hasKey("sessionStartedAt") ->
                    prefs.getLong("session_started_at", 0L)
                else -> 0L
            }
            // Unlike the other fields, the locations list is never read back from prefs here. An
            // absent or null key passes null to saveSnapshot.
            val widgetLocationsJson = if (patch.hasKey("widgetLocations") && !patch.isNull("widgetLocations")) {
                readableArrayToJson(patch.getArray("widgetLocations")!!)
            } else {
                null
            }
            val themeResolved = when {
                patch.hasKey("themeResolved") && !patch.isNull("themeResolved") ->
                    patch.getString("themeResolved")
                else -> prefs.getString("theme_resolved", null)
            }
            // Language has no stored fallback. An absent or null key passes null.
            val language = when {
                patch.hasKey("language") && !patch.isNull("language") ->
                    patch.getString("language")
                else -> null
            }
            RalriDorWidgetProvider.saveSnapshot(
                context,
                isConnected,
                locationId,
                locationLabel,
                streakDays,
                sessionStartedAt,
                widgetLocationsJson,
                themeResolved,
                language,
            )
        }
    }

    override fun getName(): String = "WidgetBridgeModule"

    @ReactMethod
    fun getSelectedLocation(promise: Promise) {
        val prefs = reactApplicationContext
            .applicationContext
            .getSharedPreferences("ralridor_widget", Context.MODE_PRIVATE)
        val map = Arguments.createMap()
        map.putString("locationId", prefs.getString("location_id", null))
        map.putString("locationLabel", prefs.getString("location_label", null))
        promise.resolve(map)
    }

    @ReactMethod
    fun updateWidget(patch: ReadableMap) {
        // There is no promise, so JavaScript gets no confirmation or error from this call.
        applySnapshotPatch(reactApplicationContext, patch)
    }
}
