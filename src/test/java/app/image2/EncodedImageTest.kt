/*
 * Checks EncodedImage built from byte arrays through the TestImages helpers: refusing a closed
 * reference, the size and leading bytes as hex, header parsing into format, dimensions, rotation
 * angle and EXIF orientation, lazy dimension parsing, and cloning. Before each test,
 * ShadowBitmapFactory is told to reject invalid data, so bytes that no decoder accepts give no
 * dimensions.
 */
package app.image2

import app.image2.TestImages.bytes
import app.image2.TestImages.encoded
import app.image2.TestImages.jpeg
import app.image2.TestImages.written
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBitmapFactory

@RunWith(RobolectricTestRunner::class)
class EncodedImageTest {
    /**
     * Builds a RIFF container with zeroed size fields, the given chunk name and body, and eight
     * trailing zero bytes.
     */
    private fun riff(chunk: String, vararg body: Int) =
        "RIFF\u0000\u0000\u0000\u0000WEBP$chunk\u0000\u0000\u0000\u0000".toByteArray(Charsets.ISO_8859_1) + bytes(*body) + ByteArray(8)

    // Undecodable bytes give no bounds, as on a device.
    @Before
    fun refuseInvalidImages() = ShadowBitmapFactory.setAllowInvalidImageData(false)

    private fun parsed(bytes: ByteArray) = encoded(bytes).apply { parseHeaders() }

    @Test
    fun aClosedReferenceIsRefused() {
        val reference = h1.b_2(N1.s_2(ByteArray(1)), null)
        reference.close()
        // The constructor requires a reference that is still open.
        assertThrows(IllegalArgumentException::class.java) { EncodedImage(reference) }
    }

    @Test
    fun sizeAndFirstBytes() {
        assertEquals(2, encoded(bytes(0x01, 0xAB)).getSize())
        assertEquals("01AB", encoded(bytes(0x01, 0xAB)).getFirstBytesAsHexString())
        // Only the first ten bytes are rendered, so twelve zero bytes give twenty zero digits.
        assertEquals("00".repeat(10), encoded(ByteArray(12)).getFirstBytesAsHexString())
    }

    @Test
    fun parseHeadersReadsFormatSizeAndOrientation() {
        val cases = listOf(
            written("png", 3, 2) to listOf(B1.b_2.b, 3, 2, 0, 0),
            written("gif", 4, 5) to listOf(B1.b_2.c, 4, 5, 0, 0),
            written("bmp", 6, 7) to listOf(B1.b_2.d, 6, 7, 0, 0),
            jpeg(8, 9, 6) to listOf(B1.b_2.a, 8, 9, 90, 6),
            riff("VP8 ", 0, 0, 0, 0x9D, 0x01, 0x2A, 10, 0, 11, 0) to listOf(B1.b_2.f, 10, 11, 0, 0),
            riff("VP8L", 0x2F, 11, 0x40, 2, 0) to listOf(B1.b_2.g, 12, 10, 0, 0),
            riff("VP8X", 0, 0, 0, 0, 12, 0, 0, 13, 0, 0) to listOf(B1.b_2.h, 13, 14, 0, 0),
            riff("VP8X", 16, 0, 0, 0, 1, 0, 0, 1, 0, 0) to listOf(B1.b_2.i, 2, 2, 0, 0),
            riff("VP8X", 2, 0, 0, 0, 1, 0, 0, 1, 0, 0) to listOf(B1.b_2.j, 2, 2, 0, 0),
            bytes(0, 0, 0, 24) + "ftypheic".toByteArray() + ByteArray(12) to listOf(B1.b_2.k, -1, -1, 0, 0),
            bytes(3, 0, 8, 0) + ByteArray(12) to listOf(B1.b_2.m, -1, -1, 0, 0),
            ByteArray(16) to listOf(B1.c_2.c, -1, -1, 0, 0),
        )
        // Each case pairs input bytes with the expected format, width, height, rotation angle and
        // EXIF orientation; -1 marks dimensions that stay unknown.
        for ((bytes, expected) in cases) {
            val image = parsed(bytes)
            assertEquals(expected, listOf(image.imageFormat, image.width, image.height, image.rotationAngle, image.exifOrientation))
        }
    }

    @Test
    fun anAngleSetBeforeParsingStays() {
        val image = encoded(jpeg(2, 2, 6)).apply { rotationAngle = 180 }
        // An angle that was already set survives parsing, and the EXIF orientation then stays 0.
        image.parseHeaders()
        assertEquals(listOf(180, 0), listOf(image.rotationAngle, image.exifOrientation))
    }

    @Test
    fun ensureDimensionsParsesOnlyWhileUnknown() {
        val image = encoded(written("png", 3, 2))
        image.ensureDimensions()
        assertEquals(3, image.width)
        image.width = 5
        // Once the width is known, a second call does not parse again, so the width set by hand
        // stays.
        image.ensureDimensions()
        assertEquals(5, image.width)
    }

    @Test
    fun cloneSharesTheBytesAndCopiesTheMetadata() {
        val image = encoded(jpeg(4, 3, 3))
        val clone = EncodedImage.cloneEncoded(image)!!
        assertNotSame(image.reference, clone.reference)
        // The clone holds its own reference, but that reference points at the same underlying
        // bytes.
        assertSame(image.reference!!.L(), clone.reference!!.L())
        assertEquals(listOf(B1.b_2.a, 4, 3, 180, 3, image.getSize()),
            listOf(clone.imageFormat, clone.width, clone.height, clone.rotationAngle, clone.exifOrientation, clone.streamSize))
        // Closing the original invalidates only the original. Cloning a closed image then gives
        // null.
        image.close()
        assertFalse(image.isValid())
        assertFalse(EncodedImage.isValidInstance(image))
        assertTrue(clone.isValid())
        assertEquals(null, EncodedImage.cloneEncoded(image))
    }
}
