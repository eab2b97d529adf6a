// Stand-in for Fresco's PooledByteBufferInputStream.
package g1

import java.io.ByteArrayInputStream

class f_2(buffer: N1.s_2) : ByteArrayInputStream(buffer.bytes)
