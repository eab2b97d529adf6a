// Stand-in for kotlinx-serialization's empty serializers module.
package N5

import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

object a_2 {
    @JvmField
    val a: SerializersModule = EmptySerializersModule()
}
