// Stand-in for the Apple sign-in module: a gives its sign-in configuration, whose f is the nonce.
package com.RNAppleAuthentication

class AppleAuthenticationAndroidModule(@JvmField val configuration: Configuration) {
    class Configuration(@JvmField val f: String)

    companion object {
        @JvmStatic
        fun a(module: AppleAuthenticationAndroidModule) = module.configuration
    }
}
