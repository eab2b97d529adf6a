package app.dispatch;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;

import metrics.DropReason;

import transport.Event;
import transport.EventContext;

/** Keeps events and the counts of dropped events in the events database. */
public final class SqliteEventStore implements EventStore, MetricsStore {
    public final StoreConfig config;
    private final SQLiteOpenHelper schema;

    public SqliteEventStore(SQLiteOpenHelper schema, StoreConfig config) {
        this.schema = schema;
        this.config = config;
    }

    public SQLiteDatabase getDatabase() {
        return schema.getWritableDatabase();
    }

    /** Loads up to limit events of the context's backend and priority, oldest first. */
    public ArrayList<StoredEvent> loadEvents(SQLiteDatabase db, EventContext context, int limit) {
        ArrayList<StoredEvent> events = new ArrayList<>();
        Cursor cursor = db.query("events", new String[]{"_id", "transport_name", "payload"},
            "backend_name = ? AND priority = ?", new String[]{context.backendName, String.valueOf(context.priority.ordinal())},
            null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                events.add(new StoredEvent(cursor.getLong(0), context, new Event(cursor.getString(1), cursor.getBlob(2), Collections.emptyMap())));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /** Joins numeric ids for an IN clause: 3, 7 and 9 give "(3,7,9)". */
    public static String toIdList(Iterable<?> ids) {
        StringBuilder list = new StringBuilder("(");
        for (Object id : ids) {
            if (list.length() > 1) list.append(',');
            list.append(((Number) id).longValue());
        }
        return list.append(')').toString();
    }

    /** Adds count to the events of the transport dropped for the reason. */
    public void recordDroppedEvent(int count, DropReason reason, String transportName) {
        SQLiteDatabase db = getDatabase();
        Object[] key = {transportName, reason.ordinal()};
        db.execSQL("INSERT OR IGNORE INTO log_event_dropped (log_source, reason, events_dropped_count) VALUES (?, ?, 0)", key);
        db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
            new Object[]{count, transportName, reason.ordinal()});
    }
}
