package app.database

import app.repository.StorageRepository

/** The shared-storage database's statements, run on its repository's database. */
class StorageDatabase(@JvmField val repository: StorageRepository)
