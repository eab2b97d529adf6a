// Stand-in for the screens library's resolved menu item: its key a and its config b.
package s4

class k_2(@JvmField val a: Any?, @JvmField val b: i)
