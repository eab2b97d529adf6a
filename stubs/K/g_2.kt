// Stand-in for kotlinx-serialization's composer: what the encoder writes goes to its writer.
package K

class g_2(@JvmField val writer: J.h)
