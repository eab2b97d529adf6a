package com.ralridor.vpn

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.splash.SplashActivityCallbacks
import app.splash.SplashScreenManager
import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      val screen = splashScreen
      screen.setOnExitAnimationListener { view -> SplashScreenManager.dismissSplash(screen, view) }
      application.registerActivityLifecycleCallbacks(SplashActivityCallbacks(this, application, screen))
    }
    // Widget work waits until the first frame is queued.
    Handler(Looper.getMainLooper()).post(DispatchRunnable(this, 3))
  }

  companion object {
    /** Start-up work: widgets and tile show the real tunnel state, and the picker preview is published. */
    @JvmStatic
    fun runDeferredTask(activity: MainActivity) {
      RalriDorWidgetProvider.resetToActualState(activity)
      RalriDorWidgetProvider.publishPickerPreview(activity)
    }
  }
}
