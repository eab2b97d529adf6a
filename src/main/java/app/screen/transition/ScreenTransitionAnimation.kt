/*
 * Forwards each frame's interpolated progress, plus whether the fragment is not resumed, to the
 * screen fragment's j method.
 */
package app.screen.transition

import android.view.animation.Animation
import android.view.animation.Transformation

import com.swmansion.rnscreens.ScreenFragment

class ScreenTransitionAnimation(val screenFragment: ScreenFragment) : Animation() {
  override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
    super.applyTransformation(interpolatedTime, t)
    screenFragment.j(interpolatedTime, !screenFragment.isResumed)
  }
}
