// Stand-in for Fresco's PooledByteBuffer, over a byte array: B is its size, o copies bytes out.
package N1

class s_2(@JvmField val bytes: ByteArray) {
    fun B(): Int = bytes.size

    fun o(offset: Int, buffer: ByteArray, bufferOffset: Int, length: Int) {
        System.arraycopy(bytes, offset, buffer, bufferOffset, length)
    }
}
