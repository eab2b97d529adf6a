package app.sqlite

/** The database that a Room database works on. */
typealias SqlDatabase = android.database.sqlite.SQLiteDatabase
