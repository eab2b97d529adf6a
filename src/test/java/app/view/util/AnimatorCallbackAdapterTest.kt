/*
 * Tests AnimatorCallbackAdapter, an animator listener whose start, end and cancel handling depends
 * on an integer kind and on the target it was given. Each test builds a target, calls the listener
 * methods directly with one shared ValueAnimator, and checks the state left on the target. The
 * checks cover a finished transition, applied tints, behaviours and sheets reset, an animated
 * view's flags, and an indicator restarted.
 */
package app.view.util

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.widget.ActionBarOverlayLayout
import app.animation.AnimatedView
import app.animation.AnimatedViewController
import app.graphics.TintedDrawable
import app.indicator.IndicatorAnimation
import app.motion.SlideController
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class AnimatorCallbackAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Created fresh for each test instance; only the indicator test starts it, and that test
     * cancels it at the end.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f)

    /**
     * Shortcut for kinds that only act when the animation ends.
     */
    private fun end(target: Any, kind: Int) = AnimatorCallbackAdapter(target, kind).onAnimationEnd(animator)

    @Test
    fun transitionFinishesOnceAndRemovesItsListener() {
        var finished = 0
        val adapter = AnimatorCallbackAdapter(TransitionController { finished++ }, 0)
        animator.addListener(adapter)
        // Ending once calls the finish callback once and removes the adapter from the animator;
        // the listener list can be null, hence orEmpty.
        adapter.onAnimationEnd(animator)
        assertEquals(1, finished)
        assertFalse(animator.listeners.orEmpty().contains(adapter))
    }

    @Test
    fun tintFollowsTheSourceStateAtStartAndTheListAtEnd() {
        val tints = ArrayList<ColorStateList?>()
        val drawable = TintedDrawable(object : ColorDrawable() {
            override fun setTintList(tint: ColorStateList?) {
                tints.add(tint)
            }
        })
        val list = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()), intArrayOf(1, 2))
        // The first binding has a list and the pressed state; the second has neither.
        drawable.tintBindings.add(TintedDrawable.TintBinding(TintedDrawable.TintSource(list, intArrayOf(android.R.attr.state_pressed))))
        drawable.tintBindings.add(TintedDrawable.TintBinding(TintedDrawable.TintSource(null, intArrayOf())))
        val adapter = AnimatorCallbackAdapter(drawable, 1)
        // At start, the first binding gets a single-colour list for its state, and pressed gives
        // 1; at end, it gets the whole list back. The second binding has no list and yields no
        // tint, so two tints are recorded.
        adapter.onAnimationStart(animator)
        adapter.onAnimationEnd(animator)
        assertEquals(2, tints.size)
        assertEquals(1, tints[0]!!.defaultColor)
        assertEquals(list, tints[1])
    }

    @Test
    fun behavioursAndSheetsResetAtEnd() {
        val behaviour = HideBottomViewOnScrollBehavior<View>()
        behaviour.k = animator
        // Kind 2 nulls the field that held the animator.
        end(behaviour, 2)
        assertNull(behaviour.k)

        val sheetView = View(context)
        val bottom = BottomSheetBehavior<View>()
        bottom.W = WeakReference(sheetView)
        // Kind 4 leaves the bottom sheet in state 5 and requests layout on the view held by its
        // weak reference; kind 7 also ends the side sheet in state 5.
        end(bottom, 4)
        assertEquals(5, bottom.state)
        assertTrue(sheetView.isLayoutRequested)
        val side = SideSheetBehavior<View>()
        end(side, 7)
        assertEquals(5, side.state)

        val overlay = ActionBarOverlayLayout()
        overlay.w = sheetView.animate()
        overlay.j = true
        // Kind 6 acts on cancel, clearing both overlay fields.
        AnimatorCallbackAdapter(overlay, 6).onAnimationCancel(animator)
        assertNull(overlay.w)
        assertFalse(overlay.j)

        val slide = SlideController(sheetView)
        sheetView.translationY = 12f
        slide.setOffset(0.5f)
        // Kind 5 resets the translation from 12 and the offset from 0.5 to 0.
        end(slide, 5)
        assertEquals(0f, sheetView.translationY, 0f)
        assertEquals(0f, slide.offset, 0f)
    }

    @Test
    fun animatedViewIsToldWhenItsAnimationStartsAndEnds() {
        val controller = AnimatedViewController(AnimatedView(context))
        val adapter = AnimatorCallbackAdapter(controller, 8)
        // Start sets isAnimating and gives the view transient state.
        adapter.onAnimationStart(animator)
        assertTrue(controller.isAnimating)
        assertTrue(controller.getTargetView().hasTransientState())
        // Cancel clears isAnimating but keeps the transient state; only end releases it.
        adapter.onAnimationCancel(animator)
        assertFalse(controller.isAnimating)
        assertTrue(controller.getTargetView().hasTransientState())
        adapter.onAnimationEnd(animator)
        assertFalse(controller.getTargetView().hasTransientState())
    }

    @Test
    fun indicatorRestartsFromAResetState() {
        val indicator = IndicatorAnimation(animator)
        indicator.fraction = 0.7f
        // Kind 9 resets the fraction from 0.7 to 0 and starts the animator again.
        end(indicator, 9)
        assertEquals(0f, indicator.fraction, 0f)
        assertTrue(animator.isStarted)
        // Stops the restarted animator so that it does not keep running after the test.
        animator.cancel()
    }
}
