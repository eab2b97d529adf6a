/*
 * Gives JavaScript a promise that tells whether the app may post notifications, and asks the user
 * on Android 13+ when needed. requestPermission settles the promise at once on older versions,
 * when permission is already granted, or when there is no current ReactActivity. Otherwise it
 * stores the promise in pendingPromise and asks the activity, with this module as listener.
 * onRequestPermissionsResult later settles that stored promise from the first grant result and
 * clears it.
 */
package com.ralridor.vpn

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.facebook.react.ReactActivity
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.PermissionListener

class NotificationPermissionModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), PermissionListener {

    companion object {
        /**
         * Ties permission results to this module's own request. Results with any other code return
         * false and are left for other listeners.
         */
        private const val REQUEST_CODE = 42019
    }

    /**
     * Holds at most one promise still waiting for an answer. It is set just before the dialog and
     * cleared once the promise is settled.
     */
    private var pendingPromise: Promise? = null

    override fun getName() = "NotificationPermissionModule"

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ): Boolean {
        if (requestCode != REQUEST_CODE) return false
        // A matching result with no stored promise is still reported as handled.
        val p = pendingPromise ?: return true
        pendingPromise = null
        // An empty grantResults array counts as denied.
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        p.resolve(granted)
        return true
    }

    @ReactMethod
    fun requestPermission(promise: Promise) {
        // Before Android 13 (TIRAMISU), posting notifications needs no runtime grant, so the
        // answer is true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            promise.resolve(true)
            return
        }
        if (ContextCompat.checkSelfPermission(
                reactContext,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            promise.resolve(true)
            return
        }
        val activity = reactApplicationContext.currentActivity as? ReactActivity
        // Without a foreground ReactActivity no dialog can be shown, so the answer is false.
        if (activity == null) {
            promise.resolve(false)
            return
        }
        // Stored before asking so the callback can settle it; only one request is held at a time,
        // so one still waiting is answered false rather than left waiting.
        pendingPromise?.resolve(false)
        pendingPromise = promise
        activity.requestPermissions(
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            REQUEST_CODE,
            this,
        )
    }
}
