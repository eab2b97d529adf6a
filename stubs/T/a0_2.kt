// Stand-in for a library state that any new state replaces.
package T

class a0_2 : i0_2()
