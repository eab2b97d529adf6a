package app.cache

/** A cache key made of one URI string; equal strings give equal keys. */
data class SimpleResourceKey(@JvmField val uriString: String) : ResourceKey
