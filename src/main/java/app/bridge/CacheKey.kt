package app.bridge

import app.cache.ResourceKey

/** The cache key of a decoded image; the caller context is carried along but is not part of equality. */
data class CacheKey(
    val sourceString: String,
    val resizeOptions: Any?,
    val rotationOptions: Any?,
    val imageDecodeOptions: Any?,
    val postprocessorCacheKey: ResourceKey?,
    val postprocessorName: String?
) : ResourceKey {
    var callerContext: Any? = null
}
