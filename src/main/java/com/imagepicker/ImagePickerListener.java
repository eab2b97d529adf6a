/*
 * Turns activity results for request codes 13001, 13002 and 13003 into calls on the stored
 * callback. A non-OK result sends a map with didCancel set to true and then clears the callback.
 * An OK result collects the result URIs and hands them, with this listener, to a TaskRunnable on a
 * new single-thread executor. For 13001 and 13002, mediaUri is first passed to P_2.i0 with a
 * "photo" or "video" label when options.saveToPhotos is set.
 */
package com.imagepicker;

import app.color.TaskRunnable;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.room.P_2;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImagePickerListener implements ActivityEventListener {

    public ReactApplicationContext reactContext;

    /**
     * Result target. When it is null, every result for 13001 to 13003 is dropped, and it is set to
     * null after a cancel has been reported.
     */
    public Callback callback;

    public ImagePickerOptions options;

    /**
     * Passed to P_2.i0 only when options.saveToPhotos is set. The task itself receives pendingUri
     * instead.
     */
    public Uri mediaUri;

    /**
     * For 13001 its file path is deleted on a non-OK result, and for 13001 and 13002 it becomes
     * the single URI handed to the task.
     */
    public Uri pendingUri;


    @Override
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Request codes outside 13001 to 13003 fall through both switches and are ignored.
        switch (requestCode) {
            case 13001:
            case 13002:
            case 13003:
                if (callback == null) { return; }
                // Any result other than RESULT_OK takes this cancel path, not only
                // RESULT_CANCELED.
                if (resultCode != Activity.RESULT_OK) {
                    if (requestCode == 13001) {
                        new File(pendingUri.getPath()).delete();
                    }
                    // The return inside try still runs the finally block, so callback ends up null
                    // whether the cancel map or the catch block's map was sent.
                    try {
                        WritableMap cancelMap = Arguments.createMap();
                        cancelMap.putBoolean("didCancel", true);
                        callback.invoke(cancelMap);
                        return;
                    }
                    catch (RuntimeException e) {
                        // Reached only if building or sending the cancel map throws a
                        // RuntimeException. The "others" label and the exception message go to
                        // P_2.C, and its result is sent instead.
                        callback.invoke(P_2.C("others", e.getMessage()));
                    }
                    finally {
                        callback = null;
                    }
                    return;
                }

                // The callback is not cleared on success, so the listener passed to the task still
                // holds it.
                switch (requestCode) {
                    case 13002:
                        if (options.saveToPhotos) {
                            P_2.i0(mediaUri, reactContext, "video");
                        }
                        final List<Uri> videoUri = Collections.singletonList(pendingUri);
                        // Result handling runs off the calling thread, and each result gets its
                        // own new executor, shut down once its one task is queued.
                        ExecutorService videoExecutor = Executors.newSingleThreadExecutor();
                        videoExecutor.submit(new TaskRunnable(28, this, videoUri));
                        videoExecutor.shutdown();
                        break;
                    case 13001:
                        if (options.saveToPhotos) {
                            P_2.i0(mediaUri, reactContext, "photo");
                        }
                        final List<Uri> imageUri = Collections.singletonList(pendingUri);
                        ExecutorService imageExecutor = Executors.newSingleThreadExecutor();
                        imageExecutor.submit(new TaskRunnable(28, this, imageUri));
                        imageExecutor.shutdown();
                        break;
                    case 13003:
			            List<Uri> filesUri;
                        // Without ClipData the single result is getData(). With it, each item's
                        // URI is collected in clip order, so three picked items give a
                        // three-element list.
                        if (intent.getClipData() == null) {
                            filesUri = Collections.singletonList(intent.getData());
                        } else {
                            ClipData clipData = intent.getClipData();
                            filesUri = new ArrayList<>(clipData.getItemCount());
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                filesUri.add(clipData.getItemAt(i).getUri());
                            }
                        }
                        ExecutorService filesExecutor = Executors.newSingleThreadExecutor();
                        filesExecutor.submit(new TaskRunnable(28, this, filesUri));
                        filesExecutor.shutdown();
                        break;
                }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {}
}
