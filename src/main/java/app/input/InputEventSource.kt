package app.input

import kotlin.properties.Delegates
import kotlin.reflect.KProperty

/** A view that sends input events through its emitter once one is attached. */
class InputEventSource {
    @JvmField
    val eventEmitterDelegate = Delegates.observable<EventEmitterInfo?>(null) { _, _, _ -> }

    var eventEmitter by eventEmitterDelegate

    companion object {
        @JvmField
        val delegatedProperties: Array<KProperty<*>> = arrayOf(InputEventSource::eventEmitter)
    }
}
