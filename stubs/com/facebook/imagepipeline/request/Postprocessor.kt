// Stand-in for Fresco's Postprocessor: its cache key, when it has one.
package com.facebook.imagepipeline.request

import app.cache.ResourceKey

interface Postprocessor {
    val postprocessorCacheKey: ResourceKey?
}
