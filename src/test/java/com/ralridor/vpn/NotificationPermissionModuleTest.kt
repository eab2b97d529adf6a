/*
 * Calls NotificationPermissionModule.requestPermission through the app's React host and checks how
 * the promise settles, both when no dialog is shown and when one is. Dialog results are fed in
 * through MainActivity.onRequestPermissionsResult, using the request code the activity's shadow
 * recorded.
 */
package com.ralridor.vpn

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class NotificationPermissionModuleTest {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val module = app.reactHost.getNativeModule("NotificationPermissionModule") as NotificationPermissionModule

  /**
   * Does not await, so every check reads a value that was set during the call or during the result
   * delivery before it.
   */
  private fun request() = RecordingPromise().also { module.requestPermission(it) }

  @Test
  fun answersWithoutADialogWhenNoneIsNeededOrPossible() {
    // With no activity built and the permission not granted, it answers false at once; once the
    // permission is granted, it answers true.
    assertEquals(false, request().value)
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    assertEquals(true, request().value)
    val sdk = Build.VERSION.SDK_INT
    // On SDK 32, where POST_NOTIFICATIONS is not a runtime permission, it answers true even when
    // the permission is denied; the finally block puts back the real SDK level for later tests.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
    try {
      shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
      assertEquals(true, request().value)
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }
  }

  @Test
  fun theDialogsAnswerSettlesThePromise() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
    val granted = request()
    val code = shadowOf(activity).lastRequestedPermission.requestCode
    // Another request's result is passed on and leaves this one waiting.
    activity.onRequestPermissionsResult(code + 1, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    assertFalse(granted.settled)
    activity.onRequestPermissionsResult(code, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    // A grant under the matching code settles true, and a denial settles false.
    assertEquals(true, granted.value)

    val denied = request()
    activity.onRequestPermissionsResult(code, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    assertEquals(false, denied.value)

    // A request made while another waits answers the waiting one false.
    Robolectric.buildActivity(MainActivity::class.java).setup()
    // Builds a second activity before the next pair of requests.
    val waiting = request()
    request()
    assertEquals(false, waiting.value)
  }
}
