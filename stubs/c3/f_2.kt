// Stand-in for kotlinx-serialization's serializers module: the served SerializersModule.
package c3

typealias f_2 = kotlinx.serialization.modules.SerializersModule
