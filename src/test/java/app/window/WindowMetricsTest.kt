/*
 * Checks that WindowMetrics are equal only when both bounds and density match, and never equal to
 * an unrelated object.
 */
package app.window

import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WindowMetricsTest {
    @Test
    fun equalsOnlyWithEqualBoundsAndDensity() {
        val metrics = WindowMetrics(Rect(0, 0, 10, 20), 2f)
        assertEquals(metrics, WindowMetrics(Rect(0, 0, 10, 20), 2f))
        assertNotEquals(metrics, WindowMetrics(Rect(0, 0, 10, 21), 2f))
        assertNotEquals(metrics, WindowMetrics(Rect(0, 0, 10, 20), 3f))
        assertNotEquals(metrics, object : Any() {})
        // The hash is the bounds' hash times 31 plus the density's hash, and toString names the
        // bounds field _bounds.
        assertEquals(Rect(0, 0, 10, 20).hashCode() * 31 + 2f.hashCode(), metrics.hashCode())
        assertEquals("WindowMetrics(_bounds=Rect(0, 0 - 10, 20), density=2.0)", metrics.toString())
    }
}
