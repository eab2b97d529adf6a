package com.ralridor.vpn

import android.app.Application
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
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
      )
    )
    NotificationChannels.ensureCreated(this)
    // KEEP leaves an already scheduled sync as it is.
    WorkManager.getInstance(this).enqueueUniquePeriodicWork(
      SubscriptionSyncWorker.WORK_NAME,
      ExistingPeriodicWorkPolicy.KEEP,
      PeriodicWorkRequest.Builder(SubscriptionSyncWorker::class.java, 6, TimeUnit.HOURS).build()
    )
  }
}
