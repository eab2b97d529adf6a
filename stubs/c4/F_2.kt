// Stand-in for the screens library's fragment wrapper: a gives the fragment.
package c4

interface F_2 {
    fun a(): Any
}
