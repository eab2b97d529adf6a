// Stand-in for Room's database holder: h keeps the database it was given.
package androidx.room

class E_2 {
    @JvmField
    var h: Any? = null
}
