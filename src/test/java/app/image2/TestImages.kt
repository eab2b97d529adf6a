package app.image2

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Small encoded images built in memory. */
object TestImages {
    fun encoded(bytes: ByteArray) = EncodedImage(h1.b_2(N1.s_2(bytes), null))

    /** An image of the given size written by ImageIO ("png", "jpg", "gif" or "bmp"). */
    fun written(format: String, width: Int, height: Int): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, it) }.toByteArray()

    /** A JPEG with an EXIF segment that gives the orientation. */
    fun jpeg(width: Int, height: Int, orientation: Int): ByteArray {
        val jpeg = written("jpg", width, height)
        val exif = bytes(0xFF, 0xE1, 0, 34) + "Exif\u0000\u0000MM\u0000*".toByteArray(Charsets.ISO_8859_1) +
            bytes(0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, orientation, 0, 0, 0, 0, 0, 0)
        return jpeg.copyOfRange(0, 2) + exif + jpeg.copyOfRange(2, jpeg.size)
    }

    fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }
}
