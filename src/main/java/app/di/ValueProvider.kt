package app.di

/** Supplies one value. */
interface ValueProvider {
    fun get(): Any
}
