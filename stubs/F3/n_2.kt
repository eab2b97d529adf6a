// Stand-in for a crypto library's engine policy: gets an engine by algorithm name.
package F3

interface n_2 {
    fun e(algorithm: String?): Any?
}
