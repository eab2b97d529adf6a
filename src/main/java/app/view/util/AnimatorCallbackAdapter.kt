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
  override fun onAnimationCancel(animation: Animator) {
        when (kind) {
            // Animator also calls onAnimationEnd after a cancel, so the same reset runs twice
            // there.
            6 -> {
                val lambda = target as ActionBarOverlayLayout
                lambda.w = null
                lambda.j = false
            }
            8 -> {
                val lambda = target as AnimatedViewController
                // A cancel only clears the flag. onAnimationFinished runs from the end callback
                // that follows.
                lambda.isAnimating = false
            }
            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> {
                val lambda = target as TransitionController
                lambda.finish()
                // The listener removes itself so a reused animator does not call finish() again.
                animation.removeListener(this)
            }
            1 -> {
                val lambda = target as TintedDrawable
                // A copy is iterated so the bindings can change during setTintList without a
                // ConcurrentModificationException.
                for (tintInfo in ArrayList(lambda.tintBindings)) {
                    val drawableCompat = tintInfo!!.source
                    val color = drawableCompat.tintList
                    if (color != null) lambda.setTintList(color)
                }
            }
            2 -> {
                val lambda = target as HideBottomViewOnScrollBehavior<*>
                lambda.k = null
            }
            3 -> {
                val lambda = target as HideViewOnScrollBehavior<*>
                lambda.k = null
            }
            4 -> {
                val lambda = target as BottomSheetBehavior<*>
                lambda.Q(5)
                // The sheet's view is re-laid out only while the weak reference still holds it.
                if (lambda.W != null && lambda.W.get() != null) {
                    (lambda.W.get() as View).requestLayout()
                }
            }
            5 -> {
                val lambda = target as SlideController
                lambda.view.translationY = 0f
                lambda.setOffset(0f)
            }
            6 -> {
                val lambda = target as ActionBarOverlayLayout
                lambda.w = null
                lambda.j = false
            }
            7 -> {
                val lambda = target as SideSheetBehavior<*>
                lambda.x(5)
                // The sheet's view is re-laid out only while the weak reference still holds it.
                if (lambda.p != null && lambda.p.get() != null) {
                    (lambda.p.get() as View).requestLayout()
                }
            }
            8 -> {
                val lambda = target as AnimatedViewController
                lambda.isAnimating = false
                lambda.getTargetView().onAnimationFinished()
            }
            else -> {
                // Restarting from its own end callback makes the animation repeat for as long as
                // this listener stays attached.
                val lambda = target as IndicatorAnimation
                lambda.resetState()
                lambda.animator.start()
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            1 -> {
                val lambda = target as TintedDrawable
                for (tintInfo in ArrayList(lambda.tintBindings)) {
                    val drawableCompat = tintInfo!!.source
                    val color = drawableCompat.tintList
                    if (color != null) {
                        // At start the tint is the colour for the source's current state set,
                        // falling back to the list's default. At end the whole list is applied.
                        lambda.setTint(color.getColorForState(drawableCompat.stateSet, color.defaultColor))
                    }
                }
            }
            8 -> {
                val lambda = target as AnimatedViewController
                lambda.isAnimating = true
                lambda.onAnimationStarted()
            }
            else -> super.onAnimationStart(animation)
        }
    }
}
