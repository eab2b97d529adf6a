/*
 * Routes many unrelated callback interfaces through one object. Event-store branches run inside a
 * SQLiteDatabase call: they purge events that have reached 16 or more attempts, load a batch of
 * events across priorities with their metadata, delete events by id, or record dropped-event
 * counts. Sentry branches fill trace baggage, set the user or a context on a scope, or call a
 * scope only when a given transaction ends. The remaining methods pass React host, in-app review,
 * packager and tracing callbacks to their owners, or handle menu clicks and shakes. Methods shared
 * by several branches switch on kind; the others ignore it.
 */
package app.dispatch;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;

import androidx.appcompat.widget.u1_2;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.devsupport.inspector.TracingState;
import com.facebook.react.devsupport.inspector.TracingStateListener;
import com.facebook.react.devsupport.interfaces.PackagerStatusCallback;
import com.facebook.react.runtime.BridgelessAtomicRef;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.ReactHostInspectorTarget;
import com.facebook.react.runtime.internal.bolts.TaskCompletionSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ibits.react_native_in_app_review.AppReviewModule;

import functions.MenuItemCallback;

import io.sentry.C1_2;
import io.sentry.E0_2;
import io.sentry.G0_2;
import io.sentry.SentryOptions;
import io.sentry.V2_2;
import io.sentry.android.core.ActivityLifecycleIntegration;
import io.sentry.android.core.D0_2;
import io.sentry.b0_2;
import io.sentry.l2_2;
import io.sentry.n0_2;
import io.sentry.protocol.D_2;
import io.sentry.protocol.I_2;
import io.sentry.protocol.SentryId;
import io.sentry.x1_2;
import io.sentry.y0_2;
import io.sentry.z1_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import app.transport.TransportPriority;

import tasks.Runnable2;

import transport.EventBuilder;
import transport.EventContext;

import upload.Holder;

/**
 * One callback object for many interfaces; {@code kind} selects which behaviour a shared
 * method runs, and {@code first}/{@code second} hold that behaviour's captured values.
 */
public final class SwitchingCallback implements StoreFunction, OnCompleteListener, BridgelessAtomicRef.Provider, TracingStateListener, PackagerStatusCallback, androidx.swiperefreshlayout.widget.k_2, y0_2, z1_2, C1_2, io.sentry.android.core.y0_2, x1_2, u1_2, guard.GuardedWork {

    /**
     * Chooses the branch in apply, b, e and execute; the other methods never read it. Values not
     * matched by a case fall to that method's default branch.
     */
    public final int kind;
    /**
     * Its type depends on the branch; a mismatch fails with ClassCastException at the cast.
     */
    public final Object first;
    /**
     * Second captured value, cast per branch in the same way as first.
     */
    public final Object second;

    public SwitchingCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void a(tracing.Pair context) {
        b0_2 scope = (b0_2) this.first;
        SentryOptions options = (SentryOptions) this.second;
        io.sentry.c_2 baggage = context.baggage;

        // Does nothing unless baggage.f is set.
        if (baggage.f) {
            tracing.Pair current = scope.B();
            SentryId replayId = scope.h();

            // The trace id is taken from the scope's current context, not from the context passed
            // in.
            baggage.d("sentry-trace_id", current.traceId.a());
            baggage.d("sentry-public_key", options.retrieveParsedDsn().b);
            baggage.d("sentry-release", options.getRelease());
            baggage.d("sentry-environment", options.getEnvironment());

            // The replay id is written only when it differs from SentryId.b.
            if (!SentryId.b.equals(replayId)) {
                baggage.d("sentry-replay_id", replayId.a());
            }

            baggage.d("sentry-org_id", options.getEffectiveOrgId());
            // Passes null for the transaction and sampled entries, so any values already held are
            // not carried over.
            baggage.d("sentry-transaction", null);

            if (baggage.f) {
                baggage.c = null;
            }

            baggage.d("sentry-sampled", null);
            // Clearing f makes a second call with the same baggage do nothing.
            baggage.f = false;
        }
    }

    @Override
    public Object apply(Object argument) {
        switch (this.kind) {
            case 0:
                SqliteEventStore cleanupStore = (SqliteEventStore) this.first;
                String statementSql = (String) this.second;
                SQLiteDatabase cleanupDb = (SQLiteDatabase) argument;
                cleanupStore.getClass();

                // The supplied statement runs before counting, so its changes are included in the
                // count below.
                cleanupDb.compileStatement(statementSql).execute();

                // Counting must come before the delete on the next statement, or the rows would be
                // gone before they are reported. For example, three events for one transport with
                // 16, 17 and 20 attempts give a single row (3, that transport).
                Cursor countCursor = cleanupDb.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name", null);

                try {
                    while (countCursor.moveToNext()) {
                        int count = countCursor.getInt(0);
                        String transportName = countCursor.getString(1);
                        cleanupStore.recordDroppedEvent(count, metrics.DropReason.MAX_RETRIES_REACHED, transportName);
                    }
                } finally {
                    // Closed in finally, so the cursor is released even if recording a drop
                    // throws.
                    countCursor.close();
                }

                cleanupDb.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();

                return null;

            default:
                // Load a batch for the context, top it up from the other priorities, then attach stored metadata.
                SqliteEventStore store = (SqliteEventStore) this.first;
                EventContext context = (EventContext) this.second;
                SQLiteDatabase db = (SQLiteDatabase) argument;

                StoreConfig config = store.config;
                // The context's own priority fills the batch first, up to loadBatchSize events.
                ArrayList events = store.loadEvents(db, context, config.loadBatchSize);

                for (TransportPriority priority : TransportPriority.values()) {
                    if (priority != context.priority) {
                        // Example: with a batch size of 50 and 30 events already loaded, the next
                        // priority may add up to 20. Once the batch is full, remaining is 0 and
                        // the later priorities are skipped. Priorities are visited in
                        // TransportPriority declaration order.
                        int remaining = config.loadBatchSize - events.size();

                        if (remaining > 0) {
                            EventContext otherContext = context.withPriority(priority);
                            events.addAll(store.loadEvents(db, otherContext, remaining));
                        }
                    }
                }

                HashMap metadataById = new HashMap();
                StringBuilder selection = new StringBuilder("event_id IN (");

                // A comma is added after every id except the last, so ids 4, 7 and 9 give
                // "event_id IN (4,7,9)".
                for (int index = 0; index < events.size(); index++) {
                    selection.append(((StoredEvent) events.get(index)).id);

                    if (index < events.size() - 1)
                        selection.append(',');
                }

                selection.append(')');

                Cursor metadataCursor = db.query("event_metadata", new String[]{"event_id", "name", "value"}, selection.toString(), null, null, null, null);

                try {
                    while (metadataCursor.moveToNext()) {
                        long eventId = metadataCursor.getLong(0);
                        // Rows are grouped by event id into one set per event.
                        Set metadataSet = (Set) metadataById.get(eventId);

                        if (metadataSet == null) {
                            metadataSet = new HashSet();
                            metadataById.put(eventId, metadataSet);
                        }

                        metadataSet.add(new Metadata(metadataCursor.getString(1), metadataCursor.getString(2)));
                    }
                } finally {
                    metadataCursor.close();
                }

                ListIterator iterator = events.listIterator();
                while (iterator.hasNext()) {
                    StoredEvent storedEvent = (StoredEvent) iterator.next();
                    long storedId = storedEvent.id;

                    // Events with no metadata rows stay in the list unchanged.
                    if (!metadataById.containsKey(storedId)) continue;

                    EventBuilder builder = storedEvent.event.toBuilder();
                    for (Metadata metadata : (Set<Metadata>) metadataById.get(storedId)) {
                        builder.addMetadata(metadata.name, metadata.value);
                    }

                    // set replaces the event in place, so the list keeps its load order and only
                    // the event payload is rebuilt.
                    iterator.set(new StoredEvent(storedId, storedEvent.context, builder.build()));
                }

                return events;
        }
    }

    @Override
    public void b(n0_2 transaction) {
        switch (kind) {
            case 10:
                n0_2 expectedTransaction = (n0_2) first;
                b0_2 lifecycleScope = (b0_2) second;
                int lifecycleValue = ActivityLifecycleIntegration.v;

                // Compared by identity, so scope.r runs only for the exact transaction instance
                // captured in first.
                if (transaction == expectedTransaction) {
                    lifecycleScope.r();
                }
                break;
            case 9:
                V2_2 owner = (V2_2) first;
                b0_2 ownerScope = (b0_2) second;

                owner.getClass();

                // Here the captured owner is itself the transaction that is compared.
                if (transaction == owner) {
                    ownerScope.r();
                }
                break;
            default:
                io.sentry.android.core.internal.gestures.g_2 gestureListener = (io.sentry.android.core.internal.gestures.g_2) first;
                b0_2 gestureScope = (b0_2) second;

                // The compared transaction is read from the listener's e field when the callback
                // fires, not when it is built.
                if (transaction == gestureListener.e) {
                    gestureScope.r();
                }
                break;
        }
    }

    // Returns an Integer when the read number is whole, otherwise the Double.
    @Override
    public Object c() {
        E0_2 owner = (E0_2) this.first;
        G0_2 reader = (G0_2) this.second;

        owner.getClass();

        double value = reader.nextDouble();
        int intValue = (int) value;

        // 3.0 casts to 3 and compares equal, so an Integer is returned. 3.5 casts to 3, which is
        // not equal, so the Double is returned. 1e10 casts to Integer.MAX_VALUE, which is also not
        // equal, so large whole numbers stay Double.
        if (intValue == value) return intValue;
        return value;
    }

    @Override
    public void e(b0_2 scope) {
        switch (kind) {
            case 11:
                ActivityLifecycleIntegration integration = (ActivityLifecycleIntegration) first;
                n0_2 transaction = (n0_2) second;

                int lifecycleValue = ActivityLifecycleIntegration.v;
                scope.P(new io.sentry.android.core.d_2(integration, scope, transaction));
                break;
            case 16:
                ReadableMap userMap = (ReadableMap) first;
                ReadableMap dataMap = (ReadableMap) second;
                io.sentry.react.b_2 logger = io.sentry.react.h.r;

                // Only when both maps are null is the user set to null without building anything.
                if (userMap == null && dataMap == null) {
                    scope.l(null);
                } else {
                    try {
                        // A null user map is replaced by an empty HashMap, so a data map given on
                        // its own still produces a user.
                        I_2 user = D_2.b(new io.sentry.util.h(
                            userMap != null ? io.sentry.react.c_2.c(userMap) : new HashMap()
                        ), logger);

                        if (dataMap != null) {
                            HashMap data = new HashMap();
                            ReadableMapKeySetIterator keys = dataMap.keySetIterator();

                            while (keys.hasNextKey()) {
                                String key = keys.nextKey();
                                String value = dataMap.getString(key);

                                // Keys whose string value is null are left out of the data map.
                                if (value != null)
                                    data.put(key, value);
                            }

                            user.g = io.sentry.util.b_2.p(data);
                        }

                        scope.l(user);
                    } catch (Exception exception) {
                        // Any failure while building the user is logged and leaves the scope with
                        // a null user.
                        logger.m(l2_2.ERROR, "Failed to deserialize user from map.", exception);
                        scope.l(null);
                    }
                }
                break;
            case 14:
                io.sentry.android.core.internal.gestures.g_2 gestureListener = (io.sentry.android.core.internal.gestures.g_2) first;
                n0_2 gestureTransaction = (n0_2) second;

                // The scope is also passed to the callback it registers, so the callback can act
                // on the same scope.
                scope.P(new TransactionCallback(gestureListener, scope, gestureTransaction, 10));
                break;
            default:
                ReadableMap contextMap = (ReadableMap) first;
                String contextKey = (String) second;

                // A null map calls w with the key alone. Otherwise the map is converted with
                // toHashMap and passed with the key to I.
                if (contextMap == null)
                    scope.w(contextKey);
                else
                    scope.I(contextMap.toHashMap(), contextKey);
                break;
        }
    }

    @Override
    public Object execute() {
        if (this.kind != 20) {
            Holder holder = (Holder) this.first;
            // The map goes from transport name to count. For example, {"a": 2} records two
            // INVALID_PAYLOD drops for transport "a".
            for (Map.Entry entry : ((HashMap<String, Integer>) this.second).entrySet()) {
                int count = (Integer) entry.getValue();
                String transportName = (String) entry.getKey();

                ((SqliteEventStore) holder.metricsStore).recordDroppedEvent(count, metrics.DropReason.INVALID_PAYLOD, transportName);
            }
            return null;
        } else {
            Holder holder = (Holder) this.first;
            Iterable ids = (Iterable) this.second;

            SqliteEventStore store = (SqliteEventStore) holder.eventStore;

            store.getClass();
            // An empty id collection returns before the database is opened, so no DELETE is built.
            if (!ids.iterator().hasNext()) return null;

            String sql = "DELETE FROM events WHERE _id in " + SqliteEventStore.toIdList(ids);
            SQLiteDatabase db = store.getDatabase();

            db.compileStatement(sql).execute();

            return null;
        }
    }

    @Override
    public Object get() {
        return ReactHostImpl.f((ReactHostImpl) this.first, (String) this.second);
    }

    @Override
    public void onComplete(Task task) {
        AppReviewModule.b((AppReviewModule) this.first, (io.sentry.internal.debugmeta.c_2) this.second, task);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Map actions = (Map) this.first;
        MenuItemCallback callback = (MenuItemCallback) this.second;

        // The item id is boxed to an Integer to look up its action. Items with no mapped action
        // skip the callback.
        String action = (String) actions.get(item.getItemId());

        if (action != null)
            callback.invoke(action, item);

        // Returns true even for unmapped items, which tells Android the click was handled.
        return true;
    }

    @Override
    public void onPackagerStatusFetched(boolean running) {
        ReactHostImpl.l((ReactHostImpl) this.first, (TaskCompletionSource) this.second, running);
    }

    @Override
    public void onShake() {
        D0_2 owner = (D0_2) this.first;
        WeakReference activityReference = (WeakReference) this.second;

        // A weak reference lets the activity be collected. A collected, finishing or destroyed
        // activity is skipped, so no UI work is posted to it.
        Activity activity = (Activity) activityReference.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        // Runs the follow-up on the activity's UI thread, since shake events can arrive on another
        // thread.
        activity.runOnUiThread(new Runnable2(15, owner, activity));
    }

    @Override
    public void onStateChanged(TracingState state, boolean enabled) {
        ReactHostImpl.v((ReactHostImpl) this.first, (ReactHostInspectorTarget) this.second, state, enabled);
    }
}
