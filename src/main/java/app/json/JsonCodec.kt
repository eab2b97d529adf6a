/*
 * Encodes values to JSON text and decodes them back with kotlinx.serialization serializers, using
 * a default JsonConfiguration and an empty serializers module. Encoding borrows a char array from
 * the shared pool M5.b_2.c when one is available and writes through the encoder m_2. Decoding runs
 * l_2 over an n_2 lexer and then requires that nothing but whitespace is left in the input.
 * Default is one shared instance built with the no-argument configuration.
 */
package app.json

import J.h
import K.g_2
import M5.l_2
import M5.m_2
import M5.n_2
import M5.p_2
import kotlinx.serialization.KSerializer
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

class JsonCodec {
    @JvmField
    val configuration: JsonConfiguration = JsonConfiguration()

    @JvmField
    val serializersModule: SerializersModule = EmptySerializersModule()

    @JvmField
    val charArrayPool = M5.e_2()

    fun <T> encodeToString(serializer: KSerializer<T>, value: T): String {
        val writer = h(2)
        val pool = M5.b_2.c
        // Reuse a pooled char buffer when one is available.
        val chars = synchronized(pool) {
            val arrays = pool.b
            val taken = if (arrays.isEmpty()) null else arrays.removeLast()
            if (taken != null) {
                // pool.a is reduced by the length of the array taken, keeping it in step with the
                // arrays that remain in pool.b. Taking a 128-char array lowers it by 128.
                pool.a -= taken.size
            }
            taken
        }
        // When the pool is empty, a fresh 128-char array is used instead.
        writer.c = chars ?: CharArray(128)

        try {
            val mode = p_2.OBJ
            val modeReuseCache = arrayOfNulls<m_2>(p_2.h.b())
            val encoder = m_2(g_2(writer), this, mode, modeReuseCache)
            encoder.g(serializer, value)
            return writer.toString()
        } finally {
            // writer.h() runs in finally, whether encoding returns a string or throws.
            writer.h()
        }
    }

    fun <T> decodeFromString(deserializer: KSerializer<T>, string: String): T {
        val lexer = n_2(string)
        val input = l_2(
            this, p_2.OBJ,
            lexer, deserializer.descriptor
        )
        // The value is fully decoded before the trailing-input check, so input with extra text
        // still throws instead of returning.
        val result = input.b(deserializer)
        // Skip trailing whitespace and read the next token; only EOF (10) is accepted.
        var position = lexer.a
        var token: Byte
        while (true) {
            token = 10
            val source = lexer.e
            // A position of -1 is treated like the end of the text, and lexer.a is moved to the
            // source length.
            if (position == -1 || position >= source.length) {
                lexer.a = source.length
                break
            }
            val next = position + 1
            val ch = source[position]
            if (ch != ' ' && ch != '\n' && ch != '\r' && ch != '\t') {
                // lexer.a is left one past the first non-whitespace character. If lexer.a was 2 in
                // "{} x", the space is skipped, 'x' at index 3 sets lexer.a to 4, and the error
                // below quotes string[3], which is 'x'.
                lexer.a = next
                token = M5.j_2.b(ch)
                break
            }
            position = next
        }
        if (token != 10.toByte()) {
            n_2.k(lexer, "Expected EOF after parsing, but had " + string[lexer.a - 1] + " instead", 0, 6)
        }
        return result
    }

    companion object {
        @JvmField
        val Default = JsonCodec()
    }

}
