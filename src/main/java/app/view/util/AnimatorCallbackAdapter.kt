/*
 * Serves as one animator listener for many owners: kind, fixed at construction, decides what
 * target is cast to and what each callback does. Most branches clear animation state or settle a
 * view once an animation ends. Cancel is handled only for kinds 6 and 8, and start only for kinds
 * 1 and 8; other kinds fall back to the adapter's empty defaults. On end, every kind outside 0 to
 * 8 treats target as an indicator animation and starts it again.
 */
package app.view.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import androidx.appcompat.widget.ActionBarOverlayLayout

import app.animation.AnimatedViewController
import app.graphics.TintedDrawable
import app.indicator.IndicatorAnimation
import app.motion.SlideController

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.behavior.HideViewOnScrollBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior

import java.util.ArrayList

// Animator callbacks shared by several targets; kind selects the target and its handling.
class AnimatorCallbackAdapter(@JvmField val target: Any?, @JvmField val kind: Int) : AnimatorListenerAdapter() {
  /**
   * Android's Animator.cancel also delivers onAnimationEnd afterwards, so kind 6 repeats its reset
   * there and kind 8 still reaches onAnimationFinished after a cancel.
   */
  override fun onAnimationCancel(animation: Animator) {
        when (kind) {
            6 -> {
                val layout = target as ActionBarOverlayLayout
                layout.w = null
                layout.j = false
            }
            8 -> {
                val controller = target as AnimatedViewController
                controller.isAnimating = false
            }
            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> {
                val transition = target as TransitionController
                transition.finish()
                // Removing this listener stops the transition from being finished again if the
                // same animator runs once more.
                animation.removeListener(this)
            }
            1 -> {
                val drawable = target as TintedDrawable
                // Iterating over a copy keeps the loop valid even if setTintList changes
                // tintBindings. Entries with no tint list are skipped.
                for (tintInfo in ArrayList(drawable.tintBindings)) {
                    val source = tintInfo.source
                    val tintList = source.tintList
                    if (tintList != null) drawable.setTintList(tintList)
                }
            }
            2 -> {
                val behavior = target as HideBottomViewOnScrollBehavior<*>
                behavior.k = null
            }
            3 -> {
                val behavior = target as HideViewOnScrollBehavior<*>
                behavior.k = null
            }
            4 -> {
                val behavior = target as BottomSheetBehavior<*>
                behavior.Q(5)
                if (behavior.W != null && behavior.W.get() != null) {
                    (behavior.W.get() as View).requestLayout()
                }
            }
            5 -> {
                val slide = target as SlideController
                slide.view.translationY = 0f
                slide.setOffset(0f)
            }
            6 -> {
                val layout = target as ActionBarOverlayLayout
                layout.w = null
                layout.j = false
            }
            7 -> {
                val behavior = target as SideSheetBehavior<*>
                behavior.x(5)
                if (behavior.p != null && behavior.p.get() != null) {
                    (behavior.p.get() as View).requestLayout()
                }
            }
            8 -> {
                val controller = target as AnimatedViewController
                controller.isAnimating = false
                // isAnimating is cleared before onAnimationFinished, so the view's hook sees the
                // controller as idle.
                controller.getTargetView().onAnimationFinished()
            }
            else -> {
                val indicator = target as IndicatorAnimation
                indicator.resetState()
                // The animator is started again only after resetState has run, so each new run
                // begins from the reset state.
                indicator.animator.start()
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            1 -> {
                val drawable = target as TintedDrawable
                for (tintInfo in ArrayList(drawable.tintBindings)) {
                    val source = tintInfo.source
                    val tintList = source.tintList
                    if (tintList != null) {
                        // At start, the drawable gets one colour picked for the source's state
                        // set, falling back to the list's default colour. The full list is applied
                        // only at end.
                        drawable.setTint(tintList.getColorForState(source.stateSet, tintList.defaultColor))
                    }
                }
            }
            8 -> {
                val controller = target as AnimatedViewController
                // The flag is set before onAnimationStarted, so code in that hook sees the
                // controller as animating.
                controller.isAnimating = true
                controller.onAnimationStarted()
            }
            else -> super.onAnimationStart(animation)
        }
    }
}
