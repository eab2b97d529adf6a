// Stand-in for appcompat's ActionMenuView: v is its menu callback, A its item click listener.
package androidx.appcompat.widget

class ActionMenuView {
    @JvmField var v: l.h? = null
    @JvmField var A: Any? = null
}
