/*
 * Gathers static view helpers: listener attach and detach calls that tolerate a dead
 * ViewTreeObserver, and drawable-to-ColorStateList conversion. It also holds thin wrappers over
 * View, ViewGroup and WebSettings methods, a check of whether a view is actually visible on
 * screen, and a recursive walk that mirrors a view tree into hierarchy nodes.
 */
package app.view.util

import android.content.res.ColorStateList
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebSettings

import app.hierarchy.ViewNodeFactory

import io.sentry.ILogger
import io.sentry.r2_2

object ViewUtils {

    @JvmStatic
    fun addOnDrawListenerSafely(view: View?, listener: ViewTreeObserver.OnDrawListener) {
        // The observer can die between this check and the call, so an IllegalStateException is
        // still caught, and the listener is then not added.
        if (view == null || view.viewTreeObserver == null || !view.viewTreeObserver.isAlive) {
            return
        }
        try {
            view.viewTreeObserver.addOnDrawListener(listener)
        } catch (ignored: IllegalStateException) {
            // ignored
        }
    }

    @JvmStatic
    fun toColorStateList(drawable: Drawable?): ColorStateList? {
        // A ColorDrawable gives a one-colour list, and from API 29 a ColorStateListDrawable
        // returns its own list. Any other drawable, or null, yields null.
        if (drawable is ColorDrawable) {
            return ColorStateList.valueOf(drawable.getColor())
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            && (drawable is ColorStateListDrawable)
        ) {
            return drawable.getColorStateList()
        }
        return null
    }

    @JvmStatic
    fun getTransitionAlphaCompat(view: View): Float {
        return view.transitionAlpha
    }

    @JvmStatic
    fun computeVisibleRect(view: View): Pair<Boolean, Rect?> {
        // A detached view, or one whose window is not VISIBLE, reports false with a null rect and
        // no further checks.
        if (!view.isAttachedToWindow) {
            return Pair(false, null)
        }
        if (view.windowVisibility != View.VISIBLE) {
            return Pair(false, null)
        }

        // The walk climbs through every View ancestor and stops at the first parent that is not a
        // View, which covers the top of the tree.
        var parent: Any? = view
        while (parent is View) {
            var transitionAlpha: Float = 1f
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                transitionAlpha = getTransitionAlphaCompat(parent)
            }
            // A single ancestor with alpha or transition alpha at or below zero, or one that is
            // not VISIBLE, hides the view. Below API 29, transition alpha stays 1 and never
            // triggers.
            if (parent.alpha <= 0 || transitionAlpha <= 0 || parent.visibility != View.VISIBLE) {
                return Pair(false, null)
            }
            parent = parent.getParent()
        }
        val rect = Rect()
        // Only after every ancestor passes does getGlobalVisibleRect decide. A view clipped out
        // completely gives false, and the rect is returned in both cases.
        val isVisible = view.getGlobalVisibleRect(rect, Point())
        return Pair(isVisible, rect)
    }

    @JvmStatic
    fun removePreDrawListenerSafely(
      view: View?,
      listener: io.sentry.android.replay.B_2?
    ) {
        if (view == null || view.viewTreeObserver == null || !view.viewTreeObserver.isAlive) {
            return
        }
        try {
            view.viewTreeObserver.removeOnPreDrawListener(listener)
        } catch (ignored: IllegalStateException) {
            // ignored
        }
    }

    @JvmStatic
    fun setForceDarkMode(settings: WebSettings, value: Int) {
        settings.setForceDark(value)
    }

    @JvmStatic
    fun setLeftTopRightBottomCompat(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        view.setLeftTopRightBottom(left, top, right, bottom)
    }

    @JvmStatic
    fun setTransitionAlphaCompat(view: View, alpha: Float) {
        view.setTransitionAlpha(alpha)
    }

    @JvmStatic
    fun setTransitionVisibilityCompat(visibility: Int, view: View) {
        view.setTransitionVisibility(visibility)
    }

    @JvmStatic
    fun setSuppressLayoutCompat(group: ViewGroup, suppressed: Boolean) {
        group.suppressLayout(suppressed)
    }

    @JvmStatic
    fun transformMatrixToGlobalCompat(view: View, matrix: Matrix) {
        view.transformMatrixToGlobal(matrix)
    }

    @JvmStatic
    fun transformMatrixToLocalCompat(view: View, matrix: Matrix) {
        view.transformMatrixToLocal(matrix)
    }

    @JvmStatic
    fun collectViewHierarchy(
      view: View,
      viewHierarchyNode: io.sentry.android.replay.viewhierarchy.h,
      options: r2_2,
      logger: ILogger,
      redactedViewHierarchy: MutableList<io.sentry.android.replay.viewhierarchy.h>?
    ) {
        if (view !is ViewGroup) return
        // When this check returns true, the group's children are not walked, so its node gets no
        // child list from here.
        if (io.sentry.android.replay.viewhierarchy.b_2.b(
            view,
            viewHierarchyNode,
            options,
            logger
          )
        ) {
            return
        }
        if (view.getChildCount() == 0) {
            return
        }

        val nodeChildren = ArrayList<io.sentry.android.replay.viewhierarchy.h>(view.getChildCount())
        for (i in 0 until view.getChildCount()) {
            // Null children are skipped, so the node list can be shorter than the child count.
            val childView = view.getChildAt(i) ?: continue
            val childNode = ViewNodeFactory.fromView(childView, viewHierarchyNode, options)
            nodeChildren.add(childNode)
            if (redactedViewHierarchy != null) {
                // Only f_2 nodes with e set go into redactedViewHierarchy. Because this happens
                // before recursing, the list fills in depth-first pre-order, and a null list skips
                // collecting.
                if (childNode is io.sentry.android.replay.viewhierarchy.f_2
                    && childNode.e
                ) {
                    redactedViewHierarchy.add(childNode)
                }
            }
            collectViewHierarchy(childView, childNode, options, logger, redactedViewHierarchy)
        }
        // The new list replaces g only after all children are built, and the early returns above
        // leave g as it was.
        viewHierarchyNode.g = nodeChildren
    }
}
