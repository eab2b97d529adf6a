package com.ralridor.vpn

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import org.json.JSONObject

/**
 * Keeps what native code needs while JS is not running: the subscription (read by the access check
 * and SubscriptionSyncWorker) and the action a widget tap queued for JS.
 */
class BackgroundSyncModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  companion object {
    const val PREFS = "ralridor_background_sync"
    const val KEY_SUBSCRIPTION = "subscription_json"
    private const val KEY_WIDGET_ACTION = "pending_widget_action"
    private const val KEY_WIDGET_LOCATION = "pending_widget_location_id"

    /** Access needs a stored subscription whose expiresAt (epoch milliseconds) is still ahead. */
    @JvmStatic
    fun isVpnAccessAllowed(context: Context): Boolean {
      val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .getString(KEY_SUBSCRIPTION, null) ?: return false
      return try {
        JSONObject(raw).getLong("expiresAt") > System.currentTimeMillis()
      } catch (_: Exception) {
        // A malformed subscription gives no access.
        false
      }
    }

    /** A later tap replaces an action that JS has not taken yet. */
    @JvmStatic
    fun queuePendingWidgetAction(context: Context, action: String, locationId: String?) {
      context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .edit()
        .putString(KEY_WIDGET_ACTION, action)
        .putString(KEY_WIDGET_LOCATION, locationId)
        .commit()
    }
  }

  override fun getName(): String = "BackgroundSyncModule"

  /** Stores the subscription JSON; null removes it. */
  @ReactMethod
  fun saveSubscription(json: String?, promise: Promise) {
    reactApplicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
      .edit()
      .putString(KEY_SUBSCRIPTION, json)
      .commit()
    promise.resolve(true)
  }

  /** Hands the queued widget action to JS once, as {action, locationId}; null when none is queued. */
  @ReactMethod
  fun takePendingWidgetAction(promise: Promise) {
    val prefs = reactApplicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    val action = prefs.getString(KEY_WIDGET_ACTION, null)
    if (action == null) {
      promise.resolve(null)
      return
    }
    val result = Arguments.createMap()
    result.putString("action", action)
    result.putString("locationId", prefs.getString(KEY_WIDGET_LOCATION, null))
    prefs.edit().remove(KEY_WIDGET_ACTION).remove(KEY_WIDGET_LOCATION).commit()
    promise.resolve(result)
  }
}
