/*
 * Groups several unrelated interface implementations on one class, with the constructor variant
 * choosing between event-name pairs. It makes KeyAgreement engines, finds a toolbar's title view,
 * builds drawables from drawable-backed image sources and builds a fixed per-priority schedule
 * configuration. It also tries to recover after native library link failures: it walks the given
 * sources and, on the first missing file in a source, calls d(2) on that source and reports
 * success. The instance methods read no state besides variant, which is fixed at construction.
 */
package app.bridge

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.cache.TimeSource
import app.core.HelperComponent
import app.core.HelperService
import app.crypto.EngineFactory
import app.di.ValueProvider
import app.drawables.ImageDrawableFactory
import app.events.ScreenEventNames
import app.image2.BaseDrawableImage
import app.image2.DrawableImage
import app.image2.ImageSource
import app.recovery.LinkErrorRecovery
import app.scheduling.ConfigFlag
import app.scheduling.PriorityConfig
import app.scheduling.PriorityScheduleConfig
import app.transport.TransportPriority
import com.facebook.soloader.A_2
import com.facebook.soloader.B_2
import com.facebook.soloader.I_2
import com.facebook.soloader.b_2
import java.io.File
import java.security.Provider
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import javax.crypto.KeyAgreement

open class AppHelperProvider(@JvmField val variant: Int) : EngineFactory, ScreenEventNames, ImageDrawableFactory, LinkErrorRecovery, ValueProvider, HelperComponent, HelperService {

    companion object {
        @JvmField
        var instance: AppHelperProvider? = null

        @JvmStatic
        fun findTitleView(toolbar: Toolbar): TextView? {
            // Children are scanned in index order, and the first TextView whose text matches the
            // toolbar title by content wins; TextUtils.equals also treats two nulls as equal.
            val childCount = toolbar.childCount
            for (i in 0 until childCount) {
                val child = toolbar.getChildAt(i)
                if (child is TextView && TextUtils.equals(child.text, toolbar.title)) {
                    return child
                }
            }
            return null
        }
    }

    /**
     * Ignores f and always returns full opacity 1.0; subclasses can override it because both the
     * class and the method are open.
     */
    open fun getAlpha(f: Float): Float = 1.0f

    override fun getInstance(algorithm: String, cryptoProvider: Provider?): Any {
        // With no provider, the JCA picks the first installed provider that supports algorithm;
        // either path throws NoSuchAlgorithmException when none does.
        return if (cryptoProvider == null) {
            KeyAgreement.getInstance(algorithm)
        } else {
            KeyAgreement.getInstance(algorithm, cryptoProvider)
        }
    }

    override fun supportsImageType(item: ImageSource): Boolean {
        return item is DrawableImage
    }

    /**
     * Variant 1 maps to the tab-selection-prevented pair and every other value to will-disappear;
     * getEventName uses the same switch and must stay in step with it.
     */
    override fun getCallbackName(): String = when (variant) {
        1 -> "onTabSelectionPrevented"
        else -> "onWillDisappear"
    }

    override fun recover(error: UnsatisfiedLinkError, sources: Array<B_2>): Boolean {
        // Only A_2 errors are handled; any other link error returns false at once, without
        // logging.
        if (error !is A_2) return false
        
        Log.e("SoLoader", "Checking /data/data missing libraries.")
        var recovered = false

        for (source in sources) {
            // b_2 sources are skipped even though they are also I_2.
            if (source is I_2 && source !is b_2) {
                try {
                    val entries = source.f()
                    for (entry in entries) {
                        // Each entry from f() is checked as a file named entry.a under source.a.
                        // Only the first missing file in a source triggers d(2), and the break
                        // then moves on to the next source, so several sources can each be
                        // handled.
                        val file = File(source.a, entry.a).takeIf { it.exists() }
                        if (file == null) {
                            Log.e("SoLoader", "Missing ${entry.a} from ${source.b()}, will force prepare.")
                            source.d(2)
                            recovered = true
                            break
                        }
                    }
                } catch (e: Exception) {
                    Log.e("SoLoader", "Encountered an exception while recovering from /data/data failure ", e)
                    // An exception in any source aborts the whole recovery with false, even if an
                    // earlier source already received d(2).
                    return false
                }
            }
        }

        // True means at least one source had a missing file and received d(2).
        if (recovered) {
            Log.e("SoLoader", "Successfully recovered from /data/data disk failure.")
            return true
        } else {
            Log.e("SoLoader", "No libraries missing from unpacking so paths while recovering /data/data failure")
            return false
        }
    }

    override fun get(): Any {
        val timeSource = TimeSource()
        val map = HashMap<TransportPriority, PriorityConfig>()

        // DEFAULT and HIGHEST share the same empty set, so neither has any ConfigFlag; only
        // VERY_LOW gets DEVICE_IDLE.
        val flags: Set<ConfigFlag>? = Collections.emptySet()
        flags?.let {
            map[TransportPriority.DEFAULT] = PriorityConfig(30000L, 86400000L, it)
        } ?: throw NullPointerException("Null flags")

        flags?.let {
            map[TransportPriority.HIGHEST] = PriorityConfig(1000L, 86400000L, it)
        } ?: throw NullPointerException("Null flags")

        val idleFlags: Set<ConfigFlag>? = Collections.unmodifiableSet(
            HashSet(Arrays.asList(ConfigFlag.DEVICE_IDLE))
        )
        idleFlags?.let {
            map[TransportPriority.VERY_LOW] = PriorityConfig(86400000L, 86400000L, it)
        } ?: throw NullPointerException("Null flags")

        // Keys are enum constants, so the size counts distinct priorities; if TransportPriority
        // has constants beyond the three put above, this throws IllegalStateException.
        if (map.keys.size < TransportPriority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }

        return PriorityScheduleConfig(timeSource, map)
    }

    override fun getEventName(): String = when (variant) {
        1 -> "topTabSelectionPrevented"
        else -> "topWillDisappear"
    }

    override fun createDrawable(item: ImageSource): Drawable? {
        // Items that are not DrawableImage give null, as do images whose drawable or constant
        // state is null. Otherwise newDrawable returns a fresh instance built from the shared
        // constant state, so bounds set by the caller stay off the stored drawable.
        val drawableImage = if (item is DrawableImage) item else null
        return (drawableImage as BaseDrawableImage?)?.drawable?.constantState?.newDrawable()
    }
}
