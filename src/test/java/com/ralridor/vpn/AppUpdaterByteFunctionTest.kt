/*
 * Checks that AppUpdaterByteFunction formats each byte as two lowercase hex digits, including
 * negative bytes.
 */
package com.ralridor.vpn

import org.junit.Assert.assertEquals
import org.junit.Test

class AppUpdaterByteFunctionTest {
  @Test
  fun bytesAreTwoLowerCaseHexDigits() {
    val format = AppUpdaterByteFunction()
    // Byte -1 must come out as "ff", with no minus sign or sign extension.
    assertEquals(listOf("00", "0f", "ff"), listOf<Byte>(0x00, 0x0f, -1).map(format::invoke))
  }
}
