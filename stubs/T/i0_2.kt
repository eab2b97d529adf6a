// Stand-in for a library state; a is its order.
package T

open class i0_2(@JvmField val a: Int = 0)
