/*
 * Checks that the Activity built here becomes the current activity of the application's React
 * host, and that the host's native modules come up in the listed order. Three modules then answer
 * a read-only promise call with their fresh-install values. The first test also checks that
 * start-up registered the subscription sync work. A second test reads back the four notification
 * channels with their names, importance, badge setting and description.
 */
package com.ralridor.vpn

import android.app.NotificationManager
import android.os.Looper
import androidx.work.WorkManager
import com.facebook.react.bridge.NativeModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start, as the README runs it: MainApplication and MainActivity come up in the host, the
 * packages create their modules, and the JS side makes one read-only call of each module.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  @Test
  fun appStartsAndEveryModuleAnswers() {
    // The cast holds only because the test application is MainApplication.
    val app = RuntimeEnvironment.getApplication() as MainApplication
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val host = app.reactHost
    assertEquals(activity, host.currentReactContext.currentActivity)
    val names = host.nativeModules.map(NativeModule::getName)
    println("modules: $names")
    // The list is matched exactly, so adding or reordering a package changes this expectation.
    assertEquals(
      listOf("VPNModule", "WidgetBridgeModule", "NotificationPermissionModule", "BackgroundSyncModule", "RNHapticFeedback"),
      names
    )

    // await idles the main looper until the promise settles or ten seconds pass, so value is read
    // after the module answers.
    val status = RecordingPromise()
    (host.getNativeModule("VPNModule") as VPNModule).getStatus(status)
    println("VPNModule.getStatus -> ${status.await().value}")
    // With nothing set up, the VPN reports not connected.
    assertEquals(false, (status.value as com.facebook.react.bridge.ReadableMap).getBoolean("isConnected"))

    val location = RecordingPromise()
    (host.getNativeModule("WidgetBridgeModule") as WidgetBridgeModule).getSelectedLocation(location)
    println("WidgetBridgeModule.getSelectedLocation -> ${location.await().value}")
    // No location has been chosen, so locationId is null.
    assertTrue((location.value as com.facebook.react.bridge.ReadableMap).isNull("locationId"))

    val action = RecordingPromise()
    (host.getNativeModule("BackgroundSyncModule") as BackgroundSyncModule).takePendingWidgetAction(action)
    println("BackgroundSyncModule.takePendingWidgetAction -> ${action.await().value}")
    // Settled with a null value means there is no pending action; an unsettled promise would also
    // have a null value, hence both checks.
    assertTrue(action.settled)
    assertNull(action.value)

    // The work registered under WORK_NAME runs SubscriptionSyncWorker.
    val work = WorkManager.getInstance(app).getUniqueWork(SubscriptionSyncWorker.WORK_NAME)
    assertEquals(SubscriptionSyncWorker::class.java, work.workerClass)
  }

  @Test
  fun notificationChannelsAreCreatedWithTheirNamesAndImportance() {
    val app = RuntimeEnvironment.getApplication()
    val manager = app.getSystemService(NotificationManager::class.java)!!
    val expected = mapOf(
      NotificationChannels.TRANSACTIONAL to ("Account and purchases" to NotificationManager.IMPORTANCE_HIGH),
      NotificationChannels.OPERATIONAL to ("Connection status" to NotificationManager.IMPORTANCE_DEFAULT),
      NotificationChannels.BEHAVIORAL to ("Tips and reminders" to NotificationManager.IMPORTANCE_DEFAULT),
      NotificationChannels.MARKETING to ("Offers and news" to NotificationManager.IMPORTANCE_LOW),
    )
    for ((id, nameAndImportance) in expected) {
      val channel = manager.getNotificationChannel(id)
      assertEquals(nameAndImportance.first, channel.name)
      assertEquals(nameAndImportance.second, channel.importance)
      // Every channel except MARKETING shows badges.
      assertEquals(id != NotificationChannels.MARKETING, channel.canShowBadge())
      assertFalse(channel.description.isNullOrEmpty())
    }
  }
}
