// Stand-in for an obfuscated Room helper class: each static does its caller's part in the plainest form.
package androidx.room

import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import app.storage.StorageDao
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.imagepicker.ImagePickerOptions

object P_2 {
    /** Reads the listed keys through the DAO. */
    @JvmStatic
    suspend fun S(dao: StorageDao, keys: ArrayList<String>) = dao.queryByKeys(keys)

    /** The image picker's response: one asset a URI, with its uri, file name and MIME type. */
    @JvmStatic
    fun M(uris: List<*>?, options: ImagePickerOptions?, context: ReactApplicationContext): WritableMap {
        val assets = Arguments.createArray()
        for (item in uris!!) {
            val uri = item as Uri
            val asset = Arguments.createMap()
            asset.putString("uri", uri.toString())
            asset.putString("fileName", uri.lastPathSegment)
            asset.putString("type", context.contentResolver.getType(uri))
            assets.pushMap(asset)
        }
        val response = Arguments.createMap()
        response.putArray("assets", assets)
        return response
    }

    /** The image picker's error answer. */
    @JvmStatic
    fun C(code: String, message: String?): WritableMap {
        val error = Arguments.createMap()
        error.putString("errorCode", code)
        error.putString("errorMessage", message)
        return error
    }

    /** Copies the media at uri into the shared photo or video collection. */
    @JvmStatic
    fun i0(uri: Uri, context: ReactApplicationContext, mediaType: String) {
        val resolver = context.contentResolver
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, uri.lastPathSegment)
        val collection = if (mediaType == "video") MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val target = resolver.insert(collection, values)!!
        resolver.openInputStream(uri)!!.use { input ->
            resolver.openOutputStream(target)!!.use { output -> input.copyTo(output) }
        }
    }
}
