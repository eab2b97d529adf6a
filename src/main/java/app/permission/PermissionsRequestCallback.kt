/*
 * Resolves a React Native promise with a map that gives each requested permission a granted,
 * denied or blocked status, matching results to permissions by position.
 */
package app.permission

import android.content.pm.PackageManager
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.PermissionAwareActivity

class PermissionsRequestCallback(
    private val permissions: ArrayList<String>,
    private val promise: Promise,
    private val result: WritableNativeMap
) : Callback
{
    override fun invoke(vararg args: Any?)
    {
        val results = args[0] as IntArray
        val activity = args[1] as PermissionAwareActivity
        
        // A permission with no result at its index gets null and is classified by the rationale
        // check, so it is never reported as granted; for example, three permissions with two
        // results leave the third denied or blocked.
        permissions.forEachIndexed { index, permission ->
            val resultCode = results.getOrNull(index)
            val status = when {
                resultCode == PackageManager.PERMISSION_GRANTED -> "granted"
                activity.shouldShowRequestPermissionRationale(permission) -> "denied"
                else -> "blocked"
            }
            result.putString(permission, status)
        }
        // The map passed in by the caller is filled in place and then handed to the promise.
        promise.resolve(result)
    }
}
