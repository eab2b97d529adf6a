package app.events

/** The callback name and the matching event name of one screen event. */
interface ScreenEventNames {
    fun getCallbackName(): String

    fun getEventName(): String
}
