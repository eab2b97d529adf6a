// Stand-in for an obfuscated item: h_2 holds its value, M whether it is hidden.
package X3

class f_2(@JvmField var h_2: Any?, @JvmField var M: Boolean)
