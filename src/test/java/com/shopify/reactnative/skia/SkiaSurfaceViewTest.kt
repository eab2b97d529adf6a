/*
 * Drives SkiaSurfaceView's SurfaceHolder callbacks by hand and checks what its delegate, a
 * SkiaPictureView, receives. The delegate must get the surface and the laid-out size, and lose the
 * surface when it is destroyed. Detaching from the window must also release a surface that is
 * still held.
 */
package com.shopify.reactnative.skia

import android.graphics.SurfaceTexture
import android.view.Surface
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSurfaceView

@RunWith(RobolectricTestRunner::class)
class SkiaSurfaceViewTest {
    /**
     * Hands out one real Surface over a SurfaceTexture, so the test can see the view release it.
     */
    private class Holder : ShadowSurfaceView.FakeSurfaceHolder() {
        val created = Surface(SurfaceTexture(0))
        override fun getSurface() = created
    }

    @Test
    fun surfaceEventsReachThePictureView() {
        val view = SkiaSurfaceView(RuntimeEnvironment.getApplication())
        val picture = SkiaPictureView()
        view.delegate = picture
        val holder = Holder()
        // The layout sets the size, so 40 is what reaches picture.width.
        view.layout(0, 0, 40, 30)
        view.surfaceCreated(holder)
        assertEquals(40, picture.width)
        assertSame(holder.surface, picture.surface)
        view.layout(0, 0, 60, 50)
        view.surfaceChanged(holder, 0, 60, 50)
        assertEquals(50, picture.height)
        view.surfaceDestroyed(holder)
        assertFalse(holder.surface.isValid)
        assertNull(picture.surface)

        val next = Holder()
        view.surfaceCreated(next)
        // There is no surfaceDestroyed here: detaching alone must release the second surface.
        view.onDetachedFromWindow()
        assertFalse(next.surface.isValid)
    }
}
