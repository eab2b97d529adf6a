package app.lambda.misc

/** One segment of a semaphore's waiting list: its id, the segment before it and its pointer count. */
class SemaphoreSegmentNode(
    @JvmField val id: Long,
    @JvmField val prev: SemaphoreSegmentNode?,
    @JvmField val pointers: Int,
)
