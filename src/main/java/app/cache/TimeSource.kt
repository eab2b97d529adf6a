package app.cache

/** The clock a schedule is measured with. */
class TimeSource
