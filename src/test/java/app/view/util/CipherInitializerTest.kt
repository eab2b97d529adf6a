/*
 * Tests CipherInitializer.initCipher, which readies a decrypting Cipher from a key and an input
 * stream; for some kinds the first bytes of the stream hold the IV. The helpers encrypt with a
 * known IV and prepend it. They then decrypt the rest of the same stream after init has consumed
 * the IV.
 */
package app.view.util

import app.records.DataEntry
import org.junit.Assert.*
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.IOException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class CipherInitializerTest {
    private val key = SecretKeySpec(ByteArray(16) { it.toByte() }, "AES")

    /**
     * A null spec initialises the cipher without parameters, as ECB needs.
     */
    private fun encrypt(transformation: String, spec: java.security.spec.AlgorithmParameterSpec?, plain: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(transformation)
        if (spec == null) cipher.init(Cipher.ENCRYPT_MODE, key) else cipher.init(Cipher.ENCRYPT_MODE, key, spec)
        return cipher.doFinal(plain)
    }

    private fun decrypt(kind: Int, transformation: String, stream: ByteArrayInputStream): ByteArray {
        val cipher = Cipher.getInstance(transformation)
        CipherInitializer(kind).initCipher(cipher, key, stream)
        // This read must come after initCipher, which has already taken the IV bytes off the
        // stream.
        return cipher.doFinal(stream.readBytes())
    }

    @Test
    fun eachKindReadsItsIvAndDecrypts() {
        val plain = "secret".toByteArray()
        val gcmIv = ByteArray(12) { 7 }
        // Kind 0 reads a 12-byte GCM IV, kind 27 reads a 16-byte CBC IV, and kind 25 reads none.
        val gcm = gcmIv + encrypt("AES/GCM/NoPadding", GCMParameterSpec(128, gcmIv), plain)
        assertArrayEquals(plain, decrypt(0, "AES/GCM/NoPadding", ByteArrayInputStream(gcm)))
        val cbcIv = ByteArray(16) { 3 }
        val cbc = cbcIv + encrypt("AES/CBC/PKCS5Padding", IvParameterSpec(cbcIv), plain)
        assertArrayEquals(plain, decrypt(27, "AES/CBC/PKCS5Padding", ByteArrayInputStream(cbc)))
        val ecb = encrypt("AES/ECB/PKCS5Padding", null, plain)
        assertArrayEquals(plain, decrypt(25, "AES/ECB/PKCS5Padding", ByteArrayInputStream(ecb)))
        assertTrue(CipherInitializer.GCM_INSTANCE.apply(DataEntry()))
    }

    @Test
    fun shortStreamsFail() {
        for (kind in listOf(27, 1)) {
            try {
                // Eleven bytes are fewer than either kind needs, so initCipher throws an
                // IOException with this message.
                CipherInitializer(kind).initCipher(Cipher.getInstance("AES/GCM/NoPadding"), key, ByteArrayInputStream(ByteArray(11)))
                throw AssertionError("no error")
            } catch (e: IOException) {
                assertEquals("Input stream has insufficient data.", e.message)
            }
        }
    }
}
