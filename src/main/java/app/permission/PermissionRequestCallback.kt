/*
 * Turns the result of a single runtime permission request into a granted, denied or blocked status
 * and resolves a React Native promise with it.
 */
package app.permission

import android.content.pm.PackageManager
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.modules.core.PermissionAwareActivity

class PermissionRequestCallback(private val permission: String, private val promise: Promise) : Callback
{
    override fun invoke(vararg args: Any?)
    {
        // Arguments are positional: index 0 holds the grant results and index 1 the requesting
        // activity, and any other shape fails these casts.
        val results = args[0] as IntArray
        val activity = args[1] as PermissionAwareActivity
        // An empty result array gives null, which never counts as granted and falls through to the
        // rationale check.
        val resultCode = if (results.isNotEmpty()) results[0] else null
        val status = when {
            resultCode == PackageManager.PERMISSION_GRANTED -> "granted"
            activity.shouldShowRequestPermissionRationale(permission) -> "denied"
            else -> "blocked"
        }
        promise.resolve(status)
    }
}
