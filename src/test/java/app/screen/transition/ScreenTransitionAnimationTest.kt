/*
 * Drives ScreenTransitionAnimation by hand and checks that each frame passes its interpolated
 * progress to the fragment, marking the transition as closing while the fragment is not resumed.
 */
package app.screen.transition

import android.view.animation.LinearInterpolator
import android.view.animation.Transformation
import com.swmansion.rnscreens.ScreenFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreenTransitionAnimationTest {
    @Test
    fun eachFrameReachesTheFragment() {
        val fragment = ScreenFragment()
        val animation = ScreenTransitionAnimation(fragment)
        animation.duration = 100
        animation.interpolator = LinearInterpolator()
        animation.startTime = 0
        // With start 0, duration 100 and a linear interpolator, time 25 gives progress 0.25.
        animation.getTransformation(25, Transformation())
        assertEquals(0.25f, fragment.transitionProgress, 0.001f)
        assertTrue(fragment.transitionClosing)
        // Once the fragment is resumed, the next frame at time 50 reports 0.5 and not closing.
        fragment.isResumed = true
        animation.getTransformation(50, Transformation())
        assertEquals(0.5f, fragment.transitionProgress, 0.001f)
        assertFalse(fragment.transitionClosing)
    }
}
