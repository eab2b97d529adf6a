// Stand-in for an obfuscated check: a tells whether a value is present.
package N1

object u_2 {
    @JvmStatic
    fun a(value: Any?) = value != null
}
