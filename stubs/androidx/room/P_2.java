// Stand-in for the image picker's helpers that R8 merged into this Room class: the picker's
// response (M), its error map (C) and saving a capture to the shared photos (i0).
package androidx.room;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.imagepicker.ImagePickerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public final class P_2 {
    private P_2() {
    }

    /** One asset a URI: its uri, file name and MIME type. */
    public static WritableMap M(List<?> uris, ImagePickerOptions options, ReactApplicationContext context) {
        WritableArray assets = Arguments.createArray();
        for (Object item : uris) {
            Uri uri = (Uri) item;
            WritableMap asset = Arguments.createMap();
            asset.putString("uri", uri.toString());
            asset.putString("fileName", uri.getLastPathSegment());
            asset.putString("type", context.getContentResolver().getType(uri));
            assets.pushMap(asset);
        }
        WritableMap response = Arguments.createMap();
        response.putArray("assets", assets);
        return response;
    }

    public static WritableMap C(String code, String message) {
        WritableMap error = Arguments.createMap();
        error.putString("errorCode", code);
        error.putString("errorMessage", message);
        return error;
    }

    /** Copies the media at uri into the shared photo or video collection. */
    public static void i0(Uri uri, ReactApplicationContext context, String mediaType) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, uri.getLastPathSegment());
        Uri collection = "video".equals(mediaType)
            ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri target = resolver.insert(collection, values);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = resolver.openOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + uri, e);
        }
    }
}
