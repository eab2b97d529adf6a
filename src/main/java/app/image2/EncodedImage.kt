/*
 * Wraps a buffer reference for an encoded image together with metadata that is parsed lazily:
 * format, width, height, color space, rotation angle and EXIF orientation. parseHeaders reads the
 * buffer through fresh streams from getInputStream: first to detect the format, then to read
 * dimensions with BitmapUtil or WebpUtil, and, for two particular formats, to read orientation.
 * The -1 defaults mean "not known yet". ensureDimensions runs parseHeaders while width or height
 * is still negative, and copyMetaDataFrom relies on it so that cloneEncoded can carry parsed
 * metadata onto a new instance built from the same reference. close hands the held reference to
 * h1.b_2.B.
 */
package app.image2

import N1.s_2
import android.graphics.ColorSpace
import com.facebook.imageutils.BitmapUtil
import com.facebook.imageutils.HeifExifUtil
import com.facebook.imageutils.ImageMetaData
import com.facebook.imageutils.JfifUtil
import com.facebook.imageutils.WebpUtil
import java.io.Closeable
import java.io.IOException
import java.io.InputStream

/**
 * The constructor throws IllegalArgumentException unless h1.b_2.k0 accepts the argument. The
 * stored field is the result of d_4() on the argument, not the argument itself, so callers still
 * handle their own reference, as cloneEncoded does.
 */
class EncodedImage(bufferReference: h1.b_2<s_2>) : Closeable {
    @JvmField
    val reference: h1.b_2<s_2>?

    @JvmField
    var sourceDescriptor: F1.a_2? = null

    @JvmField
    var colorSpace: ColorSpace? = null

    @JvmField
    var mimeType: String? = null

    /**
     * Stays at B1.c_2.c until parseHeaders replaces it with the detected format.
     */
    @JvmField
    var imageFormat: B1.c_2 = B1.c_2.c

    /**
     * The value -1 means the angle has not been resolved. parseHeaders only computes an angle
     * while it is still -1, so an angle that was already set survives re-parsing.
     */
    @JvmField
    var rotationAngle: Int = -1
    @JvmField
    var exifOrientation: Int = 0
    @JvmField
    var width: Int = -1
    @JvmField
    var height: Int = -1
    /**
     * Copied as-is by copyMetaDataFrom; no code here changes it from 1.
     */
    @JvmField
    var sampleSize: Int = 1
    /**
     * Used by getSize only when reference is null, and copyMetaDataFrom fills it from the source's
     * getSize().
     */
    @JvmField
    var streamSize: Int = -1

    init {
        if (!h1.b_2.k0(bufferReference)) {
            throw IllegalArgumentException()
        }
        this.reference = bufferReference.d_4()
    }

    /**
     * Returns L().B() of the held reference when there is one, otherwise the stored streamSize,
     * which is -1 unless it has been set.
     */
    fun getSize(): Int {
        return if (reference != null) {
            reference.L()
            reference.L().B()
        } else streamSize
    }

    /**
     * Returns an empty string when h1.b_2.o yields no reference. Otherwise it reads at most 10
     * bytes and returns two uppercase hex digits per byte, so a 4-byte buffer gives 8 characters.
     * A byte of -1 prints as FF because %X treats a Byte as unsigned.
     */
    fun getFirstBytesAsHexString(): String {
        val bytesRef = h1.b_2.o(reference) ?: return ""
        val size: Int = Math.min(getSize(), 10)
        val bytes = ByteArray(size)
        try {
            bytesRef.L().o(0, bytes, 0, size)
        } finally {
            // Closes the obtained reference in finally, so it is released even if the copy throws.
            bytesRef.close()
        }
        return StringBuilder(size * 2).apply {
            for (i in 0 until size) {
                append(String.format("%02X", bytes[i]))
            }
        }.toString()
    }

    fun parseHeaders() {
        // The !! throws NullPointerException when no stream can be obtained.
        val formatStream: InputStream = getInputStream()!!
        val imageFormat = try {
            W5.b_2.r(formatStream)
        } catch (e: IOException) {
            d1.j_2.h(e)
        }
        this.imageFormat = imageFormat
        var dimensions: Any? = null
        // The five B1.b_2 values listed here get their size from WebpUtil. Every other format goes
        // through BitmapUtil, which also supplies the color space.
        if (imageFormat != B1.b_2.f && imageFormat != B1.b_2.g && imageFormat != B1.b_2.h &&
            imageFormat != B1.b_2.i && imageFormat != B1.b_2.j
        ) {
            var ins: InputStream? = null
            val metaData: ImageMetaData = try {
                ins = getInputStream()
                val data = BitmapUtil.decodeDimensionsAndColorSpace(ins)
                this.colorSpace = data.colorSpace
                val bounds = data.dimensions
                // width and height are only overwritten when dimensions were found; otherwise they
                // keep their previous values, possibly -1.
                if (bounds != null) {
                    this.width = bounds.a
                    this.height = bounds.b
                }
                data
            } finally {
                if (ins != null) {
                    try {
                        // A failure while closing is ignored so that it cannot hide the parsed
                        // result.
                        ins.close()
                    } catch (e: IOException) {
                    }
                }
            }
            dimensions = metaData.dimensions
        } else {
            val inputStream: InputStream? = getInputStream()
            if (inputStream != null) {
                val size = WebpUtil.getSize(inputStream)
                dimensions = size
                if (size != null) {
                    this.width = size.a
                    this.height = size.b
                }
            }
        }
        // For B1.b_2.a, orientation is only read when dimensions were found. A missing size
        // therefore leaves rotationAngle at -1, and hasMetaData stays false.
        if (imageFormat == B1.b_2.a /*jpeg*/ && this.rotationAngle == -1) {
            if (dimensions != null) {
                this.exifOrientation =
                    JfifUtil.getOrientation(getInputStream())
                this.rotationAngle =
                    JfifUtil.getAutoRotateAngleFromOrientation(this.exifOrientation)
            }
        } else if (imageFormat == B1.b_2.k /*heif*/ && this.rotationAngle == -1) {
            // B1.b_2.k reads orientation through HeifExifUtil but converts it with the same
            // JfifUtil mapping. Unlike the previous branch, it does not require dimensions.
            this.exifOrientation =
                HeifExifUtil.getOrientation(getInputStream())
            this.rotationAngle =
                JfifUtil.getAutoRotateAngleFromOrientation(this.exifOrientation)
        } else if (this.rotationAngle == -1) {
            // Formats without an orientation reader default to an angle of 0, so hasMetaData can
            // become true for them.
            this.rotationAngle = 0
        }
    }

    fun getInputStream(): InputStream? {
        val bufferRef: h1.b_2<s_2> = h1.b_2.o(this.reference) ?: return null

        return try {
            // Each call returns a new g1.f_2 over L() of a reference obtained from h1.b_2.o. That
            // reference is closed in finally, once the stream has been built.
            g1.f_2(bufferRef.L())
        } finally {
            bufferRef.close()
        }
    }

    fun ensureDimensions() {
        // Parses when either side is negative. For example, width 100 with height -1 still
        // triggers parseHeaders; width 0 does not.
        if (0 > this.width || 0 > this.height) {
            this.parseHeaders();
        }
    }

    /**
     * Each read from the source is preceded by ensureDimensions, so the source parses its headers
     * first if its width or height is unknown. streamSize takes the source's getSize(), so it
     * reflects the source's buffer size rather than the source's own streamSize field.
     */
    fun copyMetaDataFrom(encodedImage: EncodedImage) {
        encodedImage.ensureDimensions()
        this.imageFormat = encodedImage.imageFormat
        encodedImage.ensureDimensions()
        this.width = encodedImage.width
        encodedImage.ensureDimensions()
        this.height = encodedImage.height
        encodedImage.ensureDimensions()
        this.rotationAngle = encodedImage.rotationAngle
        encodedImage.ensureDimensions()
        this.exifOrientation = encodedImage.exifOrientation
        this.sampleSize = encodedImage.sampleSize
        this.streamSize = encodedImage.getSize()
        this.sourceDescriptor = encodedImage.sourceDescriptor
        encodedImage.ensureDimensions()
        this.colorSpace = encodedImage.colorSpace
    }

    /**
     * Synchronized, so the validity check on the reference is serialized with other synchronized
     * calls on this instance.
     */
    @Synchronized
    fun isValid(): Boolean {
        return h1.b_2.k0(reference);
    }

    override fun close() {
        h1.b_2.B(this.reference)
    }

    companion object {
        @JvmStatic
        fun isValidInstance(image: EncodedImage?) : Boolean {
            return image != null && image.isValid();
        }
        @JvmStatic
        fun cloneEncoded(image: EncodedImage?) : EncodedImage? {
            if (image == null) return null;
            var clone: EncodedImage? = null;
            val bufferRef = h1.b_2.o(image.reference);
            if (bufferRef != null) {
                try {
                    clone = EncodedImage(bufferRef);
                } finally {
                    h1.b_2.B(bufferRef);
                }
            }
            clone?.copyMetaDataFrom(image);
            return clone;
        }
        @JvmStatic
        fun closeSafely(image: EncodedImage?) {
            // A null image is a no-op.
            image?.close();
        }
        @JvmStatic
        fun hasMetaData(image: EncodedImage): Boolean {
            // True only when all three values are non-negative. A width of 0 counts as known,
            // while any -1 sentinel makes it false.
            return image.rotationAngle >= 0 && image.width >= 0 && image.height >= 0;
        }
    }
}
