package app.transport

/** How urgently events are sent. */
enum class TransportPriority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
