package app.lambda.misc

/** Constants of the semaphore's segment list. */
object SemaphoreSupport {
    /** Slots per segment. */
    @JvmField
    val SEGMENT_SIZE = 16
}
