package com.ralridor.vpn

import android.os.Looper
import com.facebook.react.bridge.Promise
import org.robolectric.Shadows.shadowOf

/** Plays the JS side of one bridge call: records how the promise was settled. */
class RecordingPromise : Promise {
  @Volatile var settled = false
  @Volatile var value: Any? = null
  @Volatile var code: String? = null
  @Volatile var message: String? = null
  @Volatile var settleCount = 0

  @Synchronized private fun settle(value: Any?, code: String?, message: String?) {
    settleCount++
    if (settled) return
    this.value = value
    this.code = code
    this.message = message
    settled = true
  }

  override fun resolve(value: Any?) = settle(value, null, null)
  override fun reject(message: String) = settle(null, "EUNSPECIFIED", message)
  override fun reject(code: String, message: String?) = settle(null, code, message)
  override fun reject(code: String, throwable: Throwable?) = settle(null, code, throwable?.message)
  override fun reject(code: String, message: String?, throwable: Throwable?) = settle(null, code, message)

  /** Runs the main looper until the promise is settled or the wait runs out. */
  fun await(timeoutMs: Long = 10_000): RecordingPromise {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!settled && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle()
      if (!settled) Thread.sleep(10)
    }
    return this
  }
}
