/*
 * Lifecycle listener that reacts when the given main activity stops. It then clears the splash
 * screen's exit-animation listener and unregisters itself, so the cleanup runs at most once.
 */
package app.splash

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.window.SplashScreen
import com.ralridor.vpn.MainActivity

class SplashActivityCallbacks(
    private val activity: MainActivity,
    private val application: Application,
    private val splashScreen: SplashScreen
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityStopped(stoppedActivity: Activity) {
        // Stop events from any other activity in the application are ignored.
        if (stoppedActivity != activity) return

        // Any failure while clearing is swallowed so that the unregistration below still runs.
        runCatching { splashScreen.clearOnExitAnimationListener() }
        application.unregisterActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
}
