package app.input

import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.events.EventDispatcher

/** Where a view's events go: its tag, its React context and the dispatcher. */
class EventEmitterInfo(
    @JvmField val viewTag: Int,
    @JvmField val reactContext: ReactContext,
    @JvmField val eventDispatcher: EventDispatcher,
)
