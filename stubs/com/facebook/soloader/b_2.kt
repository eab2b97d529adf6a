// Stand-in for SoLoader's unpacking source for the app's own archive.
package com.facebook.soloader

import java.io.File

class b_2(directory: File, name: String, entries: List<Entry>) : I_2(directory, name, entries)
