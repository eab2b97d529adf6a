// Stand-in for a library's final state.
package T

class N_2 : i0_2()
