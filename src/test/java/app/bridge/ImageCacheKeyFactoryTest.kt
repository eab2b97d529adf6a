/*
 * Checks the image cache key factory under Robolectric: the cached singleton, URI abbreviation,
 * cipher lookup through the factory and through Delegate, the plain, post-processed and encoded
 * cache keys built from one request, the callback and event names chosen by the variant number,
 * and bitmap release. Most tests share one factory of variant 0, and the singleton test clears the
 * static instance first so that it does not depend on which test ran before it.
 */
package app.bridge

import android.graphics.Bitmap
import android.net.Uri
import app.cache.SimpleResourceKey
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.Postprocessor
import javax.crypto.Cipher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageCacheKeyFactoryTest {
    private val factory = ImageCacheKeyFactory(0)
    private val uri = Uri.parse("https://images.example/photos/2024/01/a.png")

    @Test
    fun getInstanceCachesOneFactoryOfVariantTwo() {
        ImageCacheKeyFactory.instance = null
        val first = ImageCacheKeyFactory.getInstance()
        assertEquals(2, first.variant)
        assertSame(first, ImageCacheKeyFactory.getInstance())
    }

    @Test
    fun abbreviateUriKeepsThirtyCharacters() {
        assertEquals("https://images.example/photos/...", ImageCacheKeyFactory.abbreviateUri(uri))
        assertEquals("https://a.example/", ImageCacheKeyFactory.abbreviateUri(Uri.parse("https://a.example/")))
    }

    @Test
    fun getsACipherByNameWithOrWithoutAProvider() {
        val provider = Cipher.getInstance("AES").provider
        // Passing in the provider of a default AES cipher must give a cipher from that same
        // provider.
        assertSame(provider, (factory.getInstance("AES", provider) as Cipher).provider)
        assertEquals("AES/GCM/NoPadding", (Delegate(factory, 0).e("AES/GCM/NoPadding") as Cipher).algorithm)
    }

    @Test
    fun buildsTheThreeCacheKeys() {
        val request = ImageRequest(uri, "resize", "rotate", "decode")
        val key = factory.buildCacheKey(request, "caller")
        assertEquals(CacheKey(uri.toString(), "resize", "rotate", "decode", null, null), key)
        assertEquals("caller", key.callerContext)
        // With no postprocessor on the request, the post-processed key equals the plain one. The
        // encoded key keeps only the URI string.
        assertEquals(key, factory.buildPostprocessedCacheKey(request, null))
        assertEquals(SimpleResourceKey(uri.toString()), factory.buildEncodedCacheKey(request, null))
        val blur = object : Postprocessor {
            override val postprocessorCacheKey = SimpleResourceKey("blur")
        }
        val processed = factory.buildPostprocessedCacheKey(ImageRequest(uri, postprocessor = blur), "caller")
        // A postprocessor adds its own cache key and its class name to the key, and the resize,
        // rotate and decode slots stay null here.
        assertEquals(CacheKey(uri.toString(), null, null, null, SimpleResourceKey("blur"), blur.javaClass.name), processed)
        assertEquals("caller", processed.callerContext)
    }

    @Test
    fun namesByVariant() {
        // Variants 1, 11 and 0 each give a distinct pair, and in each pair the event name is the
        // callback name with "on" replaced by "top".
        val names = listOf(1, 11, 0).map { ImageCacheKeyFactory(it).let { f -> f.getCallbackName() to f.getEventName() } }
        assertEquals(listOf("onTabSelected" to "topTabSelected", "onWillAppear" to "topWillAppear",
            "onWillDisappear" to "topWillDisappear"), names)
    }

    @Test
    fun releaseRecyclesTheBitmap() {
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        factory.release(bitmap)
        assertTrue(bitmap.isRecycled)
    }
}
