package com.ralridor.vpn

import android.app.Application
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.garvoto.haptic.RNReactNativeHapticFeedbackPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import java.util.concurrent.TimeUnit

class MainApplication : Application(), ReactApplication {
  private lateinit var reactHost: ReactHost

  override fun getReactHost(): ReactHost = reactHost

  override fun onCreate() {
    super.onCreate()
    reactHost = ReactHost(
      this,
      listOf(
        VPNPackage(),
        WidgetBridgePackage(),
        NotificationPermissionPackage(),
        BackgroundSyncPackage(),
        RNReactNativeHapticFeedbackPackage(),
      )
    )
    NotificationChannels.ensureCreated(this)
    // A crash on the main thread ends the process: widgets must not keep showing a tunnel that is
    // gone. The default handler still gets the crash.
    mainLooper.thread.setUncaughtExceptionHandler { thread, error ->
      RalriDorWidgetProvider.markDisconnectedOnCrash(this)
      Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(thread, error)
    }
    // KEEP leaves an already scheduled sync as it is.
    WorkManager.getInstance(this).enqueueUniquePeriodicWork(
      SubscriptionSyncWorker.WORK_NAME,
      ExistingPeriodicWorkPolicy.KEEP,
      PeriodicWorkRequest.Builder(SubscriptionSyncWorker::class.java, 6, TimeUnit.HOURS).build()
    )
  }
}
