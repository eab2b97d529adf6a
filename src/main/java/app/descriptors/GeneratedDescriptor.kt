package app.descriptors

import kotlinx.serialization.descriptors.SerialDescriptor

/** The names of a serial descriptor and of its elements, read from kotlinx-serialization. */
class GeneratedDescriptor(private val descriptor: SerialDescriptor) {
    @JvmField
    val elementNames = Array(descriptor.elementsCount) { descriptor.getElementName(it) }

    fun getSerialName(): String = descriptor.serialName

    fun getElementDescriptor(index: Int) = GeneratedDescriptor(descriptor.getElementDescriptor(index))
}
