// Stand-in for an obfuscated listener class that holds its navigation view (b).
package io.sentry.android.core

class s0_2(@JvmField val b: Any?) : X2.n_2
