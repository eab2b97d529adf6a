// Stand-in for androidx's FragmentManager: finds added fragments by tag.
package androidx.fragment.app

class j0_2 {
    @JvmField val added = HashMap<String, Any>()

    fun E(tag: String): Any? = added[tag]
}
