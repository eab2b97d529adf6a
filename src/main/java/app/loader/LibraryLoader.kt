package app.loader

/** Loads a native library by its short name. */
interface LibraryLoader {
    fun loadLibrary(libraryName: String): Boolean
}
