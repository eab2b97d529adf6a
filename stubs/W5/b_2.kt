// Stand-in for an obfuscated helper class: each static does its caller's part in the plainest form.
package W5

import android.content.Context
import java.io.InputStream
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object b_2 {
    /** Loads a drawable resource with the context, at once. */
    @JvmStatic
    fun t(context: Any?, source: Any): Any? = (context as Context).getDrawable(source as Int)

    /** Gives the handler the form of the boundary interface. */
    @JvmStatic
    fun f(type: Class<*>, handler: Any?): Any = Proxy.newProxyInstance(type.classLoader, arrayOf(type), handler as InvocationHandler)

    /** Detects the image format from the first bytes of the stream. */
    @JvmStatic
    fun r(stream: InputStream): B1.c_2 {
        val bytes = ByteArray(32)
        val count = stream.readNBytes(bytes, 0, bytes.size)
        val head = String(bytes, 0, count, Charsets.ISO_8859_1)
        return when {
            head.startsWith("\u00FF\u00D8\u00FF") -> B1.b_2.a
            head.startsWith("\u0089PNG\r\n\u001A\n") -> B1.b_2.b
            head.startsWith("GIF87a") || head.startsWith("GIF89a") -> B1.b_2.c
            head.startsWith("BM") -> B1.b_2.d
            head.startsWith("\u0003\u0000\u0008\u0000") -> B1.b_2.m
            head.startsWith("RIFF") && head.startsWith("WEBP", 8) && count > 20 -> when (head.substring(12, 16)) {
                "VP8 " -> B1.b_2.f
                "VP8L" -> B1.b_2.g
                "VP8X" -> bytes[20].toInt().let { if (it and 2 != 0) B1.b_2.j else if (it and 16 != 0) B1.b_2.i else B1.b_2.h }
                else -> B1.c_2.c
            }
            head.startsWith("ftyp", 4) && count >= 12 && head.substring(8, 12).matches(Regex("hei[cx]|hev[cx]|mif1|msf1")) -> B1.b_2.k
            else -> B1.c_2.c
        }
    }
}
