// Stand-in for kotlinx-serialization's JSON lexer: the source e and the position a.
package M5

import kotlinx.serialization.SerializationException

class n_2(@JvmField val e: String) {
    @JvmField
    var a = 0

    companion object {
        /** Fails with the message; position and mask name where, as the caller defaults them. */
        @JvmStatic
        fun k(lexer: n_2, message: String, position: Int, mask: Int): Nothing =
            throw SerializationException("Unexpected JSON token at offset ${lexer.a - 1}: $message")
    }
}
