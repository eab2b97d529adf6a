package com.ralridor.vpn;

import androidx.annotation.Nullable;

import java.util.regex.Pattern;

/**
 * Pure static helpers for the debug-tunnel lifecycle: relaunch decisions, config
 * comparison, HTTP status parsing and log-safe error text. No Android/RN dependencies.
 */
final class VpnTunnelPolicy {

    private VpnTunnelPolicy() {
    }

    /** What to do on an underlying-network callback. */
    public enum RelaunchAction {
        /** Do nothing: health-watchdog callback or within the debounce window. */
        SKIP,
        /** Network present — restart the tunnel on the same config. */
        RESTART_SAME,
        /** No network present. */
        FAILOVER
    }

    static final String REASON_HEALTH_WATCHDOG = "health-watchdog";
    static final String REASON_PATH_CHANGE = "path-change";

    /**
     * Decides how a network callback should affect the tunnel.
     *
     * @param reason        callback reason ({@link #REASON_PATH_CHANGE} |
     *                      {@link #REASON_HEALTH_WATCHDOG}).
     * @param networkPresent whether a network is currently present.
     * @param now           current time.
     * @param lastRelaunch  time of the last relaunch.
     * @param debounceWindow minimum interval since the last relaunch.
     */
    public static RelaunchAction decidePathRelaunch(final String reason,
                                                    final boolean networkPresent,
                                                    final long now,
                                                    final long lastRelaunch,
                                                    final long debounceWindow) {
        // No network yields FAILOVER before the reason is checked, so even a health-watchdog
        // callback fails over.
        if (!networkPresent) {
            return RelaunchAction.FAILOVER;
        }
        // Health-watchdog callbacks never trigger a relaunch.
        if (REASON_HEALTH_WATCHDOG.equals(reason)) {
            return RelaunchAction.SKIP;
        }
        // A callback shortly after the last relaunch is debounced.
        if (now - lastRelaunch < debounceWindow) {
            return RelaunchAction.SKIP;
        }
        return RelaunchAction.RESTART_SAME;
    }

    /** True when both configs are non-blank and equal after trimming. */
    public static boolean isSameConfig(@Nullable final String a, @Nullable final String b) {
        if (a == null || b == null) {
            return false;
        }
        final var ta = a.trim();
        // Two blank strings count as different, so an empty config never matches.
        return !ta.isEmpty() && ta.equals(b.trim());
    }

    /** VLESS UUID (user id) — must not reach logs. */
    private static final Pattern UUID_PATTERN = Pattern.compile(
        "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    /** Full vless:// URI with user and host. */
    private static final Pattern URI_PATTERN =
        Pattern.compile("(?i)vless://\\S+");
    /** JSON blob such as a leaked config. */
    private static final Pattern BIG_JSON_PATTERN =
        Pattern.compile("\\{.*\\}", Pattern.DOTALL);

    /**
     * Status code from an HTTP status line such as {@code "HTTP/1.1 200 OK"};
     * -1 when the line is missing or malformed.
     */
    public static int parseHttpStatus(@Nullable final String firstLine) {
        if (firstLine == null) {
            return -1;
        }
        // Splits on single spaces: " HTTP/1.1 200 OK" gives 200, while "HTTP/1.1  200" gives -1
        // because of the empty part. The code is not range-checked.
        final var parts = firstLine.trim().split(" ");
        if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
            return -1;
        }
        try {
            return Integer.parseInt(parts[1]);
        } catch (final NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Log-safe error representation: exception class + message, with VLESS
     * UUID / URI / config JSON redacted and the result capped by {@link #sanitizeText}.
     */
    public static String sanitizeError(@Nullable final Throwable t) {
        if (t == null) {
            return "";
        }
        final String m = t.getMessage();
        // The message may be null, leaving the class name alone.
        final var raw = t.getClass().getSimpleName() + (m != null ? ": " + m : "");
        return sanitizeText(raw);
    }

    /**
     * Redact VLESS URI / UUID / JSON blobs in arbitrary text and cap it at
     * 200 characters.
     */
    public static String sanitizeText(@Nullable final String text) {
        if (text == null) {
            return "";
        }
        var s = URI_PATTERN.matcher(text).replaceAll("vless://<redacted>");
        s = UUID_PATTERN.matcher(s).replaceAll("<uuid>");
        // Greedy and DOTALL: everything from the first { to the last }, across lines, collapses to
        // one {...}.
        s = BIG_JSON_PATTERN.matcher(s).replaceAll("{...}");
        // The 200-character cap is applied after redaction, so truncation cannot leave part of a
        // match unredacted.
        return s.length() > 200 ? s.substring(0, 200) : s;
    }
}
