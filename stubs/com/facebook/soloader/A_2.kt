// Stand-in for SoLoader's link error.
package com.facebook.soloader

class A_2(message: String?) : UnsatisfiedLinkError(message)
