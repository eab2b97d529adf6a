// Stand-in for Fresco's width and height pair: a is the width, b the height.
package com.facebook.imageutils

class Dimensions(@JvmField val a: Int, @JvmField val b: Int)
