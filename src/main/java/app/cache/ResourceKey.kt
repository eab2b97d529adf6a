package app.cache

/** Identifies a cached resource. */
interface ResourceKey
