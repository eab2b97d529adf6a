// Stand-in for a library callback told about cache keys.
package E1

interface n_2 {
    fun d(o1: Any?)

    fun g(o1: Any?)

    fun l(o1: Any?)
}
