// Stand-in for kotlinx-serialization's serializer type: the served KSerializer.
package G5

typealias a_2<T> = kotlinx.serialization.KSerializer<T>
