// Stand-in for a library wrapper that holds a target and a kind.
package J0

class h(@JvmField val a: Any?, @JvmField val b: Int)
