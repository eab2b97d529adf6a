/*
 * Unchecked exception that carries the related encoded image alongside its message.
 */
package app.image

import app.image2.EncodedImage

class EncodedImageException(message: String?, val encodedImage: EncodedImage) : RuntimeException(message)
