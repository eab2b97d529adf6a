package app.scheduling

/** The backoff delta and the longest allowed delay of one priority, in milliseconds, with its flags. */
data class PriorityConfig(val delta: Long, val maxAllowedDelay: Long, val flags: Set<ConfigFlag>)
