// Stand-in for the screens library's in-flight menu item: key a, config b, icon sources c still to resolve (a sync, b async).
package s4

class j_2(@JvmField val a: Any?, @JvmField val b: i, @JvmField val c: Sources?) {
    class Sources(@JvmField val a: Any?, @JvmField val b: Any?)
}
