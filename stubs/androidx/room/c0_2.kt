// Stand-in for an obfuscated Room supplier: a gives its value.
package androidx.room

fun interface c0_2 {
    fun a(): Any?
}
