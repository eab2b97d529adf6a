/*
 * Acts as one adapter object whose constructor fixes a numeric kind and a wrapped delegate, and
 * whose many unrelated interface methods each cast that delegate to the single type they need. It
 * covers WebView provider factory forwarding, swipe-dismiss offsetting, Room migration
 * registration, a synchronized map of encoded images, menu callback dispatch, a compare-and-set
 * state holder, a Task-to-continuation bridge and format-based image decoding. Only the
 * constructor that matches a method's expected delegate type makes that method usable; any other
 * pairing fails at the cast with ClassCastException. The delegate field is the only state the
 * methods share, and kind is read only by m, s and the Int constructor.
 */
package app.bridge

import B5.v_2

import E1.n_2
import E1.o_2

import M.s_2

import T.N_2
import T.a0_2
import T.i0_2

import android.content.ClipDescription
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import app.cache.ResourceKey
import app.cache.SimpleResourceKey
import app.crypto.EngineFactory
import app.image.EncodedImageException
import app.image2.EncodedImage
import app.menu.MenuModel

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.u1_2
import androidx.core.view.C_2
import androidx.fragment.app.j0_2

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.behavior.SwipeDismissBehavior

import io.sentry.android.core.s0_2

import java.security.NoSuchAlgorithmException
import java.util.TreeMap

import javax.crypto.NoSuchPaddingException
import javax.inject.Provider

import kotlinx.coroutines.CancellableContinuation

import org.asyncstorage.legacy_storage.StorageDb
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

import z5.E_2

/**
 * Shared implementation of several callbacks and wrappers; [kind] selects the behaviour and
 * [delegate] holds the wrapped object.
 */
class Delegate : x0.b_2, v2.b_2, n_2,
    F3.n_2, OnCompleteListener<Any?>, J0.p_2, J1.b_2, s_2, h1.d_2<Any?>, N2.b_2,
    Z2.a_2, l.h, androidx.appcompat.widget.o_2 {

    /**
     * Set exactly once by every constructor; m and s treat 19 as a separate branch, and the single
     * Int constructor uses 28 to choose a map delegate.
     */
    @JvmField
    val kind: Int

    /**
     * Every method casts this to its own expected type, so it must match the methods that will be
     * called; the (kind, flag) constructor leaves it null.
     */
    @JvmField
    var delegate: Any? = null

    private fun clearMenu(menu: MenuModel) { }

    override fun F(): Boolean { return true }
    /**
     * Forwards to the factory's createWebView and casts the result of W5.b_2.f to the WebView
     * provider boundary type; getStatics and getWebkitToCompatConverter follow the same pattern.
     */
    override fun a(webView: S3.i): WebViewProviderBoundaryInterface {
        return W5.b_2.f( WebViewProviderBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).createWebView(webView)) as WebViewProviderBoundaryInterface
    }

    /**
     * Moves the view a full width sideways and makes it transparent only when behavior.w accepts
     * it, returning true; otherwise the view is left as it was and false is returned.
     */
    override fun b(view: View): Boolean {
        val behavior = delegate as SwipeDismissBehavior<*>
        if (behavior.w(view)) {
            var direction = 0
            if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) direction = 1
            val swipeDirection = behavior.d
            // Offset is negative when d is 0 in an RTL layout or d is 1 in an LTR layout, and
            // positive otherwise; for a 300-pixel view, LTR with d 0 gives +300 and RTL with d 0
            // gives -300.
            val offset = if (swipeDirection == 0 && direction != 0 ||
                swipeDirection == 1 && direction == 0)
                    -view.width
                else view.width
            view.offsetLeftAndRight(offset)
            view.alpha = 0f
            return true
        }
        return false
    }
    override fun c(): Array<String> {
        // Returns the factory's feature array directly, with no filtering or copying here.
        return (delegate as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    /**
     * Performs only the two casts, so its one observable effect is a ClassCastException when key
     * or delegate has another type; g and l behave the same way.
     */
    override fun d(key: Any?) {
        key as ResourceKey?
        delegate as o_2
    }

    /**
     * Passes null as the second argument, and the two declared checked exceptions come straight
     * from the factory.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun e(algorithm: String?): Any? = (delegate as EngineFactory).getInstance(algorithm, null)

    /**
     * Expects the kind 28 map delegate: migrations are grouped by start version, then ordered by
     * end version in a TreeMap, so adding 1→3 and then 1→2 gives key 1 the ordered map {2, 3}.
     */
    fun addMigration(migration: t0.b_2) {
        val start = migration.startVersion
        val end = migration.endVersion
        val migrations = delegate as LinkedHashMap<Int, TreeMap<Int, t0.b_2>>
        var targetMap = migrations[start]
        if (targetMap == null) {
            targetMap = TreeMap()
            migrations[start] = targetMap
        }
        // A second migration with the same start and end replaces the first, and a warning names
        // both.
        if (targetMap.containsKey(end))
            Log.w("ROOM", "Overriding migration ${targetMap[end]} with $migration")
        targetMap[end] = migration
    }

    override fun g(key: Any?) {
        key as ResourceKey?
        delegate as o_2
    }

    override fun get(): Any {
        // Resolves the Context from the Provider on each call and builds a fresh A2.n_2 each time,
        // so no instance is cached here.
        val context = (delegate as Provider<*>).get() as Context?
        return A2.n_2(
            context,
            "com.google.android.datatransport.events", A2.n_2.d)
    }
    override fun getStatics(): StaticsBoundaryInterface {
        return W5.b_2.f(StaticsBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).statics) as StaticsBoundaryInterface
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return W5.b_2.f(WebkitToCompatConverterBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter)
                as WebkitToCompatConverterBoundaryInterface
    }

    override fun h(typeface: Typeface?) {
        val helper = delegate as V2.b_2
        if (helper.t(typeface))
            helper.l(false)
    }

    fun cancelAuthentication() {
        // Get the fragment that was added to the client's activity or fragment.
        val fragmentManager = delegate as j0_2?
        val tag = "BiometricPromptCompat"
        // A null fragment manager and a missing fragment each log an error and return without
        // throwing.
        if (fragmentManager == null) {
            Log.e(tag, "Unable to start authentication. Client fragment manager was null.")
            return
        }
        val biometricFragment: androidx.biometric.o_2? =
            fragmentManager.E("androidx.biometric.BiometricFragment") as androidx.biometric.o_2?
        if (biometricFragment == null) {
            Log.e(tag, "Unable to cancel authentication. BiometricFragment not found.")
            return
        }
        val reason = 3
        biometricFragment.h(reason)
    }

    /**
     * Removes all entries and closes their references.
     */
    fun closeAll() {
        // The values are copied and the map is cleared under the lock, but close runs afterwards
        // without it; null values are skipped.
        val valuesToClose: List<EncodedImage?>
        synchronized(this) {
            valuesToClose = ArrayList((delegate as HashMap<*, EncodedImage?>).values)
            (delegate as HashMap<*, *>).clear()
        }

        for (i in valuesToClose.indices) {
            val closeableReference = valuesToClose[i]
            closeableReference?.close()
        }
    }
    /**
     * Gets the cached reference and returns the new reference to the earlier cached reference if
     * exists. The caller owns the returned reference and responsible for closing this reference once
     * done.
     *
     * @param key the key used to lookup the cached reference
     * @return cached reference if exists, null otherwise
     */
    @Synchronized
    fun getCachedReference(key: SimpleResourceKey?): EncodedImage? {
        // Holds the lock on this and then on the entry; a valid entry yields a clone that the
        // caller must close, while the map keeps its own reference.
        val cachedEntry = (delegate as HashMap<Any?, EncodedImage?>)[key]
        if (cachedEntry != null) {
            synchronized(cachedEntry) {
                // When the entry is not valid, it is dropped and logged, and null is returned.
                if (EncodedImage.isValidInstance(cachedEntry)) {
                    return EncodedImage.cloneEncoded(cachedEntry)
                }
                (delegate as HashMap<Any?, EncodedImage?>).remove(key)
                e1.a_2.r(Delegate::class.java,
                    "Found closed reference %d for key %s (%d)", System.identityHashCode(cachedEntry),
                    key!!.uriString, System.identityHashCode(key))
            }
            return null
        }
        // Reached only when the map has no entry for key, so the result here is null.
        return cachedEntry
    }

    override fun l(key: Any?) {
        key as ResourceKey?
        delegate as o_2
    }

    /**
     * Kind 19 ignores the call; every other kind needs an ActionMenuView delegate and forwards the
     * menu to its v callback when one is set.
     */
    override fun m(menu: MenuModel) {
        when (kind) {
            19 -> { }
            else -> {
                val menuView = delegate as ActionMenuView
                val callback = menuView.v
                callback?.m(menu)
            }
        }
    }

    /**
     * With no configured database name only ":memory:" is accepted; otherwise the full paths or
     * the parts after the last '/' must match, so "/data/db/app.db" accepts "app.db" but rejects
     * "other.db" with IllegalArgumentException.
     */
    override fun n(fileName: String): x0.a_2 {
        val openHelper = delegate as y0.d_2
        val databaseName = openHelper.databaseName
        if (databaseName == null) {
            require(fileName == ":memory:") { "This driver is configured to open " +
                "an in-memory database but a file-based named '$fileName' was requested." }
        } else {
            require(databaseName == fileName ||
                databaseName.substringAfterLast('/') == fileName.substringAfterLast('/')) { "This driver is " +
                "configured to open a database named '${openHelper.databaseName}' but '$fileName' was requested." }
        }
        return A0.a_2(openHelper.g0())
    }

    /**
     * Reads the flow's stored value through E_2.e and returns null when it is the same object as
     * A5.c_2.b.
     */
    fun getState(): i0_2? {
        val stateFlow = delegate as E_2
        val nullSymbol: v_2 = A5.c_2.b
        val state = E_2.e.get(stateFlow)
        return (if (state === nullSymbol) null else state) as i0_2?
    }

    override fun onComplete(task: Task<Any?>) {
        // The delegate must be the continuation that is waiting on this task, and task.result is
        // read only when there is no exception and no cancellation.
        val continuation = delegate as CancellableContinuation<Any?>
        val exception = task.exception
        // Any exception wins. A cancelled task without one cancels the continuation instead of
        // resuming with a result.
        if (exception == null) {
            if (task.isCanceled) continuation.cancel(null)
            else continuation.resumeWith(Result.success(task.result))
            return }
        continuation.resumeWith(Result.failure(exception))
    }

    suspend fun filterAndMerge(keys: ArrayList<String>): List<S5.a_2> {
            var entries = (delegate as S5.l_2).a(keys)
            // Items from keys that are missing from the result are appended with null, in keys
            // order. Repeats are added once: a result of [x] with keys [x, y, y] gives [x, y].
            for (key in keys) {
                // Each key is searched across the whole growing list, so an item appended for an
                // earlier duplicate key stops later repeats from being added.
                if (entries.any { it.a == key }) continue
                entries = entries + S5.a_2(key, null) }
            return entries
    }

    /** Logs the number of entries held. */
    @Synchronized
    fun logCount() {
        e1.a_2.p(
            (delegate as HashMap<*, *>).size, Delegate::class.java, "Count = %d")
    }

    override fun release(value: Any?) {
        val bitmap = value as Bitmap?
        try { (delegate as N1.d_2).a(bitmap) } finally { bitmap!!.recycle() } }

    override fun s(menu: MenuModel, item: MenuItem): Boolean {
        when (kind) {
            // For kind 19 the result is true only when listener e is set and y4.e_2.d returns
            // false for the item.
            19 -> {
                val listener: X2.n_2? = (delegate as L2.e_2).e
                return listener != null
                        && !y4.e_2.d((listener as s0_2).b as y4.e_2, item) }
            else -> { val listener = (delegate as ActionMenuView).A
                var result = false
                if (listener != null) {
                    // Requires the ActionMenuView's A listener to be another Delegate whose
                    // delegate is a Toolbar.
                    val toolbar = (listener as Delegate).delegate as Toolbar
                    // Call the Toolbar's menu host first, then its click listener.
                    val handled = if (toolbar.G.a(item)) {
                        true
                    } else {
                        // Reached only when toolbar.G.a returned false, so the click listener
                        // never sees an item the menu host already took.
                        val clickListener: u1_2? = toolbar.I
                        // A null listener is fine
                        clickListener?.onMenuItemClick(item) ?: false
                    }
                    if (handled) result = true }
                return result }
        }
    }

    fun removeEntry(key: ResourceKey) {
        val oldRef: EncodedImage?
        synchronized(this) { // Remove the old entry if one is present.
            // Only the removal is done under the lock. isValid and close run outside it.
            oldRef = (
                    delegate as HashMap<ResourceKey,
                            EncodedImage?>).remove(key) }
        // An absent key leaves nothing to close.
        if (oldRef == null) { return }
        // close runs in finally, so the reference is closed even when isValid throws.
        try { oldRef.isValid()
        } finally { oldRef.close() } }

    @Synchronized
    fun putEntry(key: ResourceKey, valueRef: EncodedImage) {
        // Throws IllegalArgumentException unless valueRef is valid.
        require(EncodedImage.isValidInstance(valueRef))

        val oldValueRef = (delegate as HashMap<ResourceKey,
                EncodedImage?>)[key]
        // With no existing entry under key, the map is left unchanged and the method returns.
        if (oldValueRef == null) return

        // h1.b_2.o is applied to both references, and the comparison below runs only when both
        // results are non-null.
        val oldUnderlyingRef = h1.b_2.o(oldValueRef.reference)
        val newUnderlyingRef = h1.b_2.o(valueRef.reference)
        if (oldUnderlyingRef != null && newUnderlyingRef != null) {
            // Only an entry that still holds the same underlying value is removed.
            val sameValue = try {
                // Identity comparison, so two distinct but equal underlying values count as
                // different and the entry is kept.
                if (oldUnderlyingRef.L() !== newUnderlyingRef.L()) {
                    false
                } else {
                    (delegate as HashMap<ResourceKey, EncodedImage?>).remove(key)
                    true
                }
            } catch (e: Throwable) {
                newUnderlyingRef.close()
                oldUnderlyingRef.close()
                oldValueRef.close()
                throw e
            }
            if (sameValue) {
                newUnderlyingRef.close()
                oldUnderlyingRef.close()
                oldValueRef.close()
                logCount()
                return
            }
        }
        // Reached when either underlying reference is null or the values differ; the entry stays
        // in the map and oldValueRef is closed.
        h1.b_2.B(newUnderlyingRef)
        h1.b_2.B(oldUnderlyingRef)
        oldValueRef.close() }

    /**
     * Decodes an encoded image according to its image format.
     *
     * @param encodedImage encoded image reference
     * @param length image length
     * @param qualityInfo quality information for the image
     * @param options options used during decoding
     * @return the decoded image, or null
     */
    override fun v(encodedImage: EncodedImage,
                   length: Int, qualityInfo: L1.k_2, options: F1.b_2): L1.b_2? {
        // Each field of encodedImage is read only after ensureDimensions.
        encodedImage.ensureDimensions()
        // The format read here chooses one of the branches below, tested in order from B1.b_2.a
        // down to the final fallback.
        val imageFormat = encodedImage.imageFormat
        val decoder = delegate as C1.d_2
        val isRounded = false
        val colorSpace: ColorSpace?
        if (isRounded) {
            encodedImage.ensureDimensions()
            colorSpace = encodedImage.colorSpace
        } else {
            colorSpace = null
        }

        // The bitmap reference goes to h1.b_2.B if wrapping throws, and is closed once the wrapped
        // image has been built.
        if (imageFormat === B1.b_2.a) {
            val bitmapReference = (decoder.c as O1.e_2).a(encodedImage, options.a, length, colorSpace)
            val closeableImage: L1.a_2 = try {
                bitmapReference!!
                encodedImage.ensureDimensions()
                val rotationAngle = encodedImage.rotationAngle
                encodedImage.ensureDimensions()
                val exifOrientation = encodedImage.exifOrientation
                val image: L1.a_2 = L1.e_2(bitmapReference, qualityInfo, rotationAngle, exifOrientation)
                // The flag is stored only when L1.a_2.c lists "is_rounded".
                if (L1.a_2.c.contains("is_rounded")) {
                    image.a.put("is_rounded", isRounded)
                }
                image
            } catch (e: Throwable) {
                h1.b_2.B(bitmapReference)
                throw e
            }
            bitmapReference.close()
            return closeableImage
        }
        // Both width and height must be known; a -1 in either one throws instead of reaching
        // decoder.r.
        if (imageFormat === B1.b_2.c) {
            encodedImage.ensureDimensions()
            // A width or height of -1 is rejected with EncodedImageException.
            if (encodedImage.width != -1) {
                encodedImage.ensureDimensions()
                if (encodedImage.height != -1) {
                    return decoder.r(encodedImage, options)
                }
            }
            throw EncodedImageException("image width or height is incorrect", encodedImage)
        }
        if (imageFormat === B1.b_2.j) {
            return decoder.r(encodedImage, options)
        }
        // Format m is delegated to decoder.b, which runs its own v with the same arguments; with
        // no such decoder the result is null.
        if (imageFormat === B1.b_2.m) {
            val fallbackDecoder = decoder.b as J1.b_2?
            if (fallbackDecoder != null) {
                return fallbackDecoder.v(encodedImage, length, qualityInfo, options)
            }
            return null
        }
        // Format B1.c_2.c throws, and every format not matched above goes to decoder.r.
        if (imageFormat === B1.c_2.c) {
            throw EncodedImageException("unknown image format", encodedImage)
        }
        return decoder.r(encodedImage, options)
    }

    /**
     * Updates the state associated with this instance.
     *
     * @param newState the new state
     */
    public fun setState(newState: i0_2) {
        val stateFlow = delegate as E_2
        // Retries until f swaps the value that was read for the computed one, so a concurrent
        // writer forces a fresh read and a new decision.
        do {
        val nullSymbol: v_2 = A5.c_2.b
        val stored = E_2.e.get(stateFlow)
        val oldState = (if (stored === nullSymbol) null else stored) as i0_2?
        val nextState: i0_2 = if (oldState is a0_2) newState
            else if (oldState == T.j0_2.b) newState
            else when (oldState) {
                is T.d_2 -> {
                    if (newState.a > oldState.a) newState else oldState }
                is N_2 -> {
                    oldState }
                else -> { throw C0.c_2() }
            }
        } while (!stateFlow.f(oldState ?: nullSymbol, nextState)) }

    /**
     * Leaves delegate null, so only methods that do not cast it can be used.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 28 gets the map that addMigration expects; every other kind gets an E_2 starting at
        // T.j0_2.b, which is the form getState and setState read.
        delegate = when (kind) {
            28 -> { LinkedHashMap<Any?, Any?>() }
            else -> { E_2(T.j0_2.b) }
        }
    }

    constructor(callback: o_2) {
        kind = 7
        delegate = J0.h(callback, 5) }

    constructor(openHelper: y0.d_2) {
        kind = 1
        delegate = openHelper }

    constructor(view: View) {
        kind = 26
        delegate = when {
            // Below Android R the view is wrapped by J0.h; from R on a C_2 is built and its c
            // field is set to the same view.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> J0.h(view, 21)
            else -> { val wrapper = C_2(view, 21)
                wrapper.c = view; wrapper } } }

    constructor(contentUri: Uri, description: ClipDescription, linkUri: Uri) {
        kind = 14
        delegate = when {
            // From Android N_MR1 on the delegate is a P.e_2; older versions get a C1.d_2 built
            // from the same three values.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
            -> P.e_2(contentUri, description, linkUri)
            else -> C1.d_2(contentUri, description, linkUri, 4)
        }
    }

    constructor(textView: TextView) {
        kind = 29
        this.delegate = b0.g_2(textView) }

    constructor(
            storageDb: StorageDb) {
        kind = 15
        // Stores the result of storageDb.b() rather than storageDb itself.
        this.delegate = storageDb.b() }
}
