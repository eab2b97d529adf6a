package app.input

import com.facebook.react.uimanager.events.Event

/** An input event of one type on a view. */
class InputEvent(surfaceId: Int, viewTag: Int, @JvmField val eventType: Int) : Event<InputEvent>(surfaceId, viewTag)
