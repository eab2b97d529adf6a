// Stand-in for SoLoader's unpacking source: the libraries (f) it unpacks into its directory (a); d(flags) prepares it again.
package com.facebook.soloader

import java.io.File

open class I_2(@JvmField val a: File, private val name: String, private val entries: List<Entry>) : B_2() {
    /** One library the source unpacks; a is its file name. */
    class Entry(@JvmField val a: String)

    @JvmField var prepareFlags = -1

    open fun f(): List<Entry> = entries

    fun b(): String = name

    fun d(flags: Int) {
        prepareFlags = flags
    }
}
