// Stand-in for a library callback told about cache keys.
package E1

interface n_2 {
    fun d(key: Any?)

    fun g(key: Any?)

    fun l(key: Any?)
}
