package app.scheduling

/** A condition a scheduled upload waits for. */
enum class ConfigFlag {
    DEVICE_IDLE
}
