// Stand-in for a library state that a newer state of higher order replaces.
package T

class d_2(a: Int) : i0_2(a)
