package app.pool

/** Frees a value that is no longer referenced. */
interface ValueReleaser {
    fun release(bitmap: Any?)
}
