// Stand-in for Fresco's WebpUtil: reads the canvas size from a WebP header (VP8, VP8L or VP8X).
package com.facebook.imageutils

import java.io.InputStream

object WebpUtil {
    fun getSize(stream: InputStream): Dimensions? {
        val header = ByteArray(30)
        if (stream.readNBytes(header, 0, header.size) < header.size) return null
        fun little(offset: Int, count: Int) = (0 until count).sumOf { (header[offset + it].toInt() and 0xFF) shl (8 * it) }
        return when (String(header, 12, 4, Charsets.ISO_8859_1)) {
            "VP8 " -> Dimensions(little(26, 2) and 0x3FFF, little(28, 2) and 0x3FFF)
            "VP8L" -> little(21, 4).let { Dimensions((it and 0x3FFF) + 1, (it shr 14 and 0x3FFF) + 1) }
            "VP8X" -> Dimensions(little(24, 3) + 1, little(27, 3) + 1)
            else -> null
        }
    }
}
