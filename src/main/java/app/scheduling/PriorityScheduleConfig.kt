package app.scheduling

import app.cache.TimeSource
import app.transport.TransportPriority

/** The upload schedule of every priority. */
class PriorityScheduleConfig(val clock: TimeSource, val configs: Map<TransportPriority, PriorityConfig>)
