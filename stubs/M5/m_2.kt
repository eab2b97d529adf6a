// Stand-in for kotlinx-serialization's streaming encoder: kotlinx-serialization-json writes the value to the composer's writer.
package M5

import app.json.JsonCodec
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

class m_2(private val composer: K.g_2, json: JsonCodec, mode: p_2, modeReuseCache: Array<m_2?>) {
    fun <T> g(serializer: SerializationStrategy<T>, value: T) = composer.writer.write(Json.encodeToString(serializer, value))
}
