// Stand-in for a storage entry: key a, value b.
package S5

class a_2(@JvmField val a: String, @JvmField val b: String?)
