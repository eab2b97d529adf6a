// Stand-in for the transport library's events database: creates the tables the event store uses.
package A2

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class n_2(context: Context?, name: String, version: Int) : SQLiteOpenHelper(context, name, null, version) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, " +
            "transport_name TEXT NOT NULL, payload BLOB, num_attempts INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)")
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, " +
            "events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))")
    }

    /**
     * Upgrades do nothing in this stub, unlike the transport library's schema manager, which
     * migrates older event tables.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        /** The schema version. */
        const val d = 1
    }
}
