/*
 * Pairs a bounds Rect with a density value and gives the pair value semantics. equals requires the
 * exact same class plus equal bounds and density, and hashCode is the bounds hash times 31 plus
 * the density hash.
 */
package app.window

import android.graphics.Rect

class WindowMetrics(
    @JvmField val bounds: Rect,
    @JvmField val density: Float,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (WindowMetrics::class.java != other?.javaClass) {
            return false
        }
        other as WindowMetrics
        if (bounds != other.bounds) {
            return false
        }
        return density == other.density
    }

    override fun hashCode(): Int {
        val result = bounds.hashCode() * 31
        return density.hashCode() + result
    }

    override fun toString(): String {
        return "WindowMetrics(_bounds=$bounds, density=$density)"
    }

}
