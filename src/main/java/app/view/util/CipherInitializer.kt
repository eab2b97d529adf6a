/*
 * Initialises a Cipher for decryption in one of three ways chosen by kind, and also acts as an
 * EntryFilter that accepts every entry. The paths that read an IV take its bytes from the stream.
 * The caller must therefore pass a stream positioned at the IV, and the bytes that remain are what
 * the cipher then decrypts.
 */
package app.view.util

import android.view.accessibility.AccessibilityNodeInfo

import app.filter.EntryFilter
import app.records.DataEntry

import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.time.Duration

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec

class CipherInitializer(
  @JvmField val kind: Int,
) : EntryFilter<DataEntry> {

  @Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class)
  fun initCipher(cipher: Cipher, key: Key, inputStream: ByteArrayInputStream) {
    when (kind) {
      25 -> cipher.init(Cipher.DECRYPT_MODE, key)
      27 -> {
        val iv = ByteArray(16)
        // A short read, or -1 at end of stream, throws instead of leaving part of the IV as zeros.
        if (inputStream.read(iv, 0, 16) != 16) {
          throw IOException("Input stream has insufficient data.")
        }
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
      }
      else -> {
        val iv = ByteArray(12)
        if (inputStream.read(iv, 0, 12) != 12) {
          throw IOException("Input stream has insufficient data.")
        }
        // Any kind other than 25 or 27 reads a 12-byte IV and sets a 128-bit GCM tag. The five
        // companion instances, with kinds 0 to 4, all take this path.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
      }
    }
  }

  override fun apply(entry: DataEntry): Boolean {
    return true
  }

  companion object {
    @JvmField
    val GCM_INSTANCE: CipherInitializer = CipherInitializer(0)
    @JvmField
    val DEFAULT_INSTANCE: CipherInitializer = CipherInitializer(1)
    @JvmField
    val IV_INSTANCE: CipherInitializer = CipherInitializer(2)
    @JvmField
    val PLAIN_INSTANCE: CipherInitializer = CipherInitializer(3)
    @JvmField
    val FALLBACK_INSTANCE: CipherInitializer = CipherInitializer(4)

    @JvmStatic
    fun getMinContentChangeDuration(info: AccessibilityNodeInfo): Duration {
      return info.getMinDurationBetweenContentChanges()
    }

    @JvmStatic
    fun setMinContentChangeDuration(info: AccessibilityNodeInfo, duration: Duration) {
      info.setMinDurationBetweenContentChanges(duration)
    }
  }
}
