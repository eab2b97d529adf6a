package app.storage

/** Binds storage entries to statements; kind selects the table. */
class StorageEntryAdapter(@JvmField val kind: Int)
