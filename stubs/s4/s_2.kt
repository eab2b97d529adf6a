// Stand-in for the screens library's icon callback: the icon joins the item's config, which goes to resolveElement.
package s4

import app.json.JsonConfiguration
import kotlin.jvm.internal.Ref

class s_2(
    private val index: Int,
    private val entry: j_2,
    private val result: Array<k_2?>,
    private val configuration: JsonConfiguration,
    private val mappings: List<*>,
    private val remaining: Ref.IntRef,
    private val isProcessing: Ref.BooleanRef,
) : (Any?) -> Unit {
    override fun invoke(icon: Any?) =
        JsonConfiguration.resolveElement(result, configuration, mappings, remaining, isProcessing, index, i(entry.b.m, icon))
}
