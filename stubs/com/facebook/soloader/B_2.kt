// Stand-in for SoLoader's SoSource.
package com.facebook.soloader

abstract class B_2
