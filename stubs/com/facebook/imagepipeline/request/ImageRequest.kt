// Stand-in for Fresco's ImageRequest: the source and the options that shape the image.
package com.facebook.imagepipeline.request

import android.net.Uri

class ImageRequest(
    val sourceUri: Uri,
    val resizeOptions: Any? = null,
    val rotationOptions: Any? = null,
    val imageDecodeOptions: Any? = null,
    val postprocessor: Postprocessor? = null
)
