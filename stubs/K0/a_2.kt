// Stand-in for androidx.window's bounds: Android's Rect.
package K0

typealias a_2 = android.graphics.Rect
