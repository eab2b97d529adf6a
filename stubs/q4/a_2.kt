// Stand-in for the screens library's header holder: its state a holds the context a_3 and the menu applicator b.
package q4

class a_2(@JvmField val a: State) {
    class State(@JvmField var a_3: Any?, @JvmField var b: Any?)
}
