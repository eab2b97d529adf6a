// Stand-in for kotlinx-serialization's streaming decoder: b decodes the JSON value at the lexer's position and moves past it.
package M5

import app.json.JsonCodec
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.Json

class l_2(json: JsonCodec, mode: p_2, private val lexer: n_2, descriptor: SerialDescriptor) {
    fun <T> b(deserializer: DeserializationStrategy<T>): T {
        val text = lexer.e
        var i = lexer.a
        while (i < text.length && text[i].isWhitespace()) i++
        val start = i
        var depth = 0
        var inString = false
        while (i < text.length) {
            val ch = text[i]
            if (inString) {
                if (ch == '\\') i++ else if (ch == '"') inString = false
            } else when (ch) {
                '"' -> inString = true
                '{', '[' -> depth++
                '}', ']' -> if (depth == 0) break else depth--
                ',', ':', ' ', '\n', '\r', '\t' -> if (depth == 0) break
            }
            i++
            // A string, object or array at the top ends with its closing char.
            if (depth == 0 && !inString && (ch == '"' || ch == '}' || ch == ']')) break
        }
        lexer.a = i
        return Json.decodeFromString(deserializer, text.substring(start, i))
    }
}
