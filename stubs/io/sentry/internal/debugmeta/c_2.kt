// Stand-in for an obfuscated class the app uses as a holder of two values b and c, and as a SQLite driver.
package io.sentry.internal.debugmeta

import androidx.sqlite.driver.AndroidSQLiteDriver

class c_2(@JvmField var b: Any?, @JvmField var c: Any?) {
    /** Gradient colour stops: the colours and their offsets. */
    constructor(colors: List<Int>, offsets: List<Float>) : this(colors.toIntArray(), offsets.toFloatArray())

    /** Start, center and end colours at 0, 0.5 and 1. */
    constructor(start: Int, center: Int, end: Int) : this(intArrayOf(start, center, end), floatArrayOf(0f, 0.5f, 1f))

    /** Start and end colours at 0 and 1. */
    constructor(start: Int, end: Int) : this(intArrayOf(start, end), floatArrayOf(0f, 1f))

    /** Opens a connection to the named database. */
    fun n(fileName: String): x0.a_2 = AndroidSQLiteDriver().n(fileName)
}
