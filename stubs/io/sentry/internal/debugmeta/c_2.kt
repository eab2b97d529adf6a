// Stand-in for an obfuscated class the app uses as a holder of two values b and c, and as a SQLite driver.
package io.sentry.internal.debugmeta

import androidx.sqlite.driver.AndroidSQLiteDriver

class c_2(@JvmField var b: Any?, @JvmField var c: Any?) {
    /** Opens a connection to the named database. */
    fun n(fileName: String): x0.a_2 = AndroidSQLiteDriver().n(fileName)
}
