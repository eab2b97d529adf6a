package com.ralridor.vpn

object AppUpdaterModule {
  /** Two lower-case hex digits; the byte is read unsigned, so -1 gives "ff". */
  @JvmStatic
  fun formatHexByte(value: Byte): String = "%02x".format(value.toInt() and 0xff)
}
