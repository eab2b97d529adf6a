// Stand-in for Fresco's ImageMetaData: the image's dimensions, when known, and colour space.
package com.facebook.imageutils

import android.graphics.ColorSpace

class ImageMetaData(@JvmField val dimensions: Dimensions?, @JvmField val colorSpace: ColorSpace?)
