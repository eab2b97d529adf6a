/*
 * Shared process-wide splash bookkeeping: the current state, visibility and session id, a queue of
 * promises that wait on the splash, and an implementation chosen by API level.
 */
package app.splash

import android.os.Build
import android.window.SplashScreen
import android.window.SplashScreenView
import com.facebook.react.bridge.Promise
import java.util.concurrent.ConcurrentLinkedQueue

object SplashScreenManager {
    
    var splashState: SplashState? = null
    var visibility: SplashVisibility = SplashVisibility.HIDDEN
    var sessionId: Int = -1
    
    private val pendingPromises = ConcurrentLinkedQueue<Promise>()
    
    private val splashScreenImpl by lazy { 
        // Above API 30 the platform splash implementation is used, and older devices get the
        // compat one; it is created only on first access.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) SplashScreenApi31() 
        else SplashScreenCompat() 
    }
    
    fun resolvePendingPromises() {
        // Drains the queue, resolving each pending promise once
        generateSequence { pendingPromises.poll() }.forEach { it.resolve(true) }
    }
    
    /**
     * Removes the splash view first, then detaches the exit-animation listener from the screen.
     */
    fun dismissSplash(screen: SplashScreen, view: SplashScreenView) {
        view.remove()
        screen.clearOnExitAnimationListener()
    }
}
