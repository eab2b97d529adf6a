/*
 * Robolectric tests for the ViewUtils helpers: adding and removing view tree observer listeners
 * without failing, turning color drawables into ColorStateList, working out a view's visible rect,
 * compat setters, and depth-first collection of a view hierarchy into masked nodes. Views are
 * built on the application context. When a test needs a view attached, it sets the view as the
 * content of the Activity built for this test instance and idles the main looper so the pending
 * attach and layout run. showApp tells the window whether the app is shown, so computeVisibleRect
 * can be checked with the window both shown and hidden.
 */
package app.view.util

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import android.widget.TextView
import io.sentry.ILogger
import io.sentry.android.replay.B_2
import io.sentry.android.replay.viewhierarchy.f_2
import io.sentry.android.replay.viewhierarchy.h
import io.sentry.r2_2
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewUtilsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own started Activity.
     */
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()

    private fun attach(view: View) {
        // The 100 by 100 layout params give the content a fixed size, so child sizes are known
        // once layout runs.
        controller.get().setContentView(view, ViewGroup.LayoutParams(100, 100))
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The window manager's part: it tells the window whether the app is shown.
    private fun showApp(shown: Boolean) {
        controller.get().window.decorView.viewRootImpl.dispatchAppVisibility(shown)
        // Idling runs the traversal that the visibility change posts, so later assertions see the
        // new state.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun listenersAreAddedAndRemovedSafely() {
        val view = View(context)
        // Holds the observer the view has while detached; attaching merges it into the window's
        // observer and leaves it dead, which the assert below checks.
        val floating = view.viewTreeObserver
        var draws = 0
        ViewUtils.addOnDrawListenerSafely(view) { draws++ }
        var frames = 0
        val frameListener = B_2 { frames++ }
        view.viewTreeObserver.addOnPreDrawListener(frameListener)
        // The listener was added directly and is removed through the helper, so one dispatch of
        // each kind counts one draw and no frames.
        ViewUtils.removePreDrawListenerSafely(view, frameListener)
        view.viewTreeObserver.dispatchOnDraw()
        view.viewTreeObserver.dispatchOnPreDraw()
        assertEquals(1, draws)
        assertEquals(0, frames)

        attach(view)
        assertFalse(floating.isAlive)
        // This view hands out the dead observer; the helper calls on it, and the call with a null
        // view, pass only if they return without throwing.
        val stale = object : View(context) {
            override fun getViewTreeObserver() = floating
        }
        ViewUtils.addOnDrawListenerSafely(stale) { draws++ }
        ViewUtils.removePreDrawListenerSafely(stale, frameListener)
        ViewUtils.addOnDrawListenerSafely(null) { draws++ }
    }

    @Test
    fun colorDrawablesGiveStateLists() {
        // A ColorDrawable of 5 gives a list whose default color is 5, a ColorStateListDrawable
        // returns its own list instance, and any other drawable gives null.
        assertEquals(5, ViewUtils.toColorStateList(ColorDrawable(5))!!.defaultColor)
        val list = ColorStateList.valueOf(9)
        assertSame(list, ViewUtils.toColorStateList(ColorStateListDrawable(list)))
        assertNull(ViewUtils.toColorStateList(GradientDrawable()))
    }

    @Test
    fun visibleRectNeedsAnAttachedShownView() {
        val child = View(context)
        val parent = FrameLayout(context)
        parent.addView(child, FrameLayout.LayoutParams(40, 30))
        // Detached, or attached while the app is not shown, gives (false, null); once shown, the
        // rect is 40 wide from the child's layout params.
        assertEquals(Pair(false, null), ViewUtils.computeVisibleRect(child))
        attach(parent)
        assertEquals(Pair(false, null), ViewUtils.computeVisibleRect(child))
        showApp(true)
        val (visible, rect) = ViewUtils.computeVisibleRect(child)
        assertTrue(visible)
        assertEquals(40, rect!!.width())
        // Parent alpha 0 hides the child as well, and restoring alpha 1 makes it visible again.
        parent.alpha = 0f
        assertEquals(Pair(false, null), ViewUtils.computeVisibleRect(child))
        parent.alpha = 1f
        assertTrue(ViewUtils.computeVisibleRect(child).first)
        showApp(false)
        assertEquals(Pair(false, null), ViewUtils.computeVisibleRect(child))
    }

    @Test
    fun compatSettersReachThePlatform() {
        val view = View(context)
        // Left 1 and right 11 give a width of 10.
        ViewUtils.setLeftTopRightBottomCompat(view, 1, 2, 11, 22)
        assertEquals(10, view.width)
        ViewUtils.setTransitionAlphaCompat(view, 0.25f)
        assertEquals(0.25f, ViewUtils.getTransitionAlphaCompat(view), 0f)
        val info = AccessibilityNodeInfo()
        CipherInitializer.setMinContentChangeDuration(info, Duration.ofMillis(250))
        assertEquals(Duration.ofMillis(250), CipherInitializer.getMinContentChangeDuration(info))
    }

    @Test
    fun hierarchyIsCollectedDepthFirst() {
        val first = TextView(context)
        val nestedText = TextView(context)
        val nested = FrameLayout(context)
        nested.addView(nestedText)
        nested.addView(View(context))
        val root = FrameLayout(context)
        root.addView(first)
        root.addView(nested)
        val options = r2_2()
        // Masking TextView by class name means both TextViews, and not the plain View, land in the
        // redacted list.
        options.maskViewClasses.add(TextView::class.java.name)
        val rootNode = h(null)
        val redacted = ArrayList<h>()
        ViewUtils.collectViewHierarchy(root, rootNode, options, object : ILogger {}, redacted)
        // Root has two entries in g; the second is the nested FrameLayout, whose first entry
        // points back to it as parent and whose plain View entry has e false.
        assertEquals(2, rootNode.g.size)
        val nestedNode = rootNode.g[1]
        assertEquals(2, nestedNode.g.size)
        assertSame(nestedNode, nestedNode.g[0].parent)
        assertFalse((nestedNode.g[1] as f_2).e)
        // Depth-first order puts the top-level TextView before the nested one.
        assertEquals(listOf(rootNode.g[0], nestedNode.g[0]), redacted)
    }
}
