/*
 * Checks that JsonCodec.Default round-trips a Profile, gives the same text when it encodes again,
 * accepts trailing whitespace when decoding, and rejects any other trailing character with a
 * SerializationException.
 */
package app.json

import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Marked Serializable so that Profile.serializer() exists; the nullable note appears as an
 * explicit null in the expected text.
 */
@Serializable
data class Profile(val name: String, val count: Int, val tags: List<String>, val note: String?)

class JsonCodecTest {
    private val profile = Profile("Ann", 3, listOf("a", "b"), null)
    private val text = """{"name":"Ann","count":3,"tags":["a","b"],"note":null}"""

    @Test
    fun encodesAndDecodesThroughThePooledBuffer() {
        assertEquals(text, JsonCodec.Default.encodeToString(Profile.serializer(), profile))
        // The buffer went back to the pool; the next encoding takes it again.
        assertTrue(M5.b_2.c.a >= 128)
        // A second encode must give identical text, so nothing from the first call may remain in
        // the buffer.
        assertEquals(text, JsonCodec.Default.encodeToString(Profile.serializer(), profile))
        // Space, newline and tab after the value are accepted.
        assertEquals(profile, JsonCodec.Default.decodeFromString(Profile.serializer(), "$text \n\t"))
    }

    @Test
    fun failsOnAnythingAfterTheValue() {
        val error = assertThrows(SerializationException::class.java) {
            JsonCodec.Default.decodeFromString(Profile.serializer(), "$text x")
        }
        assertTrue(error.message!!.contains("Expected EOF after parsing, but had x instead"))
    }
}
