// Stand-in for Room's Migration between two schema versions.
package t0

open class b_2(@JvmField val startVersion: Int, @JvmField val endVersion: Int)
