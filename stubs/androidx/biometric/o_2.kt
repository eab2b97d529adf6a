// Stand-in for androidx.biometric's BiometricFragment: keeps the reason it was cancelled with.
package androidx.biometric

class o_2 {
    @JvmField var cancelReason: Int? = null

    fun h(reason: Int) {
        cancelReason = reason
    }
}
