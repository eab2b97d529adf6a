package app.recovery

import com.facebook.soloader.B_2

/** Tries to repair the library sources after a native library failed to link. */
interface LinkErrorRecovery {
    fun recover(error: UnsatisfiedLinkError, sources: Array<B_2>): Boolean
}
