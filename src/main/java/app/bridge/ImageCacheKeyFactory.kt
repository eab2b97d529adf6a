/*
 * Builds image-pipeline cache keys from an ImageRequest and also implements several small
 * callbacks: Cipher engine lookup, native library loading, menu callbacks that do nothing, bitmap
 * release by recycling and variant-selected event names. The three key builders differ in how much
 * of the request they use. The encoded key takes the URI alone, the plain key adds resize,
 * rotation and decode options, and the postprocessed key also adds the postprocessor's key and
 * class name. The companion keeps a lazily created shared instance with variant 2.
 */
package app.bridge

import android.graphics.Bitmap
import android.net.Uri
import app.cache.ResourceKey
import app.cache.SimpleResourceKey
import app.crypto.EngineFactory
import app.events.ScreenEventNames
import app.loader.LibraryLoader
import app.menu.MenuCallback
import app.menu.MenuModel
import app.pool.ValueReleaser
import com.facebook.imagepipeline.request.ImageRequest
import java.security.Provider
import javax.crypto.Cipher

class ImageCacheKeyFactory(@JvmField val variant: Int) : EngineFactory, LibraryLoader, ScreenEventNames, MenuCallback, ValueReleaser {

    companion object {
        @JvmField
        var fallbackInstance: ImageCacheKeyFactory? = null

        @JvmField
        var instance: ImageCacheKeyFactory? = null

        @JvmStatic
        fun getInstance(): ImageCacheKeyFactory {
            // The first call creates and stores a variant 2 instance, and later calls return that
            // stored one, whose getEventName gives topWillDisappear.
            return instance ?: ImageCacheKeyFactory(2).also { instance = it }
        }

        @JvmStatic
        fun abbreviateUri(uri: Uri): String {
            val uriString = uri.toString()
            // Strings longer than 30 characters become their first 30 plus "...", 33 in all, so a
            // 31-character URI grows by two; strings of 30 or fewer come back unchanged.
            return if (uriString.length > 30) {
                uriString.substring(0, 30) + "..."
            } else {
                uriString
            }
        }
    }

    override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {
    }

    override fun getInstance(algorithm: String, cryptoProvider: Provider?): Any {
        return if (cryptoProvider == null) {
            Cipher.getInstance(algorithm)
        } else {
            Cipher.getInstance(algorithm, cryptoProvider)
        }
    }

    /**
     * Returns true whenever System.loadLibrary returns; a failure is thrown as
     * UnsatisfiedLinkError rather than giving false.
     */
    override fun loadLibrary(libraryName: String): Boolean {
        System.loadLibrary(libraryName)
        return true
    }

    fun buildCacheKey(request: ImageRequest, callerContext: Any?): CacheKey {
        // Both postprocessor slots are left null, so this key holds the same fields that
        // buildPostprocessedCacheKey gives for a request without a postprocessor.
        val cacheKey = CacheKey(
            request.sourceUri.toString(),
            request.resizeOptions,
            request.rotationOptions,
            request.imageDecodeOptions,
            null,
            null
        )
        cacheKey.callerContext = callerContext
        return cacheKey
    }

    fun buildEncodedCacheKey(request: ImageRequest, callerContext: Any?): SimpleResourceKey {
        // Only the URI string is used, and the options and callerContext are ignored, so requests
        // for one URI with different options get keys built from the same string.
        return SimpleResourceKey(request.sourceUri.toString())
    }

    fun buildPostprocessedCacheKey(request: ImageRequest, callerContext: Any?): CacheKey {
        val postprocessor = request.postprocessor
        val postprocessorCacheKey: ResourceKey?
        val postprocessorName: String?
        if (postprocessor != null) {
            postprocessorCacheKey = postprocessor.postprocessorCacheKey
            // The class name goes into the key alongside the postprocessor's own cache key, which
            // may itself be null.
            postprocessorName = postprocessor.javaClass.name
        } else {
            postprocessorCacheKey = null
            postprocessorName = null
        }
        
        val key = CacheKey(
            request.sourceUri.toString(),
            request.resizeOptions,
            request.rotationOptions,
            request.imageDecodeOptions,
            postprocessorCacheKey,
            postprocessorName
        )
        key.callerContext = callerContext
        return key
    }

    /**
     * Variant 1 gives the tab-selected pair and 11 the will-appear pair; any other value,
     * including the shared instance's 2, falls back to will-disappear, matching getEventName.
     */
    override fun getCallbackName(): String = when (variant) {
        1 -> "onTabSelected"
        11 -> "onWillAppear"
        else -> "onWillDisappear"
    }

    override fun onOpenSubMenu(subMenu: MenuModel): Boolean = false

    override fun getEventName(): String = when (variant) {
        1 -> "topTabSelected"
        11 -> "topWillAppear"
        else -> "topWillDisappear"
    }

    /**
     * The argument must be a non-null Bitmap, or the cast throws; after recycle the bitmap's
     * pixels can no longer be drawn.
     */
    override fun release(bitmap: Any?) {
        (bitmap as Bitmap).recycle()
    }
}
