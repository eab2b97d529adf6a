/*
 * Feeds ImagePickerListener.onActivityResult request and result codes directly and checks what its
 * callback receives. The listener gets a temp JPEG file as both pending and media URI, and its
 * callback records its thread and first argument and counts down a latch. answer() waits for that
 * latch and turns the single WritableMap into a map. Tests cover cancels, a capture saved to
 * photos off the calling thread, multi-item library picks, and failure reported as an "others"
 * error code.
 */
package com.imagepicker

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ImagePickerListenerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val answers = ArrayList<Any?>()
    private val answered = CountDownLatch(1)
    private var answerThread: Thread? = null
    /**
     * A new file for each test; its text "jpeg" is what the save test expects to find written out.
     */
    private val file = File.createTempFile("capture", ".jpg", app.cacheDir).apply { writeText("jpeg") }
    private val listener = ImagePickerListener().apply {
        reactContext = ReactApplicationContext(app)
        options = ImagePickerOptions()
        pendingUri = Uri.fromFile(file)
        mediaUri = Uri.fromFile(file)
        callback = Callback { args ->
            answerThread = Thread.currentThread()
            answers.add(args[0])
            answered.countDown()
        }
    }

    private fun answer(): Map<String, Any?> {
        // Fails the test if no answer arrives within ten seconds, and single() fails it if more
        // than one arrived.
        assertTrue(answered.await(10, TimeUnit.SECONDS))
        return (answers.single() as WritableMap).toHashMap()
    }

    private fun uris(response: Map<String, Any?>) = (response["assets"] as List<*>).map { (it as Map<*, *>)["uri"] }

    @Test
    fun cancelAnswersOnceAndOnlyAPhotoDropsItsFile() {
        // An unknown request code gives no answer at all.
        listener.onActivityResult(null, 12345, Activity.RESULT_CANCELED, null)
        assertTrue(answers.isEmpty())
        listener.onActivityResult(null, 13002, Activity.RESULT_CANCELED, null)
        listener.onActivityResult(null, 13001, Activity.RESULT_OK, null)
        // Between these two results exactly one answer is given, and it is a cancel.
        assertEquals(mapOf("didCancel" to true), answer())
        // A cancel for 13002 leaves the capture file; only a cancel for 13001 deletes it.
        assertTrue(file.exists())
        listener.callback = Callback {}
        listener.onActivityResult(null, 13001, Activity.RESULT_CANCELED, null)
        assertFalse(file.exists())
        // A cancel reply that fails is answered with the error and goes no further.
        val replies = ArrayList<Any?>()
        listener.callback = Callback { args -> replies.add(args[0]); if (replies.size == 1) throw IllegalStateException("gone") }
        listener.onActivityResult(null, 13003, Activity.RESULT_CANCELED, null)
        assertEquals("others", (replies[1] as WritableMap).toHashMap()["errorCode"])
    }

    @Test
    fun captureIsSavedAndAnsweredOffTheCallingThread() {
        // The shadow content resolver sends writes for this media URI into saved, so the copy can
        // be read back as text.
        listener.options.saveToPhotos = true
        val saved = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved)
        listener.onActivityResult(null, 13001, Activity.RESULT_OK, null)
        assertEquals(listOf(listener.pendingUri.toString()), uris(answer()))
        // The answer comes from another thread; joining it confirms that thread finishes after
        // answering.
        assertNotSame(Thread.currentThread(), answerThread)
        answerThread!!.join(5000)
        assertFalse(answerThread!!.isAlive)
        assertEquals("jpeg", saved.toString())
    }

    @Test
    fun libraryPickGivesEveryClipItem() {
        val first = Uri.parse("content://picker.test/1")
        // Both clip items come back as assets, in clip order.
        val clip = ClipData.newRawUri("", first)
        clip.addItem(ClipData.Item(Uri.parse("content://picker.test/2")))
        listener.onActivityResult(null, 13003, Activity.RESULT_OK, Intent().apply { clipData = clip })
        assertEquals(listOf("content://picker.test/1", "content://picker.test/2"), uris(answer()))
    }

    @Test
    fun failureGivesAnOthersError() {
        // RESULT_OK with an empty Intent has nothing to read, so the answer is an error with code
        // "others".
        listener.onActivityResult(null, 13003, Activity.RESULT_OK, Intent())
        assertEquals("others", answer()["errorCode"])
    }
}
