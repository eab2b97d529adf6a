/*
 * Drives TaskRunnable, whose leading integer picks the action performed on the arguments that
 * follow: setting a typeface, running script in a WebView, navigating a browser, handling a long
 * press, haptic feedback, background priority, chaining executor tasks, emitting events to React
 * Native, and completing futures. Each case builds the runnable, calls run and checks the side
 * effect on the objects it was given. The constructor that starts with a target future instead of
 * a number copies a source future's outcome into that target.
 */
package app.color

import android.graphics.Typeface
import android.os.Process
import android.view.HapticFeedbackConstants
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.room.f0_2
import com.facebook.react.bridge.ReactApplicationContext
import com.google.common.util.concurrent.D_2
import com.google.common.util.concurrent.SettableFuture
import events.EmittedEvent
import events.EventEmitter
import gestures.GestureTracker
import gestures.GestureType
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import results.PendingResult
import script.ScriptCommand
import touch.TouchEvent
import utils.BackgroundThreadFactory
import web.BrowserController
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutionException

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun viewKindsActOnTheirViews() {
        val text = TextView(context)
        TaskRunnable(0, TextViewHelper(text), Typeface.MONOSPACE).run()
        assertSame(Typeface.MONOSPACE, text.typeface)

        val web = WebView(context)
        TaskRunnable(5, web, ScriptCommand("go()")).run()
        assertEquals("javascript:go()", shadowOf(web).lastLoadedUrl)
        // A null web view must be tolerated: the run returns without throwing.
        TaskRunnable(5, null, ScriptCommand("go()")).run()

        val browser = BrowserController()
        browser.view.url = "https://a.test/"
        // Navigating stores the previous URL as the referrer.
        TaskRunnable(6, browser, "https://b.test/").run()
        assertEquals("https://b.test/", browser.view.url)
        assertEquals("https://a.test/", browser.view.referrer)

        val tracker = GestureTracker()
        tracker.pendingLongPress = Runnable {}
        // With a pending long press, the touch clears the pending runnable, marks the press
        // handled and dispatches exactly one LongPress gesture.
        TaskRunnable(10, tracker, TouchEvent()).run()
        assertNull(tracker.pendingLongPress)
        assertTrue(tracker.longPressHandled)
        assertEquals(listOf(GestureType.LongPress), tracker.dispatched)

        val view = View(context)
        TaskRunnable(29, view, HapticFeedbackConstants.LONG_PRESS).run()
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(view).lastHapticFeedbackPerformed())
    }

    @Test
    fun tasksRunAtBackgroundPriorityAndThenTheNext() {
        var priority = 0
        // The priority is read inside the task, on a separate thread, so it shows the priority the
        // runnable set before running the task without changing the test thread.
        val thread = Thread(TaskRunnable(1, BackgroundThreadFactory(), Runnable {
            priority = Process.getThreadPriority(Process.myTid())
        }))
        thread.start()
        thread.join()
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority)

        val order = ArrayList<String>()
        val executor = f0_2()
        executor.tasks.add(Runnable { order.add("next") })
        // The task queued on the executor runs only after the wrapped task, as the recorded order
        // shows.
        TaskRunnable(12, Runnable { order.add("task") }, executor).run()
        assertEquals(listOf("task", "next"), order)
    }

    @Test
    fun firebaseEventsReachJsOnlyWithAListenerAndALiveContext() {
        val emitter = EventEmitter()
        val reactContext = ReactApplicationContext(context)
        // The emitter is ready and the context is live, but no listener exists for "ping", so the
        // event is queued and nothing is emitted.
        emitter.ready = true
        emitter.currentContext = WeakReference(reactContext)
        val queued = EmittedEvent("ping", "0")
        TaskRunnable(7, emitter, queued).run()
        assertEquals(listOf(queued), emitter.queuedEvents)
        assertTrue(reactContext.emittedEvents.isEmpty())

        // Giving "ping" a listener count of 1 lets the next run emit.
        emitter.listeners["ping"] = 1
        TaskRunnable(7, emitter, EmittedEvent("ping", "1")).run()
        // The queued event is flushed before the new one.
        assertEquals(listOf("0", "1"), reactContext.emittedEvents.map { it.data })
        // Emitted names gain the "rnfb_" prefix.
        assertEquals("rnfb_ping", reactContext.emittedEvents[1].name)

        // Once the React context is destroyed, new events are queued again instead of emitted.
        reactContext.destroy()
        val late = EmittedEvent("ping", "2")
        TaskRunnable(7, emitter, late).run()
        assertEquals(listOf(late), emitter.queuedEvents)
    }

    @Test
    fun sourceOutcomesPassToTheTarget() {
        val cancelled = SettableFuture.create<String>()
        cancelled.cancel(false)
        val target1 = D_2<Any?>()
        // A cancelled source cancels the target.
        TaskRunnable(target1, cancelled, 0).run()
        assertTrue(target1.isCancelled)

        val failed = SettableFuture.create<String>()
        val cause = IllegalStateException("boom")
        failed.setException(cause)
        val target2 = D_2<Any?>()
        TaskRunnable(target2, failed, 0).run()
        // The source's exception reaches the target and appears as the cause of the
        // ExecutionException thrown by get.
        assertSame(cause, (runCatching { target2.get() }.exceptionOrNull() as ExecutionException).cause)

        val done = SettableFuture.create<String>()
        done.set("value")
        val target3 = D_2<Any?>()
        TaskRunnable(target3, done, 0).run()
        assertTrue(target3.isDone)
        // On success the target completes with null, not with the source's value.
        assertNull(target3.get())

        val result = PendingResult()
        val target4 = D_2<Any?>()
        // Kind 26 completes the target with the result object itself.
        TaskRunnable(26, target4, result).run()
        assertSame(result, target4.get())
    }
}
