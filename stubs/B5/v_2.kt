// Stand-in for kotlinx-coroutines' Symbol.
package B5

class v_2(@JvmField val a: String)
