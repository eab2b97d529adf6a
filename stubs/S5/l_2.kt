// Stand-in for a storage DAO: gives the stored entries whose keys are asked for.
package S5

class l_2(private val entries: List<a_2>) {
    fun a(keys: ArrayList<String>): List<a_2> = entries.filter { it.a in keys }
}
