/*
 * Tests how permission request results become promise values. A single permission resolves to one
 * string, and several permissions resolve to one map keyed by permission name. Any rejection fails
 * the test. The fake activity reports a rationale only for CAMERA, which is what separates
 * "denied" from "blocked".
 */
package app.permission

import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import org.junit.Assert.*
import org.junit.Test

class PermissionCallbacksTest {
    private val resolved = ArrayList<Any?>()
    private val promise = object : Promise {
        override fun resolve(value: Any?) {
            resolved.add(value)
        }

        // A callback must never reject in these cases.
        override fun reject(message: String?) = fail()
        override fun reject(code: String?, message: String?) = fail()
        override fun reject(code: String?, throwable: Throwable?) = fail()
        override fun reject(code: String?, message: String?, throwable: Throwable?) = fail()
    }

    // Only CAMERA may still show a rationale.
    private val activity = object : PermissionAwareActivity {
        override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener) = Unit
        override fun shouldShowRequestPermissionRationale(permission: String) = permission == "CAMERA"
    }

    @Test
    fun onePermissionIsGrantedDeniedOrBlocked() {
        // Granted gives "granted"; denied with a rationale gives "denied"; denied without one
        // gives "blocked", and so does an empty result array.
        PermissionRequestCallback("CAMERA", promise).invoke(intArrayOf(PERMISSION_GRANTED), activity)
        PermissionRequestCallback("CAMERA", promise).invoke(intArrayOf(PERMISSION_DENIED), activity)
        PermissionRequestCallback("MIC", promise).invoke(intArrayOf(PERMISSION_DENIED), activity)
        PermissionRequestCallback("MIC", promise).invoke(intArrayOf(), activity)
        assertEquals(listOf("granted", "denied", "blocked", "blocked"), resolved)
    }

    @Test
    fun eachPermissionGetsItsOwnResultInOrder() {
        val permissions = arrayListOf("MIC", "CAMERA", "SMS")
        // Results are matched to permissions by index; SMS has no result in the two-element array,
        // so it is reported as blocked.
        PermissionsRequestCallback(permissions, promise, WritableNativeMap())
            .invoke(intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED), activity)
        val result = (resolved.single() as WritableNativeMap).toHashMap()
        assertEquals(mapOf("MIC" to "granted", "CAMERA" to "denied", "SMS" to "blocked"), result)
    }
}
