/*
 * Checks migration from the plain "ralridor_vpn" preferences into SecurePrefs. A value is copied
 * only when the secure store lacks its key, and the plain entry is removed either way. Both the
 * string and the long variants are covered.
 */
package com.ralridor.vpn

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecurePrefsTest {
  private val app = RuntimeEnvironment.getApplication()
  private val plain = app.getSharedPreferences("ralridor_vpn", Context.MODE_PRIVATE)

  @Test
  fun migrationsCopyThroughGetUnlessPresentAndRemoveThePlainEntry() {
    // Plain holds four keys, and the secure store already holds "engine" and "started", so each
    // variant meets one key that is absent and one that is present.
    plain.edit().putString("vless", "plain-uri").putString("engine", "plain-engine")
      .putLong("session_started_at", 0L).putLong("started", 42L).commit()
    SecurePrefs.get(app).edit().putString("engine", "secure-engine").putLong("started", 7L).commit()
    SecurePrefs.migrateFromPlain(app, "ralridor_vpn", "vless")
    SecurePrefs.migrateFromPlain(app, "ralridor_vpn", "engine")
    SecurePrefs.migrateLongFromPlain(app, "ralridor_vpn", "session_started_at")
    SecurePrefs.migrateLongFromPlain(app, "ralridor_vpn", "started")
    val secure = SecurePrefs.get(app)
    // "vless" is copied, "engine" keeps its secure value, a plain 0 is still copied for
    // "session_started_at", "started" keeps 7, and the plain file ends empty.
    assertEquals("plain-uri", secure.getString("vless", null))
    assertEquals("secure-engine", secure.getString("engine", null))
    assertEquals(0L, secure.getLong("session_started_at", -1L))
    assertEquals(7L, secure.getLong("started", -1L))
    assertEquals(emptyMap<String, Any>(), plain.all)
  }
}
