/*
 * Holds a deferred action as a Runnable. The kind chooses the branch in run, and target and arg
 * are cast to whatever that branch needs, so a mismatched pair fails only when run executes. Most
 * branches just forward the pair to a static helper. The branches with inline logic are
 * background-priority execution, WebView script and navigation, event emission with queuing,
 * long-press dispatch, future propagation and the image picker callback.
 */
package app.color

import android.graphics.Typeface
import android.os.ParcelFileDescriptor
import android.os.Process
import android.util.Log
import android.view.View
import android.webkit.WebView

import androidx.activity.I_2
import androidx.activity.p_2
import androidx.fragment.app.M_2
import androidx.room.P_2
import androidx.room.f0_2
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.background.greedy.TimeLimiter
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.utils.WorkForegroundRunnable
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.facebook.react.animated.NativeAnimatedNodesManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.queue.MessageQueueThreadImpl
import com.facebook.react.common.futures.SimpleSettableFuture
import com.facebook.react.devsupport.inspector.TracingState
import com.facebook.react.devsupport.perfmonitor.PerfMonitorOverlayManager
import com.facebook.react.internal.ChoreographerProvider
import com.facebook.react.modules.blob.BlobProvider
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.modules.core.ReactChoreographer
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.internal.bolts.Task
import com.facebook.react.runtime.internal.bolts.TaskCompletionSource
import com.facebook.react.uimanager.events.Event
import com.google.common.util.concurrent.D_2
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.imagepicker.ImagePickerListener
import com.swmansion.reanimated.pseudoSelectors.PseudoSelectorManager

import events.EmittedEvent
import events.EventEmitter
import gestures.GestureTracker
import gestures.GestureType
import results.PendingResult
import script.ScriptCommand
import selectors.SelectorState
import touch.TouchEvent
import utils.BackgroundThreadFactory
import web.BrowserController

import io.appmetrica.analytics.billing.impl.j_2
import io.appmetrica.analytics.billinginterface.internal.ProductInfo
import io.appmetrica.analytics.idsync.impl.G_2
import io.appmetrica.analytics.idsync.impl.q_2
import io.invertase.firebase.utils.NativeRNFBTurboUtils

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/**
 * All three fields are fixed at construction, so the same instance repeats the same action each
 * time run is called.
 */
public class TaskRunnable(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val arg: Any?) :
    Runnable {

    /**
     * Fixes kind 25, with the output future in target and the source future in arg; the Int
     * parameter is never read.
     */
    constructor(future: D_2<*>, source: ListenableFuture<*>, unused: Int) : this(25, future, source)

    override fun run() {
        // Kinds 0 to 28 have their own branches. Any other value treats target as a View and arg
        // as a haptic feedback constant.
        when (this.kind) {

            0 -> {
                (this.target as TextViewHelper).applyTypeface(this.arg as Typeface)
            }

            // Kind 1 lowers the priority of the thread that calls run, not the thread that created
            // this object. The priority stays lowered after the task returns.
            1 -> {
                this.target as BackgroundThreadFactory
                val task = this.arg as Runnable
                try {
                    // A failure is ignored and the task still runs.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                } catch (e: Throwable) {
                    // lowering the priority is best-effort
                }
                task.run()
            }

            // Kinds 2, 3, 4, 8, 9, 11, 13 to 24 and 27 only cast target and arg and pass them to a
            // static helper. The casts decide which pair a caller must supply for each kind.
            2 -> {
                j_2.a(this.target as j_2, this.arg as ProductInfo)
            }

            3 -> {
                ConstraintTrackingWorker.c(this.target as ConstraintTrackingWorker, this.arg as ListenableFuture<*>)
            }

            4 -> {
                q_2.a(this.target as q_2, this.arg as G_2)
            }

            // Kind 5 stops any page load in progress and then runs the script by loading it as a
            // javascript: URL. A null WebView makes the branch do nothing.
            5 -> {
                val webview = this.target as WebView?
                val command = this.arg as ScriptCommand
                if (webview != null) {
                    webview.stopLoading()
                }
                if (webview != null) {
                    webview.loadUrl("javascript:" + command.source)
                }
            }

            // Kind 6 passes the view's current url, read before navigation starts, as the second
            // argument.
            6 -> {
                val controller = this.target as BrowserController
                val url = this.arg as String
                val view = controller.view
                view.navigate(url, view.url)
            }

            // Kind 7 either delivers the event to JavaScript through RCTDeviceEventEmitter under
            // rnfb_ plus its name (an event named auth is emitted as rnfb_auth) or queues it. An
            // event whose name has no registered listener is queued at once.
            7 -> {
                val emitter = this.target as EventEmitter
                val event = this.arg as EmittedEvent

                synchronized(emitter.listeners) {
                    if (!emitter.listeners.containsKey(event.name)) {
                        emitter.queuedEvents.add(event)
                        // This return leaves run entirely and skips the queueing step at the end,
                        // so the event is added only once.
                        return
                    }
                }
                // A return@deliver, a missing or inactive context, or a failed emit all drop out
                // of this block into the final queueing step. Only a successful emit returns from
                // run.
                run deliver@{
                    var reactApplicationContext: ReactContext? = null
                    synchronized(emitter.listeners) {
                        // ready is checked in both locked sections because the lock is released
                        // while resolveContext runs, so the flag can change in between.
                        if (!emitter.ready) {
                            return@deliver
                        }
                        // Prefers currentContext and falls back to overrideContext as the
                        // candidate passed to resolveContext.
                        reactApplicationContext = emitter.currentContext.get() as ReactContext?
                        if (reactApplicationContext == null) {
                            reactApplicationContext = emitter.overrideContext.get() as ReactContext?
                        }
                    }
                    reactApplicationContext = EventEmitter.resolveContext(reactApplicationContext)
                    synchronized(emitter.listeners) {
                        if (!emitter.ready) {
                            return@deliver
                        }
                        emitter.attachContext(reactApplicationContext)
                        // A non-null override always wins. A resolved context equal to current
                        // flushes the queue and clears awaitingContext. A different one equal to
                        // previous, or any different one while awaiting, is replaced by current. A
                        // null result also falls back to current; otherwise the resolved context
                        // is kept.
                        val current = emitter.currentContext.get() as ReactContext?
                        val override = emitter.overrideContext.get() as ReactContext?
                        val previous = emitter.previousContext.get() as ReactContext?


                        if (override != null) {
                            reactApplicationContext = override
                        } else if (reactApplicationContext != null) {
                            if (current == null || current === reactApplicationContext) {
                                if (current === reactApplicationContext) {
                                    emitter.flushQueue()
                                    emitter.awaitingContext = false
                                }
                            } else if ((previous != null && previous === reactApplicationContext) || emitter.awaitingContext) {
                                reactApplicationContext = current
                            }
                        } else {
                            reactApplicationContext = current
                        }
                    }
                    // Emitting runs outside the lock and only for a context that reports an active
                    // React instance. If the emit throws, the error is logged with Log.wtf and the
                    // event is queued.
                    if (reactApplicationContext != null && reactApplicationContext!!.hasActiveReactInstance()) {
                        try {
                            reactApplicationContext!!.getJSModule(
                                DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
                            ).emit(
                                "rnfb_" + event.name,
                                event.body
                            )
                            return
                        } catch (e: Exception) {
                            Log.wtf("RNFB_EMITTER", "Error sending Event " + event.name, e)
                        }
                    }
                }
                synchronized(emitter.listeners) { emitter.queuedEvents.add(event) }
            }

            8 -> {
                NativeRNFBTurboUtils.b(
                    this.target as NativeRNFBTurboUtils,
                    this.arg as Promise?
                )
            }

            9 -> {
                MessageQueueThreadImpl.a(
                    this.target as SimpleSettableFuture<*>,
                    this.arg as Callable<*>
                )
            }

            // Kind 10 clears the pending long press and sets longPressHandled before dispatching,
            // so both are already updated when LongPress handlers run.
            10 -> {
                val tracker = this.target as GestureTracker
                val touchEvent = this.arg as TouchEvent
                tracker.pendingLongPress = null
                tracker.longPressHandled = true
                tracker.dispatch(GestureType.LongPress, touchEvent)
            }

            11 -> {
                p_2.`_access$addObserverForBackInvoker`(
                    this.target as M_2,
                    this.arg as I_2
                )
            }

            // Kind 12 calls executor.a() in finally, so it runs even when the task throws; the
            // exception still propagates afterwards.
            12 -> {
                val task = this.target as Runnable
                val executor = this.arg as f0_2
                try {
                    task.run()
                } finally {
                    executor.a()
                }
            }

            13 -> {
                WorkerWrapper.a(this.target as WorkerWrapper, this.arg as ListenableFuture<*>)
            }

            14 -> {
                TimeLimiter.a(this.target as TimeLimiter, this.arg as StartStopToken)
            }

            15 -> {
                ConstraintTracker.a(
                    this.target as List<*>,
                    this.arg as ConstraintTracker<*>
                )
            }

            16 -> {
                WorkForegroundRunnable.a(
                    this.target as WorkForegroundRunnable,
                    this.arg as SettableFuture<*>
                )
            }

            17 -> {
                PseudoSelectorManager.i(this.target as View, this.arg as SelectorState)
            }

            18 -> {
                PseudoSelectorManager.c(this.target as View, this.arg as SelectorState)
            }

            19 -> {
                NativeAnimatedNodesManager.a(
                    this.target as NativeAnimatedNodesManager,
                    this.arg as Event<*>
                )
            }

            20 -> {
                PerfMonitorOverlayManager.a(
                    this.target as PerfMonitorOverlayManager,
                    this.arg as TracingState
                )
            }

            21 -> {
                BlobProvider.a(
                    this.target as ParcelFileDescriptor,
                    this.arg as ByteArray
                )
            }

            22 -> {
                ReactChoreographer.c(
                    this.target as ReactChoreographer,
                    this.arg as ChoreographerProvider
                )
            }

            23 -> {
                ReactHostImpl.P(this.target as ReactHostImpl, this.arg as Task<*>)
            }

            24 -> {
                Task.b(this.target as Callable<Task<Any>>, this.arg as TaskCompletionSource<Any>)
            }

            // Kind 25 carries the outcome of source into future. A cancelled source clears
            // future.e and calls cancel(false), which does not interrupt. Otherwise the value from
            // Futures.getDone is discarded: an ExecutionException passes its cause to future.i,
            // and any other Throwable passes itself. future.h(null) runs in finally on every path.
            25 -> {
                val future = this.target as D_2<Any?>
                val source: Future<*> = this.arg as ListenableFuture<*>
                try {
                    if (source.isCancelled) {
                        future.e = null
                        future.cancel(false)
                    } else {
                        try {
                            Futures.getDone(source)
                        } catch (e: ExecutionException) {
                            future.i(e.cause)
                        } catch (e: Throwable) {
                            future.i(e)
                        }
                    }
                } finally {
                    future.h(null)
                }

            }

            // Kind 26 calls h with the PendingResult, the same method that kind 25 calls with
            // null.
            26 -> {
                (this.target as D_2<Any?>).h(this.arg as PendingResult)
            }

            27 -> {
                UserMetadata.b(this.target as UserMetadata, this.arg as List<String>)
            }

            // Kind 28 invokes the picker callback with the result P_2.M builds from the list,
            // options and context. If that throws a RuntimeException, the callback receives P_2.C
            // with "others" and the exception message instead. The callback field is set to null
            // in finally on both paths.
            28 -> {
                val imagePickerListener = this.target as ImagePickerListener
                val list = this.arg as List<*>?
                try {
                    imagePickerListener.callback.invoke(
                        P_2.M(
                            list,
                            imagePickerListener.options,
                            imagePickerListener.reactContext
                        )
                    )
                } catch (e: RuntimeException) {
                    imagePickerListener.callback.invoke(
                        P_2.C("others", e.message)
                    )
                } finally {
                    imagePickerListener.callback = null
                }
            }

            else -> {
                (this.target as View).performHapticFeedback(this.arg as Int)
            }
        }
    }


}
