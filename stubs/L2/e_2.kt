// Stand-in for a navigation view's presenter: e is its selection listener.
package L2

class e_2 {
    @JvmField var e: X2.n_2? = null
}
