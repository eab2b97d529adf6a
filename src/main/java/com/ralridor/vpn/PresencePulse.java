package com.ralridor.vpn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Lightweight device-presence pulse. POSTs {@code {"state":"connected"|"disconnected"}}
 * to {@code <apiBaseUrl>/devices/pulse/} every {@code intervalSec} while active and
 * posts one {@code disconnected} when stopped.
 *
 * <p>Config (API base URL + the device's pulse token) is stored via {@code saveConfig}.
 * All work runs on a single daemon-thread scheduler and every network op is wrapped so
 * it cannot crash the host process. The token is attached only as the
 * {@code X-Pulse-Token} HTTP header, never as a URL query parameter.
 */
final class PresencePulse {

    /**
     * Log tag shared by every message in this class.
     */
    private static final String TAG = "PresencePulse";

    /**
     * The stored value is a JSON object string with token, apiBaseUrl and intervalSeconds.
     */
    static final String KEY_CONFIG = "presence_pulse_config";

    /**
     * Used for both connect and read, so one send can hold the single scheduler thread for about
     * ten seconds. Later ticks, starts and stops queue behind it.
     */
    private static final int TIMEOUT_MS = 5000;

    private static final int DEFAULT_INTERVAL_SEC = 60;

    /**
     * With MAX_INTERVAL_SEC, loadConfig clamps any stored interval into 15–170 seconds.
     */
    private static final int MIN_INTERVAL_SEC = 15;

    private static final int MAX_INTERVAL_SEC = 170;

    /** Shared single-thread scheduler running on a daemon thread. */
    private static final ScheduledExecutorService EXEC =
        Executors.newSingleThreadScheduledExecutor(new PresencePulseThreadFactory());

    static Thread newDaemonThread(final Runnable r) {
        final var t = new Thread(r, "RalriDorPresencePulse");
        // A daemon thread does not keep the runtime alive on its own.
        t.setDaemon(true);
        return t;
    }

    /** Config token that the server rejected with 401; pulses with it are skipped. */
    @Nullable private static String rejectedToken = null;

    /**
     * active, generation, nextTick and rejectedToken are only touched from tasks on EXEC. The
     * single thread serialises them without locks.
     */
    private static boolean active = false;

    /**
     * Start/stop generation. {@link #startPulse} and {@link #stopPulse} bump it; a
     * scheduled tick re-checks {@code gen == generation}, so a tick from an earlier
     * start does nothing and does not reschedule itself.
     */
    private static long generation = 0;

    @Nullable private static ScheduledFuture<?> nextTick = null;

    private PresencePulse() {
    }

    /**
     * Runs the task on the scheduler. A failure inside the task is logged by its type
     * only; a rejected submission is ignored.
     */
    private static void safeExecute(final Runnable task) {
        // Catches a RejectedExecutionException from EXEC, so callers of start and stop never see
        // it.
        try {
            EXEC.execute(new DispatchRunnable(task, 2));
        } catch (Exception ignored) {
            // Executor rejected work before the task body could run.
        }
    }

    static void runSafely(final Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            // Throwable also covers Errors, so a failing task never kills the scheduler
            // thread.
            Log.d(TAG, "pulse task failed: " + t.getClass().getSimpleName());
        }
    }

    /**
     * Persist the pulse config (token + API base URL + interval). Blank token or base
     * URL clears the config, making the pulse a no-op.
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveConfig(
        final Context ctx, @Nullable final String token, @Nullable final String apiBaseUrl,
        final int intervalSeconds) {
        final var p = SecurePrefs.get(ctx);
        // Only emptiness is checked here. The URL scheme and interval range are enforced by
        // loadConfig on every read.
        if (token == null || token.trim().isEmpty()
            || apiBaseUrl == null || apiBaseUrl.trim().isEmpty()) {
            // commit() writes on the caller's thread, not on EXEC.
            p.edit().remove(KEY_CONFIG).commit();
            return;
        }
        // commit(): the write is synchronous.
        try {
            final JSONObject json = new JSONObject();
            json.put("token", token.trim());
            json.put("apiBaseUrl", apiBaseUrl.trim());
            // Stored unclamped; loadConfig clamps it.
            json.put("intervalSeconds", intervalSeconds);
            p.edit()
                .putString(KEY_CONFIG, json.toString())
                .commit();
        } catch (Exception e) {
            Log.w(TAG, "saveConfig failed: " + e.getClass().getSimpleName());
        }
    }

    /** Drop the stored config — pulse becomes a no-op. */
    @SuppressLint("CommitPrefEdits")
    public static void clearConfig(final Context ctx) {
        SecurePrefs.get(ctx).edit().remove(KEY_CONFIG).commit();
    }

    /**
     * Begin pulsing. A start while already active cancels the pending tick and starts
     * a fresh countdown.
     */
    static void startPulse(final Context ctx) {
        // Starting while already active sends "connected" at once and restarts the countdown. It
        // never leaves two tick chains.
        active = true;
        // New generation: any tick scheduled by an earlier start self-cancels.
        generation++;
        // cancel(false) does not interrupt a running tick. The generation check is what stops a
        // stale tick that still runs.
        cancelTick();
        final long gen = generation;
        // Initial tick schedules the following ones.
        tick(ctx, gen);
    }

    /** Stop pulsing + send "disconnected" if the pulse was active. */
    static void stopPulse(final Context ctx) {
        // "disconnected" goes out only on an active-to-inactive change, so a repeated stop sends
        // nothing.
        final var wasActive = active;
        active = false;
        // Bump first so a pending tick self-cancels.
        generation++;
        cancelTick();
        if (wasActive) {
            send(ctx, "disconnected");
        }
    }

    private static void cancelTick() {
        final var f = nextTick;
        if (f != null) {
            f.cancel(false);
            nextTick = null;
        }
    }

    /**
     * One-shot tick: send "connected", then self-reschedule. {@code gen} is the
     * generation this tick was scheduled for: if a later {@link #stopPulse} or
     * {@link #startPulse} bumped {@link #generation}, the tick does nothing and
     * does not reschedule.
     */
    private static void tick(final Context ctx, final long gen) {
        // Returning here also skips the reschedule, which ends an old tick chain.
        if (!active || gen != generation) {
            return;
        }
        // Config is re-read on each tick, so a newly saved token, URL or interval applies from the
        // next tick.
        final var cfg = loadConfig(ctx);
        send(ctx, "connected", cfg);
        // Self-reschedule at the validated config interval.
        final var delay = cfg != null ? cfg.intervalSec : DEFAULT_INTERVAL_SEC;
        try {
            // Kept so cancelTick can cancel the pending tick.
            nextTick = EXEC.schedule(() -> tick(ctx, gen), delay, TimeUnit.SECONDS);
        } catch (Exception ignored) {
            // Rejected by the executor — this tick simply ends.
        }
    }

    /** POST one pulse state using the stored config. */
    private static void send(final Context ctx, final String state) {
        send(ctx, state, loadConfig(ctx));
    }

    /**
     * POST one pulse state with the given config. Nothing is sent without a config or
     * while its token is the one last rejected with 401. Errors are logged by type
     * only, never by message.
     */
    private static void send(final Context ctx, final String state,
                             @Nullable final Config cfg) {
        // Saving the same token again does not lift a 401 pause. Only a different token, or a 2xx
        // reply, does.
        if (cfg == null || cfg.token.equals(rejectedToken)) {
            return;
        }
        HttpURLConnection c = null;
        try {
            final var url = new URL(cfg.url);
            c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setUseCaches(false);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("X-Pulse-Token", cfg.token);
            // Fixed-length body instead of chunked streaming.
            final var body = ("{\"state\":\"" + state + "\"}").getBytes(StandardCharsets.UTF_8);
            // This also fixes Content-Length to the body size.
            c.setFixedLengthStreamingMode(body.length);
            try (final var os = c.getOutputStream()) {
                os.write(body);
            }
            final var code = c.getResponseCode();
            // Any other non-2xx code leaves rejectedToken as it was.
            if (code == 401) {
                // Pause pulsing until a different token is stored.
                rejectedToken = cfg.token;
                Log.i(TAG, "pulse token rejected; pausing until a new token is stored");
            } else if (code < 200 || code >= 300) {
                Log.d(TAG, "pulse " + state + " http " + code);
            } else {
                rejectedToken = null;
            }
            // Drain + close the response so the connection can be reused.
            drain(code >= 400 ? c.getErrorStream() : c.getInputStream());
        } catch (Throwable t) {
            Log.d(TAG, "pulse " + state + " failed: " + t.getClass().getSimpleName());
        } finally {
            if (c != null) {
                // Runs on every path, including exceptions thrown before the response is read.
                c.disconnect();
            }
        }
    }

    /**
     * Null is allowed because getErrorStream may return it.
     */
    private static void drain(@Nullable final InputStream in) {
        if (in == null) {
            return;
        }
        // One try-with-resources covers reads AND close.
        try (in) {
            final var buf = new byte[512];
            while (in.read(buf) != -1) {
                // discard — we only need the stream to drain cleanly
            }
        } catch (Exception ignored) {
            // The pulse is already sent; a failed drain is not an error.
        }
    }

    /**
     * Read + validate the stored config. Returns null (clean no-op) when blank,
     * missing, malformed, or the base URL is not http(s); the interval is clamped to
     * 15–170 seconds. Any failure is logged by its type only, never its message.
     */
    @Nullable
    private static Config loadConfig(final Context ctx) {
        try {
            final var raw = SecurePrefs.get(ctx).getString(KEY_CONFIG, null);
            if (raw == null || raw.isEmpty()) {
                return null;
            }
            final var json = new JSONObject(raw);
            final var token = json.optString("token", "").trim();
            var apiBaseUrl = json.optString("apiBaseUrl", "").trim();
            if (token.isEmpty() || apiBaseUrl.isEmpty()) {
                return null;
            }
            if (!apiBaseUrl.startsWith("https://") && !apiBaseUrl.startsWith("http://")) {
                return null;
            }
            while (apiBaseUrl.endsWith("/")) {
                apiBaseUrl = apiBaseUrl.substring(0, apiBaseUrl.length() - 1);
            }
            // optInt also yields 60 for a missing or non-numeric value.
            final var intervalSeconds = json.optInt("intervalSeconds", DEFAULT_INTERVAL_SEC);
            // Examples: 0 or -5 gives 60, 10 gives 15, 300 gives 170, 90 stays 90.
            final var safeInterval = Math.max(
                MIN_INTERVAL_SEC,
                Math.min(MAX_INTERVAL_SEC, intervalSeconds > 0 ? intervalSeconds : DEFAULT_INTERVAL_SEC)
            );
            return new Config(token, apiBaseUrl + "/devices/pulse/", safeInterval);
        } catch (Throwable t) {
            Log.d(TAG, "loadConfig failed: " + t.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Holds already-validated values. url is the full pulse endpoint, not the base URL.
     */
    public static final class Config {
        final String token;
        final String url;
        final int intervalSec;

        public Config(final String token, final String url, final int intervalSec) {
            this.token = token;
            this.url = url;
            this.intervalSec = intervalSec;
        }
    }

    /** Start pulsing on the pulse executor. */
    public static void start(final Context ctx) {
        // Scheduled lambdas outlive this call, so the application context is held rather than the
        // caller's.
        final var appCtx = ctx.getApplicationContext();
        safeExecute(new PresencePulseRunnable(appCtx, 0));
    }

    /** Stop pulsing on the pulse executor. */
    public static void stop(final Context ctx) {
        final var appCtx = ctx.getApplicationContext();
        safeExecute(new PresencePulseRunnable(appCtx, 1));
    }
}
