package app.filter

// Decides whether an entry is kept.
interface EntryFilter<T> {
    fun apply(entry: T): Boolean
}
