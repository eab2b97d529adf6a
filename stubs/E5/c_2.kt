// Stand-in for an obfuscated callback of several kinds: each hands the value on to the function it was given.
package E5

class c_2(private val target: (Any?) -> Unit, @JvmField val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) = target(value)
}
