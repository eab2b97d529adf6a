/*
 * Covers MainActivity's start-up work: a task run after start-up that resets the widget's stored
 * connection state, and the splash hand-off through SplashActivityCallbacks and
 * SplashScreenManager. RecordingSplashScreen implements SplashScreen and counts how often its exit
 * listener is cleared. splashCallbacks reads the Application's private lifecycle callback list by
 * reflection and keeps only the SplashActivityCallbacks entries, so tests can watch them being
 * registered and removed.
 */
package com.ralridor.vpn

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.window.SplashScreen
import android.window.SplashScreenView
import app.splash.SplashActivityCallbacks
import app.splash.SplashScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
  /** Counts how often the exit-animation listener is cleared. */
  private class RecordingSplashScreen : SplashScreen {
    var cleared = 0
    override fun setOnExitAnimationListener(listener: SplashScreen.OnExitAnimationListener) {}
    override fun clearOnExitAnimationListener() { cleared++ }
    override fun setSplashScreenTheme(themeId: Int) {}
  }

  /**
   * mActivityLifecycleCallbacks is a private field of Application, hence the reflection.
   */
  private fun splashCallbacks(app: Application): List<Any> =
    (Application::class.java.getDeclaredField("mActivityLifecycleCallbacks")
      .apply { isAccessible = true }.get(app) as List<*>)
      .filterIsInstance<SplashActivityCallbacks>()

  @Test
  fun deferredTaskResetsWidgetStateAndPublishesPreview() {
    val prefs = RuntimeEnvironment.getApplication()
      .getSharedPreferences(RalriDorWidgetProvider.PREFS, Context.MODE_PRIVATE)
    // Seeds the widget state as connected, with a session start of 1234.
    prefs.edit().putBoolean(RalriDorWidgetProvider.KEY_CONNECTED, true)
      .putLong(RalriDorWidgetProvider.KEY_SESSION_STARTED_AT, 1234L).commit()
    Robolectric.buildActivity(MainActivity::class.java).setup()
    // Idling runs the work MainActivity posted to the main looper.
    shadowOf(Looper.getMainLooper()).idle()
    // After that work, connected is false, the session start is 0, and the picker preview flag is
    // set.
    assertFalse(prefs.getBoolean(RalriDorWidgetProvider.KEY_CONNECTED, true))
    assertEquals(0L, prefs.getLong(RalriDorWidgetProvider.KEY_SESSION_STARTED_AT, -1))
    assertTrue(prefs.getBoolean("picker_preview_ln_network_published", false))
  }

  @Test
  fun splashIsHandedOffAndCleanedUpOnlyForItsOwnActivity() {
    val app = RuntimeEnvironment.getApplication()
    val first = Robolectric.buildActivity(MainActivity::class.java).setup()
    val second = Robolectric.buildActivity(MainActivity::class.java).setup()
    // Each MainActivity registered its own callbacks.
    assertEquals(2, splashCallbacks(app).size)
    val screen = RecordingSplashScreen()
    // A third entry tied to the first activity and the recording screen; the list now holds three.
    app.registerActivityLifecycleCallbacks(SplashActivityCallbacks(first.get(), app, screen))

    // Stopping another activity leaves the first one's callbacks alone.
    second.pause().stop()
    // Only the second activity's own entry is removed, from three down to two, and the recording
    // screen is not cleared.
    assertEquals(0, screen.cleared)
    assertEquals(2, splashCallbacks(app).size)

    first.pause().stop()
    // Stopping the first activity removes both entries tied to it and clears the screen once.
    assertEquals(1, screen.cleared)
    assertTrue(splashCallbacks(app).isEmpty())

    val view = SplashScreenView.Builder(app).build()
    // Dismissing hides the view and clears the listener a second time.
    SplashScreenManager.dismissSplash(screen, view)
    assertEquals(View.GONE, view.visibility)
    assertEquals(2, screen.cleared)
  }
}
