// Stand-in for a dependency-injection factory.
package N2

interface b_2 {
    fun get(): Any
}
