package app.storage

/** The DAO's entry adapter: it holds only the kind of entry, which selects the table. */
class StorageEntryAdapter(@JvmField val kind: Int)
