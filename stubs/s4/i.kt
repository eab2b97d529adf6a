// Stand-in for the screens library's resolved menu-item config: the header action m and the resolved icon a.
package s4

class i(@JvmField val m: Any?, @JvmField val a: Any?)
