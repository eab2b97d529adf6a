/*
 * Exercises ActionLambda, which mostly chooses its behaviour from an integer kind passed with its
 * receiver. Each test builds a receiver, invokes the lambda with an argument, and checks the
 * returned value or the state left on the receiver. The kinds seen here cover releasing a Mutex,
 * naming a descriptor element, settling a sign-in promise, calling a Callable, keeping a database,
 * building a database helper, adding a pipeline item, reading a view height, dispatching an input
 * event, setting toolbar icons, wrapping images, merging strings and switching themes.
 */
package app.lambda.misc

import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.widget.Toolbar
import androidx.room.E_2
import androidx.room.N_2
import app.animation.AnimatedView
import app.animation.AnimatedViewController
import app.collections.BaseCollection
import app.descriptors.GeneratedDescriptor
import app.icons.IconLoaded
import app.icons.IconMissing
import app.images.LoadedImage
import app.images.NoImage
import app.input.EventEmitterInfo
import app.input.InputEvent
import app.input.InputEventSource
import app.json.Profile
import app.pipeline.PipelineItem
import app.pipeline.PipelineStage
import app.signin.SignInCancelled
import app.signin.SignInFailure
import app.signin.SignInSuccess
import app.theme.ThemeController
import app.toolbar.HeaderToolbar
import com.RNAppleAuthentication.AppleAuthenticationAndroidModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.EventDispatcher
import io.sentry.internal.debugmeta.c_2
import java.util.concurrent.Callable
import kotlinx.coroutines.sync.Mutex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sqlitehelper.DatabaseHelper
import sqlitehelper.OpenHelperConfig

@RunWith(RobolectricTestRunner::class)
class ActionLambdaTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Plays JS: keeps what a call settles with. */
    private class RecordingPromise : Promise {
        // The last settlement wins; a rejection stores its code, or the message when only a
        // message is given, so tests compare against error codes.
        var settled: Any? = null
        override fun resolve(value: Any?) { settled = value }
        override fun reject(message: String) { settled = message }
        override fun reject(code: String, message: String) { settled = code }
        override fun reject(code: String, throwable: Throwable) { settled = code }
        override fun reject(code: String, message: String, throwable: Throwable) { settled = code }
    }

    /**
     * Runs kind 2 on a sign-in result and returns whatever the promise settled with; the nonce
     * goes into the module's configuration and comes back in a success map.
     */
    private fun signIn(result: Any, nonce: String = ""): Any? {
        val promise = RecordingPromise()
        val module = AppleAuthenticationAndroidModule(AppleAuthenticationAndroidModule.Configuration(nonce))
        ActionLambda(c_2(promise, module), 2).invoke(result)
        return promise.settled
    }

    @Test
    fun releasesTheLockAndNamesAnElement() {
        val lock = Mutex()
        assertTrue(lock.tryLock())
        // Invoking with the owner releases the lock that tryLock took, so isLocked is false
        // afterwards.
        ActionLambda(lock, SyncOwner()).invoke(null)
        assertFalse(lock.isLocked)
        // Kind 1 maps an element index to "name: serial type": index 1 of Profile is count, an
        // Int.
        assertEquals("count: kotlin.Int", ActionLambda(GeneratedDescriptor(Profile.serializer().descriptor), 1).invoke(1))
    }

    @Test
    fun settlesAnAppleSignIn() {
        val user = """{"name":{"firstName":"Ann","lastName":"Lee"},"email":"ann@example.com"}"""
        // A success map carries code, token and state, the configured nonce, and the user JSON
        // parsed into nested maps.
        val success = signIn(SignInSuccess("c", "t", "s", user), "n") as WritableMap
        assertEquals(
            mapOf("code" to "c", "id_token" to "t", "state" to "s", "nonce" to "n",
                "user" to mapOf("name" to mapOf("firstName" to "Ann", "lastName" to "Lee"), "email" to "ann@example.com")),
            success.toHashMap(),
        )
        // With a null state and a user whose name object is empty, only code, id_token and state
        // remain as keys, so state is kept even when null while user is left out.
        val bare = signIn(SignInSuccess("c", "t", null, """{"name":{}}""")) as WritableMap
        assertEquals(setOf("code", "id_token", "state"), bare.toHashMap().keys)
        // A failure settles with the failed-error code, a cancellation with the cancelled code.
        assertEquals("E_SIGNIN_FAILED_ERROR", signIn(SignInFailure(IllegalStateException())))
        assertEquals("E_SIGNIN_CANCELLED_ERROR", signIn(SignInCancelled()))
    }

    @Test
    fun handsValuesOn() {
        val items = ArrayList<Any?>()
        val collection = BaseCollection(items)
        items.add(collection)
        items.add(1)
        // The collection holds itself, and toString prints "(this Collection)" for that element
        // instead of recursing.
        assertEquals("[(this Collection), 1]", collection.toString())
        assertEquals("done", ActionLambda(Callable { "done" }, 4).invoke(null))
        val holder = E_2()
        val database = SQLiteDatabase.create(null)
        // Kind 5 keeps the database it is given on the holder, checked by identity.
        ActionLambda(holder, 5).invoke(database)
        assertSame(database, holder.h)
        val config = OpenHelperConfig(context, null, DatabaseHelper.Callback(1), false, false, false)
        // Kind 6 turns an OpenHelperConfig into a DatabaseHelper.
        assertTrue(ActionLambda(N_2(), 6).invoke(config) is DatabaseHelper)
        val stage = PipelineStage()
        val item = PipelineItem()
        // Kind 7 adds the item to the stage's list.
        ActionLambda(stage, 7).invoke(item)
        assertEquals(listOf(item), stage.items)
        val view = AnimatedView(context)
        view.layout(0, 0, 10, 20)
        // Kind 11 returns the view's height: a layout from top 0 to bottom 20 gives 20f.
        assertEquals(20f, ActionLambda(AnimatedViewController(view), 11).invoke(null))
    }

    @Test
    fun dispatchesInputOnlyWithAnEmitter() {
        val source = InputEventSource()
        val dispatcher = EventDispatcher()
        // Without an event emitter this call dispatches nothing, so the single event checked below
        // comes from the second call.
        ActionLambda(source, 12).invoke(1)
        source.eventEmitter = EventEmitterInfo(5, ThemedReactContext(context, 3), dispatcher)
        ActionLambda(source, 12).invoke(2)
        val event = dispatcher.dispatched.single() as InputEvent
        // The event takes its surface id from the ThemedReactContext (3), its view tag from the
        // emitter (5) and its type from the argument (2).
        assertEquals(listOf(3, 5, 2), listOf(event.surfaceId, event.viewTag, event.eventType))
    }

    @Test
    fun setsBackIconsAndImages() {
        val icon = ColorDrawable()
        val header = HeaderToolbar(Toolbar(context))
        // A missing icon leaves the navigation icon null; a loaded one is set as it is.
        ActionLambda(header, 13).invoke(IconMissing.INSTANCE)
        assertNull(header.toolbar.navigationIcon)
        ActionLambda(header, 13).invoke(IconLoaded(icon))
        assertSame(icon, header.toolbar.navigationIcon)
        val skipping = HeaderToolbar(Toolbar(context)).apply { skipRefresh = true }
        // With skipRefresh set, the loaded icon is ignored.
        ActionLambda(skipping, 13).invoke(IconLoaded(icon))
        assertNull(skipping.toolbar.navigationIcon)

        val images = ArrayList<Any>()
        // Kind 14 wraps a drawable in LoadedImage and turns null into NoImage.INSTANCE before
        // passing it to the callback.
        ActionLambda(app.images.ImageCallback { images.add(it) }, 14).invoke(icon)
        ActionLambda(app.images.ImageCallback { images.add(it) }, 14).invoke(null)
        assertSame(icon, (images[0] as LoadedImage).drawable)
        assertSame(NoImage.INSTANCE, images[1])
    }

    @Test
    fun keepsTheLongerBlankOrAppends() {
        // A blank argument wins only when it is longer: "   " (3) beats "ab" (2), while " " (1)
        // loses to "abcd" (4); a non-blank argument is appended, so "ab" plus "cd" gives "abcd".
        assertEquals("   ", ActionLambda("ab", 15).invoke("   "))
        assertEquals("abcd", ActionLambda("abcd", 15).invoke(" "))
        assertEquals("abcd", ActionLambda("ab", 15).invoke("cd"))
    }

    @Test
    fun setsTheThemeOfANightModeThenTellsTheListener() {
        val themes = ArrayList<Int>()
        val themeContext = ContextThemeWrapper(context, 0)
        val controller = ThemeController(themeContext) { changed, _ -> themes.add((changed as ContextThemeWrapper).themeResId) }
        // Each mode sets its own theme on the wrapped context, then the listener reads the theme
        // id back, so the list follows the order 16, 32, 0.
        for (mode in listOf(16, 32, 0)) ActionLambda(controller, 16).invoke(mode)
        assertEquals(listOf(0x7f1202a5, 0x7f12028f, 0x7f120297), themes)
    }
}
