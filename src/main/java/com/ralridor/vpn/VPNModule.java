/*
 * Bridges React Native JavaScript to the VPN tunnel run by RalriDorVpnService. It covers consent
 * and permission checks, starting, stopping and switching servers, persisting settings, and a few
 * device and network probes. A connect first saves the config and engine, asks for VPN permission
 * through the current Activity if needed, and parks the promise in a static list. It then arms a
 * main-looper timeout and sends an intent to the service. The service reports back through the
 * static entry points emitStatus, resolvePendingSwitch and onServiceStopped, which settle the
 * parked promises and emit VPNStatusChanged events. Keys in SENSITIVE_KEYS go through SecurePrefs
 * and every other setting goes to the plain prefs file.
 */
package com.ralridor.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Promise bookkeeping lives in static fields so the static callbacks can settle promises without
 * holding a module instance. Per-instance state is limited to the config parked during the
 * permission dialog and the TCP probe pool.
 */
public class VPNModule extends ReactContextBaseJavaModule {
  private static final String MODULE_NAME = "VPNModule";
  /**
   * Name of the plain SharedPreferences file; the SecurePrefs migration in the constructor reads
   * the sensitive keys out of this same file.
   */
  static final String PREFS_NAME = "ralridor_vpn";
  static final String KEY_VLESS_CONFIG = "vless_config";
  static final String KEY_VPN_ENGINE = "vpn_engine";
  static final String KEY_ROUTING_RULES = "routing_rules_json";
  static final String KEY_LTE_CONFIGS = "lte_configs";
  static final String KEY_DISABLE_IPV6_TUN = "disable_ipv6_tun";
  static final String KEY_FORCE_FULL_TUNNEL = "force_full_tunnel";
  static final String KEY_LOCAL_NETWORK_ACCESS = "local_network_access_enabled";
  static final String KEY_REJECT_QUIC_UDP_443 = "reject_quic_udp_443";
  static final String KEY_AUTO_FAILOVER = "auto_failover_enabled";
  /**
   * Stored as an int version; consent counts only while the stored value equals
   * VPN_DATA_CONSENT_VERSION, so raising that constant makes every earlier acceptance stop
   * counting.
   */
  private static final String KEY_VPN_DATA_CONSENT = "vpn_data_consent_version";
  static final String KEY_SPLIT_TUNNEL_APPS = "split_tunnel_excluded_apps";
  // Protection stats
  static final String KEY_SESSION_STARTED_AT = "session_started_at"; // Unix timestamp (seconds) of current session start
  /**
   * Read by getProtectionStats from the plain prefs file; nothing in this class writes it.
   */
  static final String KEY_TOTAL_PROTECTED_SECONDS = "total_protected_seconds";
  static final String KEY_LAST_DISCONNECT_CAUSE = "last_disconnect_cause";
  static final String KEY_ACTIVE_VLESS_CONFIG = "active_vless_config";
  /**
   * The two request codes let onActivityResult tell a plain permission prompt apart from a prompt
   * made in the middle of connect().
   */
  private static final int VPN_PERMISSION_REQUEST = 42017;
  private static final int VPN_PREPARE_PERMISSION_REQUEST = 42018;
  private static final int VPN_DATA_CONSENT_VERSION = 1;
  // How long to wait for the system VPN permission dialog before resolving false.
  private static final long PREPARE_PERMISSION_TIMEOUT_MS = 60_000L;

  // Upper bound for waiting on a service that still reports it is starting.
  static final long CONNECT_HARD_TIMEOUT_MS = 90_000L;
  /**
   * First timeout check fires this long after arming; while the service still reports it is
   * starting, checks repeat every CONNECT_RECHECK_MS until CONNECT_HARD_TIMEOUT_MS has passed
   * since arming.
   */
  private static final long CONNECT_TIMEOUT_MS = 18_000L;
  private static final long CONNECT_RECHECK_MS = 3_000L;

  // How long to wait for the VPN service to confirm disconnect before
  // resolving anyway. Prevents the UI from blocking indefinitely if the
  // service dies without calling onServiceStopped().
  private static final long DISCONNECT_TIMEOUT_MS = 8_000L;


  static final String ERROR_VPN_PERMISSION_REQUIRED = "VPN_PERMISSION_REQUIRED";
  static final String ERROR_VPN_PERMISSION_DENIED = "VPN_PERMISSION_DENIED";
  static final String ERROR_CONNECTION_TIMEOUT = "CONNECTION_TIMEOUT";
  static final String ERROR_CONTROL_TRAFFIC_FAILED = "CONTROL_TRAFFIC_FAILED";

  /**
   * Overwritten by every module construction, so the static callbacks always emit through the most
   * recently created context; it stays null until the first module exists.
   */
  private static ReactApplicationContext eventContext;
  /**
   * Every connect call that overlaps another joins this list and they all get the same outcome;
   * access is guarded by the list's own monitor.
   */
  private static final List<Promise> pendingConnectPromises = new ArrayList<>();
  /**
   * elapsedRealtime at the moment the connect timeout was armed; onConnectTimeoutCheck measures
   * the hard timeout from here, so re-arming restarts that budget.
   */
  private static long pendingConnectArmedAt = 0L;
  private static final Object switchLock = new Object();
  /**
   * Only the newest switchServer request is awaited; guarded by switchLock.
   */
  private static Promise pendingSwitchPromise;
  /**
   * Handler and timeout task are set and cleared as a pair; the handler is recreated lazily after
   * each clear.
   */
  private static Handler pendingConnectHandler;
  private static Runnable pendingConnectTimeout;
  /**
   * At most one prepareVpnPermission call is awaited; a newer call answers the older one with
   * false.
   */
  private static Promise pendingPreparePromise;
  private static Handler pendingPrepareHandler;
  private static Runnable pendingPrepareTimeout;
  // Tracks a stop request that was sent but is not yet confirmed by the
  // VPN service process. Resolved by onServiceStopped() or the timeout.
  private static final List<Promise> pendingDisconnectPromises = new ArrayList<>();
  /**
   * Both of these are written only while holding the pendingDisconnectPromises monitor.
   */
  private static Handler pendingDisconnectHandler;
  private static Runnable pendingDisconnectTimeout;

  // Keys stored through SecurePrefs instead of the plain prefs file.
  private static final Set<String> SENSITIVE_KEYS = new HashSet<>(Arrays.asList(
    KEY_VLESS_CONFIG,
    KEY_ACTIVE_VLESS_CONFIG,
    KEY_VPN_ENGINE,
    KEY_ROUTING_RULES,
    KEY_LTE_CONFIGS,
    KEY_SESSION_STARTED_AT
  ));

  /**
   * Carries connect()'s arguments across the system permission dialog; onActivityResult reads and
   * clears them, and a second connect during the dialog overwrites them.
   */
  private String pendingConnectConfig;
  private String pendingConnectEngine;
  private final ReactApplicationContext reactContext;

  // Shared pool for TCP reachability probes, capped at five threads.
  private final ExecutorService tcpProbeExecutor =
    Executors.newFixedThreadPool(5);

  /**
   * Routes activity results by request code: the prepare code settles the single prepare promise,
   * the connect code resumes or rejects the parked connect, and any other code is ignored.
   */
  private final ActivityEventListener activityEventListener = new BaseActivityEventListener() {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
      if (requestCode == VPN_PREPARE_PERMISSION_REQUEST) {
        // The timeout is cancelled first and the promise taken and nulled, so the prompt result
        // and the 60 s timeout can never both settle the same promise.
        clearPreparePermissionTimeout();
        Promise promise = pendingPreparePromise;
        pendingPreparePromise = null;
        if (promise == null) return;
        if (resultCode == Activity.RESULT_OK) {
          promise.resolve(true);
        } else {
          promise.reject(ERROR_VPN_PERMISSION_DENIED, "User denied VPN permission");
        }
        return;
      }
      if (requestCode != VPN_PERMISSION_REQUEST) return;

      // Read-and-clear so that a repeated result for the same request cannot start the service a
      // second time.
      String pendingConfig = pendingConnectConfig;
      String pendingEngine = pendingConnectEngine;
      pendingConnectConfig = null;
      pendingConnectEngine = null;

      // The connect may already have been resolved elsewhere; only a request
      // that is still pending and has a saved config goes on.
      boolean connectStillPending;
      synchronized (pendingConnectPromises) {
        connectStillPending = !pendingConnectPromises.isEmpty();
      }
      if (!connectStillPending || pendingConfig == null) {
        return;
      }

      // A denial rejects every parked connect promise at once, not only the one that opened the
      // dialog.
      if (resultCode != Activity.RESULT_OK) {
        rejectPendingConnect(ERROR_VPN_PERMISSION_DENIED, "User denied VPN permission");
        return;
      }

      // Now that permission is granted, start the timeout.
      armConnectTimeout();

      try {
        // A blank or null engine falls back to "xray". If starting the service throws, the parked
        // promises resolve false rather than reject, and the just-armed timeout is cancelled along
        // with them.
        String engine = pendingEngine == null || pendingEngine.trim().isEmpty()
          ? "xray"
          : pendingEngine.trim();
        startVpnService(pendingConfig, engine);
      } catch (Exception error) {
        resolvePendingConnect(false);
      }
    }
  };

  /**
   * Each construction registers the activity listener, takes over the static eventContext and
   * reruns the sensitive-prefs migration.
   */
  public VPNModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    eventContext = reactContext;
    reactContext.addActivityEventListener(activityEventListener);
    migrateSensitivePrefs(reactContext);
  }

  /**
   * Moves sensitive values stored in the plain prefs file into SecurePrefs.
   * Runs on every module creation.
   */
  private static void migrateSensitivePrefs(ReactApplicationContext ctx) {
    // Migrates one key per call; the session start is handled by the long variant because it is
    // stored as a long, unlike the other string values.
    try {
      SecurePrefs.migrateFromPlain(ctx, PREFS_NAME, KEY_VLESS_CONFIG);
      SecurePrefs.migrateFromPlain(ctx, PREFS_NAME, KEY_VPN_ENGINE);
      SecurePrefs.migrateFromPlain(ctx, PREFS_NAME, KEY_ROUTING_RULES);
      SecurePrefs.migrateFromPlain(ctx, PREFS_NAME, KEY_LTE_CONFIGS);
      SecurePrefs.migrateLongFromPlain(ctx, PREFS_NAME, KEY_SESSION_STARTED_AT);
    } catch (Exception error) {
      // Migration failure is non-fatal; log without key names.
      Log.w(MODULE_NAME, "Secure prefs migration failed", error);
    }
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  // Required for NativeEventEmitter to work properly
  @ReactMethod
  public void addListener(String eventName) {
    // Keep: Required for RN NativeEventEmitter
  }

  @ReactMethod
  public void removeListeners(Integer count) {
    // Keep: Required for RN NativeEventEmitter
  }

  /**
   * Exposes the distribution flag to JS; this build always reports false.
   */
  @Override
  public Map<String, Object> getConstants() {
    return Collections.singletonMap("googlePlayDistribution", Boolean.FALSE);
  }

  @ReactMethod
  public void generateSecureNonce(Promise promise) {
    try {
      // Produces 64 lowercase hex characters from 32 random bytes; masking with 0xff turns a
      // signed byte such as -1 into 255, which formats as "ff" instead of a negative number.
      byte[] bytes = new byte[32];
      new SecureRandom().nextBytes(bytes);
      StringBuilder encoded = new StringBuilder(bytes.length * 2);
      for (byte value : bytes) {
        encoded.append(String.format(Locale.ROOT, "%02x", value & 0xff));
      }
      promise.resolve(encoded.toString());
    } catch (Exception error) {
      // Refuse rather than hand out a predictable nonce.
      promise.reject("SECURE_RANDOM_FAILED", "Secure randomness unavailable");
    }
  }

  /** Device name: manufacturer prefixed unless the model already starts with it. */
  @ReactMethod
  public void getDeviceModel(Promise promise) {
    // capitalize turns a null manufacturer into "", and every model string starts with "", so in
    // that case the bare model is returned. Example: manufacturer "maker" and model "X1" give
    // "Maker X1", while model "Maker X1" with the same manufacturer is returned unchanged.
    String manufacturer = capitalize(Build.MANUFACTURER);
    // A missing model is reported as "Android".
    String model = Build.MODEL == null ? "Android" : Build.MODEL;
    String manufacturerToken = manufacturer.toLowerCase(Locale.ROOT);
    String modelToken = model.toLowerCase(Locale.ROOT);
    if (modelToken.startsWith(manufacturerToken)) {
      promise.resolve(model);
      return;
    }
    promise.resolve((manufacturer + " " + model).trim());
  }

  /** Tails of the native and xray error logs, bounded to 1 KiB..4 MiB. */
  @ReactMethod
  public void getDiagnosticLogs(double maxBytes, Promise promise) {
    try {
      // Clamping happens in double before the int cast, so a huge JS number cannot overflow; 10
      // becomes 1024 and 1e9 becomes 4194304.
      int bounded = (int) Math.max(1024, Math.min(maxBytes, 4 * 1024 * 1024));
      WritableMap result = Arguments.createMap();
      result.putString("native", DiagnosticsLog.readNativeTail(reactContext, bounded));
      result.putString("xrayError", DiagnosticsLog.readXrayErrorTail(reactContext, bounded));
      promise.resolve(result);
    } catch (Exception error) {
      // Any read failure resolves null rather than rejecting, so JS treats the logs as
      // unavailable.
      promise.resolve(null);
    }
  }

  /** Launchable packages, excluding this app. */
  @ReactMethod
  public void getInstalledApps(Promise promise) {
    try {
      PackageManager pm = reactContext.getPackageManager();
      String self = reactContext.getPackageName();
      // Only activities that answer MAIN/LAUNCHER are listed, so apps without a launcher icon do
      // not appear.
      Intent launcherQuery = new Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_LAUNCHER);
      // Android 13+ takes the query flags as ResolveInfoFlags.
      List<ResolveInfo> apps;
      // Android 13 and later take the query flags wrapped in ResolveInfoFlags; older releases use
      // the int overload.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        apps = pm.queryIntentActivities(
          launcherQuery,
          PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL)
        );
      } else {
        apps = pm.queryIntentActivities(
          launcherQuery,
          PackageManager.MATCH_ALL
        );
      }
      HashSet<String> seen = new HashSet<>();
      WritableArray out = Arguments.createArray();
      for (ResolveInfo info : apps) {
        if (info.activityInfo == null) continue;
        String packageName = info.activityInfo.packageName;
        // An app with several launcher activities appears once, because seen.add returns false for
        // a package already emitted. This app's own package is always skipped.
        if (packageName == null || self.equals(packageName) || !seen.add(packageName)) continue;
        WritableMap row = Arguments.createMap();
        row.putString("packageName", packageName);
        CharSequence label = info.loadLabel(pm);
        // Falls back to the package name when the app has no label.
        row.putString("label", label != null ? label.toString() : packageName);
        out.pushMap(row);
      }
      promise.resolve(out);
    } catch (Exception error) {
      FirebaseCrashlytics.getInstance().recordException(error);
      promise.reject("INSTALLED_APPS_FAILED", error.getMessage());
    }
  }

  @ReactMethod
  public void prepareVpnPermission(Promise promise) {
    // Without consent this resolves false and never shows the system dialog. A null prepare intent
    // means permission is already held, so it resolves true at once.
    if (!isVpnDataConsentAccepted(reactContext)) {
      promise.resolve(false);
      return;
    }

    Intent intent = VpnService.prepare(reactContext);
    if (intent == null) {
      promise.resolve(true);
      return;
    }

    Activity activity = getCurrentActivity();
    // The system dialog needs an Activity to start from, so with none in the foreground the call
    // resolves false.
    if (activity == null) {
      promise.resolve(false);
      return;
    }

    // The old timeout is cancelled before the promise is replaced and is armed again after the
    // dialog is launched, so only the newest request can time out.
    clearPreparePermissionTimeout();
    // Only one request is held at a time, so one still waiting is answered false rather than left
    // waiting.
    if (pendingPreparePromise != null) {
      pendingPreparePromise.resolve(false);
    }
    pendingPreparePromise = promise;
    activity.startActivityForResult(intent, VPN_PREPARE_PERMISSION_REQUEST);
    armPreparePermissionTimeout();
  }

  @ReactMethod
  public void acceptVpnDataConsent(Promise promise) {
    // commit writes synchronously, so the resolved boolean reports whether the consent version was
    // actually stored.
    boolean saved = plainPrefs().edit()
      .putInt(KEY_VPN_DATA_CONSENT, VPN_DATA_CONSENT_VERSION)
      .commit();
    promise.resolve(saved);
  }

  @ReactMethod
  public void hasVpnDataConsent(Promise promise) {
    promise.resolve(isVpnDataConsentAccepted(reactContext));
  }

  @ReactMethod
  public void hasVpnPermission(Promise promise) {
    // VpnService.prepare returns null only when this app may already run a VPN, which is mapped to
    // true.
    Intent intent = VpnService.prepare(reactContext);
    promise.resolve(intent == null);
  }

  @ReactMethod
  public void prefetchRuleSets(Promise promise) {
    // No-op on Android.
    promise.resolve(true);
  }

  @ReactMethod
  public void isIgnoringBatteryOptimizations(Promise promise) {
    PowerManager powerManager = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);
    // A missing PowerManager is reported as not exempt.
    promise.resolve(powerManager != null
      && powerManager.isIgnoringBatteryOptimizations(reactContext.getPackageName()));
  }

  @ReactMethod
  public void requestIgnoreBatteryOptimizations(Promise promise) {
    try {
      Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
      intent.setData(Uri.parse("package:" + reactContext.getPackageName()));
      // NEW_TASK is required because the intent is started from the application context rather
      // than an Activity. The promise resolves true once the screen launches, not when the user
      // agrees.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      reactContext.startActivity(intent);
      promise.resolve(true);
    } catch (Exception error) {
      promise.reject("BATTERY_OPTIMIZATION_INTENT_FAILED", error.getMessage(), error);
    }
  }

  @ReactMethod
  public void setPresencePulse(ReadableMap config, Promise promise) {
    try {
      if (config == null) {
        // A null config clears the saved pulse settings instead of saving empty values.
        PresencePulse.clearConfig(reactContext);
        promise.resolve(null);
        return;
      }
      // Absent and explicitly null keys both become null.
      String token = config.hasKey("token") && !config.isNull("token") ? config.getString("token") : null;
      String apiBaseUrl =
        config.hasKey("apiBaseUrl") && !config.isNull("apiBaseUrl") ? config.getString("apiBaseUrl") : null;
      // The interval defaults to 60 seconds; a JS value such as 29.6 rounds to 30.
      int intervalSeconds = 60;
      if (config.hasKey("intervalSeconds") && !config.isNull("intervalSeconds")) {
        intervalSeconds = (int) Math.round(config.getDouble("intervalSeconds"));
      }
      PresencePulse.saveConfig(reactContext, token, apiBaseUrl, intervalSeconds);
      // Start the pulse right away if the tunnel is already up.
      if (RalriDorVpnService.isRunning() && token != null && !token.trim().isEmpty()) {
        PresencePulse.start(reactContext);
      }
      promise.resolve(null);
    } catch (Exception error) {
      // The rejection carries only the exception class name, not its message.
      promise.reject("PRESENCE_PULSE_FAILED", error.getClass().getSimpleName());
    }
  }

  /** Connection status, session timing and traffic counters. */
  @ReactMethod
  public void getStatus(Promise promise) {
    WritableMap status = Arguments.createMap();
    // Session timing and byte counters are added only when the service is running and a session
    // start is stored.
    boolean connected = RalriDorVpnService.isRunning();
    long sessionStartedAt = securePrefs().getLong(KEY_SESSION_STARTED_AT, 0);
    status.putBoolean("isConnected", connected);
    status.putBoolean("hasUnderlyingInternet", RalriDorVpnService.hasUnderlyingInternet(reactContext));
    // Only emit session timing info when the tunnel is actually running, so
    // callers never need to filter by `isConnected` before using these values.
    if (connected && sessionStartedAt > 0) {
      // Unix timestamp in seconds.
      long nowSeconds = System.currentTimeMillis() / 1000L;
      status.putDouble("sessionStartedAt", sessionStartedAt);
      // Clamped at zero so a session start ahead of the wall clock never yields negative time; a
      // start of 1000 at now 1090 gives 90.
      status.putInt("connectionTime", (int) Math.max(0, nowSeconds - sessionStartedAt));
      status.putDouble("bytesReceived", RalriDorVpnService.bytesReceived());
      status.putDouble("bytesSent", RalriDorVpnService.bytesSent());
    }
    if (connected) {
      // The active server URI comes from the secure store and is included only while connected and
      // non-blank.
      String activeVless = securePrefs().getString(KEY_ACTIVE_VLESS_CONFIG, "");
      if (!activeVless.trim().isEmpty()) {
        status.putString("activeVlessUri", activeVless);
      }
    }
    promise.resolve(status);
  }

  /**
   * Returns the accumulated protected time and the number of whole minutes
   * ("laps") in it, plus the current session start while connected.
   */
  @ReactMethod
  public void getProtectionStats(Promise promise) {
    SharedPreferences prefs = plainPrefs();
    long totalSeconds = prefs.getLong(KEY_TOTAL_PROTECTED_SECONDS, 0);
    // Laps are whole minutes of protected time; 125 seconds gives 2.
    int diagnosticLapIndex = (int) Math.floor(totalSeconds / 60.0);
    WritableMap stats = Arguments.createMap();
    stats.putDouble("totalProtectedSeconds", totalSeconds);
    stats.putInt("laps", diagnosticLapIndex);
    if (RalriDorVpnService.isRunning()) {
      long sessionStartedAt = securePrefs().getLong(KEY_SESSION_STARTED_AT, 0);
      if (sessionStartedAt > 0) {
         stats.putDouble("currentSessionStartedAt", sessionStartedAt);
      }
    }
    promise.resolve(stats);
  }

  /** Persists the IPv6 TUN toggle. */
  @ReactMethod
  public void setDisableIpv6Tun(boolean enabled, Promise promise) {
    // apply writes asynchronously, so the promise resolves true before the value reaches disk; the
    // same holds for the other toggles below.
    plainPrefs().edit().putBoolean(KEY_DISABLE_IPV6_TUN, enabled).apply();
    Log.i(MODULE_NAME, "disableIpv6Tun=" + enabled);
    promise.resolve(true);
  }

  /** Persists the full-tunnel toggle. */
  @ReactMethod
  public void setForceFullTunnel(boolean enabled, Promise promise) {
    plainPrefs().edit().putBoolean(KEY_FORCE_FULL_TUNNEL, enabled).apply();
    Log.i(MODULE_NAME, "forceFullTunnel=" + enabled);
    promise.resolve(true);
  }

  /** Persists the local network access toggle. */
  @ReactMethod
  public void setLocalNetworkAccess(boolean enabled, Promise promise) {
    plainPrefs().edit().putBoolean(KEY_LOCAL_NETWORK_ACCESS, enabled).apply();
    Log.i(MODULE_NAME, "localNetworkAccess=" + enabled);
    promise.resolve(true);
  }

  /** Persists the QUIC UDP/443 reject toggle. */
  @ReactMethod
  public void setRejectQuicUdp443(boolean enabled, Promise promise) {
    plainPrefs().edit().putBoolean(KEY_REJECT_QUIC_UDP_443, enabled).apply();
    Log.i(MODULE_NAME, "rejectQuicUdp443=" + enabled);
    promise.resolve(true);
  }

  /** Persists the auto-failover toggle. */
  @ReactMethod
  public void setAutoFailover(boolean enabled, Promise promise) {
    plainPrefs().edit().putBoolean(KEY_AUTO_FAILOVER, enabled).apply();
    Log.i(MODULE_NAME, "autoFailover=" + enabled);
    promise.resolve(true);
  }

  // ---------------------------------------------------------------------------
  // Split Tunneling
  // ---------------------------------------------------------------------------

  /**
   * Stores the list of Android package names that must bypass the VPN tunnel
   * in the plain prefs file.
   */
  @ReactMethod
  public void setSplitTunnelApps(ReadableArray packageNames, Promise promise) {
    // Null and blank entries are dropped and the rest trimmed; the stored JSON array replaces any
    // previous list.
    JSONArray arr = new JSONArray();
    for (int i = 0; i < packageNames.size(); i++) {
      String pkg = packageNames.getString(i);
      if (pkg != null && !pkg.trim().isEmpty()) {
        arr.put(pkg.trim());
      }
    }
    plainPrefs().edit().putString(KEY_SPLIT_TUNNEL_APPS, arr.toString()).apply();
    promise.resolve(true);
  }

  /**
   * Returns the currently persisted split-tunnel excluded-app package list.
   */
  @ReactMethod
  public void getSplitTunnelApps(Promise promise) {
    // A missing or empty value yields an empty array. A value that fails to parse is logged and
    // also returns an empty array instead of rejecting.
    String json = plainPrefs().getString(KEY_SPLIT_TUNNEL_APPS, "");
    WritableArray arr = Arguments.createArray();
    if (json != null && !json.isEmpty()) {
      try {
        JSONArray jsonArr = new JSONArray(json);
        for (int i = 0; i < jsonArr.length(); i++) {
          arr.pushString(jsonArr.getString(i));
        }
      } catch (Exception e) {
        Log.w(MODULE_NAME, "getSplitTunnelApps: corrupted prefs, returning empty list", e);
      }
    }
    promise.resolve(arr);
  }

  /**
   * Measures the TCP connect time to host:port in milliseconds on the probe
   * pool. Resolves null for invalid input or an unreachable endpoint.
   */
  @ReactMethod
  public void measureTcpPing(String host, int port, int timeoutMs, Promise promise) {
    // A blank host or a port outside 1..65535 resolves null without opening a socket.
    if (host == null || host.trim().isEmpty() || port <= 0 || port > 65535) {
      promise.resolve(null);
      return;
    }
    // The timeout is clamped to 250..10000 ms; 100 becomes 250 and 30000 becomes 10000.
    final int boundedTimeout = Math.max(250, Math.min(timeoutMs, 10_000));
    // The probe runs on the shared pool so the bridge thread never blocks on a socket; with five
    // threads busy, further probes wait in the queue.
    tcpProbeExecutor.execute(() -> performTcpPing(host, port, boundedTimeout, promise));
  }

  private static void performTcpPing(String host, int port, int timeoutMs, Promise promise) {
    // elapsedRealtime is monotonic, so wall-clock changes cannot distort the measurement.
    long started = SystemClock.elapsedRealtime();
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(host.trim(), port), timeoutMs);
      long elapsed = SystemClock.elapsedRealtime() - started;
      // The time is floored at 1 ms so a reachable host never reports 0, and it is sent as a
      // double because the bridge passes numbers as doubles. Any connect failure or timeout
      // resolves null.
      promise.resolve((double) Math.max(1, elapsed));
    } catch (Exception unreachable) {
      promise.resolve(null);
    }
  }

  @ReactMethod
  public void startVPNService(Promise promise) {
    if (!isVpnDataConsentAccepted(reactContext)) {
      promise.reject("VPN_CONSENT_REQUIRED", "VPN data consent is required");
      return;
    }
    // Starts from the config and engine already saved instead of arguments. It resolves as soon as
    // the intent is sent, without parking the promise or arming a timeout.
    String vlessConfig = securePrefs().getString(KEY_VLESS_CONFIG, "");
    if (vlessConfig == null || vlessConfig.isEmpty()) {
      promise.reject("VPN_CONFIG_MISSING", "VLESS config is empty");
      return;
    }

    // A stored null engine is treated as "xray".
    String engine = securePrefs().getString(KEY_VPN_ENGINE, "xray");
    startVpnService(vlessConfig, engine == null ? "xray" : engine);
    promise.resolve(null);
  }

  @ReactMethod
  public void connect(String vlessConfig, String engine, Promise promise) {
    if (!isVpnDataConsentAccepted(reactContext)) {
      promise.resolve(false);
      return;
    }
    if (vlessConfig == null || vlessConfig.trim().isEmpty()) {
      promise.resolve(false);
      return;
    }

    // A blank or null engine falls back to "xray", the same default used elsewhere in this module.
    final String resolvedEngine = engine == null || engine.trim().isEmpty()
      ? "xray"
      : engine.trim();
    DiagnosticsLog.event(reactContext, "module",
      "connect requested engine=" + resolvedEngine +
      " serviceRunning=" + RalriDorVpnService.isRunning());

    // Config and engine are saved before the permission step, so the parked values and
    // startVPNService later use the same data; a save failure is recorded and resolves false.
    try {
      saveString(KEY_VLESS_CONFIG, vlessConfig);
      saveString(KEY_VPN_ENGINE, resolvedEngine);
    } catch (Exception error) {
      FirebaseCrashlytics.getInstance().recordException(error);
      promise.resolve(false);
      return;
    }

    // Already connected with the same config: nothing to do.
    if (RalriDorVpnService.isRunning()
        && VpnTunnelPolicy.isSameConfig(vlessConfig, RalriDorVpnService.activeConfig())) {
      promise.resolve(true);
      return;
    }

    // A non-null intent means the system must still ask the user, so the promise is parked before
    // the dialog opens. The connect timeout is not armed until the user answers.
    Intent prepareIntent = VpnService.prepare(reactContext);
    if (prepareIntent != null) {
      Activity activity = getCurrentActivity();
      DiagnosticsLog.event(reactContext, "module", "VPN permission prompt required");
      if (activity == null) {
        DiagnosticsLog.event(reactContext, "module", "permission prompt impossible: no activity");
        promise.reject(ERROR_VPN_PERMISSION_REQUIRED, "VPN permission requires an active Activity");
        return;
      }

      // A second connect made while the dialog is open joins the same promise list and overwrites
      // the parked config and engine.
      addPendingConnect(promise);
      pendingConnectConfig = vlessConfig;
      pendingConnectEngine = resolvedEngine;
      activity.startActivityForResult(prepareIntent, VPN_PERMISSION_REQUEST);
      // Timeout starts after permission is granted, in onActivityResult.
      return;
    }

    // Permission is already granted, start the timeout.
    addPendingConnect(promise);
    armConnectTimeout();
    try {
      startVpnService(vlessConfig, resolvedEngine);
    } catch (Exception error) {
      FirebaseCrashlytics.getInstance().recordException(error);
      // Settles every parked connect with false and cancels the timeout just armed.
      resolvePendingConnect(false);
    }
  }

  @ReactMethod
  public void disconnect(Promise promise) {
    // Uses isServiceAlive rather than isRunning, so a service that is up but whose tunnel is not
    // yet running is still told to stop.
    DiagnosticsLog.event(reactContext, "module",
      "disconnect requested serviceAlive=" + RalriDorVpnService.isServiceAlive());
    // If the service is already gone, honor the disconnect immediately.
    if (!RalriDorVpnService.isServiceAlive()) {
      promise.resolve(true);
      return;
    }
    // Attach the promise to a pending-disconnect list so onServiceStopped()
    // can resolve it when the service confirms it has fully stopped.
    // A timeout fallback prevents the UI from hanging if the service dies
    // without completing the stop sequence.
    synchronized (pendingDisconnectPromises) {
      // Callers that overlap share one timeout: it is armed only by the first waiter, and all of
      // them are resolved together by onServiceStopped or after 8 s.
      pendingDisconnectPromises.add(promise);
      if (pendingDisconnectTimeout == null) {
        pendingDisconnectHandler = new Handler(Looper.getMainLooper());
        pendingDisconnectTimeout = new VpnModuleRunnable(1);
        pendingDisconnectHandler.postDelayed(pendingDisconnectTimeout, DISCONNECT_TIMEOUT_MS);
      }
    }
    try {
      Intent stopIntent = new Intent(reactContext, RalriDorVpnService.class);
      stopIntent.setAction("com.ralridor.vpn.DISCONNECT");
      // If the stop intent cannot be sent, every waiting disconnect resolves true immediately
      // instead of waiting for the timeout.
      reactContext.startService(stopIntent);
    } catch (Exception error) {
      FirebaseCrashlytics.getInstance().recordException(error);
      resolvePendingDisconnect(true);
    }
  }

  @ReactMethod
  public void switchServer(String newVlessUri, Promise promise) {
    if (newVlessUri == null || newVlessUri.trim().isEmpty()) {
      promise.resolve(false);
      return;
    }
    // A switch is only possible while the tunnel runs; otherwise it resolves false without
    // contacting the service.
    if (!RalriDorVpnService.isRunning()) {
      promise.resolve(false);
      return;
    }
    Promise staleSwitchPromise;
    // The newest request takes the slot, and any older one is answered false outside the lock. The
    // real result arrives later through resolvePendingSwitch.
    synchronized (switchLock) {
      staleSwitchPromise = pendingSwitchPromise;
      pendingSwitchPromise = promise;
    }
    if (staleSwitchPromise != null) {
      staleSwitchPromise.resolve(false);
    }
    Intent intent = new Intent(reactContext, RalriDorVpnService.class);
    intent.setAction("com.ralridor.vpn.SWITCH_SERVER");
    // The new server URI travels to the service as the "vless_uri" extra.
    intent.putExtra("vless_uri", newVlessUri);
    reactContext.startService(intent);
  }

  @ReactMethod
  public void stopVPNService(Promise promise) {
    // Same behaviour as disconnect, including the timeout fallback.
    disconnect(promise);
  }

  @ReactMethod
  public void saveVpnEngine(String engine, Promise promise) {
    // A null engine is stored as "xray"; any other value is stored as given, untrimmed.
    saveString(KEY_VPN_ENGINE, engine == null ? "xray" : engine);
    promise.resolve(true);
  }

  @ReactMethod
  public void saveRoutingRulesJSON(String rulesJSON, Promise promise) {
    // A null value is stored as an empty string by saveString.
    saveString(KEY_ROUTING_RULES, rulesJSON);
    promise.resolve(true);
  }

  @ReactMethod
  public void saveLteConfigs(ReadableArray configs, Promise promise) {
    JSONArray array = new JSONArray();
    // Null entries are dropped but others are stored untrimmed, so blank strings are kept, unlike
    // the split-tunnel list.
    for (int i = 0; i < configs.size(); i++) {
      String config = configs.getString(i);
      if (config != null) {
        array.put(config);
      }
    }
    saveString(KEY_LTE_CONFIGS, array.toString());
    promise.resolve(true);
  }

  /**
   * Saves the config and engine again because the permission path reaches here from
   * onActivityResult. On API 26 and later a background start must go through
   * startForegroundService, which obliges the service to call startForeground shortly after.
   */
  private void startVpnService(String config, String engine) {
    saveString(KEY_VLESS_CONFIG, config);
    saveString(KEY_VPN_ENGINE, engine);

    Intent intent = new Intent(reactContext, RalriDorVpnService.class);
    intent.setAction("com.ralridor.vpn.CONNECT");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      reactContext.startForegroundService(intent);
    } else {
      reactContext.startService(intent);
    }
  }

  private SharedPreferences plainPrefs() {
    return reactContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  /** The plain prefs file. */
  private SharedPreferences prefs() {
    return plainPrefs();
  }

  private void saveString(String key, String value) {
    // A null value is stored as "", so readers never see a missing key after a save.
    SharedPreferences store = SENSITIVE_KEYS.contains(key) ? securePrefs() : plainPrefs();
    store.edit().putString(key, value == null ? "" : value).apply();
  }

  private void saveLong(String key, long value) {
    SharedPreferences store = SENSITIVE_KEYS.contains(key) ? securePrefs() : plainPrefs();
    store.edit().putLong(key, value).apply();
  }

  private SharedPreferences securePrefs() {
    return SecurePrefs.get(reactContext);
  }

  /**
   * Static and taking any Context so code outside the module can check consent. Consent lives in
   * the plain prefs file, and the default 0 never matches the current version.
   */
  public static boolean isVpnDataConsentAccepted(Context context) {
    return context
      .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
      .getInt(KEY_VPN_DATA_CONSENT, 0) == VPN_DATA_CONSENT_VERSION;
  }

  public static void emitStatus(boolean isConnected, String disconnectCause) {
    emitStatus(isConnected, disconnectCause, null);
  }

  /**
   * Parked connect promises are settled with isConnected first, even when no JS context can
   * receive the event. The event itself is emitted only when the React context has an active
   * instance. This method does not touch pending disconnects, which only onServiceStopped and the
   * timeout settle.
   */
  public static void emitStatus(boolean isConnected, String disconnectCause, String serverSwitchedVlessUri) {
    DiagnosticsLog.event(eventContext, "status",
      "connected=" + isConnected +
      (disconnectCause != null ? " cause=" + disconnectCause : "") +
      (serverSwitchedVlessUri != null ? " serverSwitched=true" : ""));
    boolean hasPending;
    synchronized (pendingConnectPromises) { hasPending = !pendingConnectPromises.isEmpty(); }
    if (hasPending) {
      resolvePendingConnect(isConnected);
    }

    ReactContext ctx = eventContext;
    if (ctx == null || !ctx.hasActiveCatalystInstance()) {
      return;
    }

    WritableMap params = Arguments.createMap();
    params.putBoolean("isConnected", isConnected);
    if (!isConnected) {
      // A disconnect without a cause is reported as "unknown".
      params.putString("disconnectCause", disconnectCause == null ? "unknown" : disconnectCause);
    } else {
      // Include the session start timestamp so JS can update its in-memory
      // session start time if the service changed it.
      long sessionStartedAt = SecurePrefs.get(ctx).getLong(KEY_SESSION_STARTED_AT, 0);
      if (sessionStartedAt > 0) {
        params.putDouble("sessionStartedAt", sessionStartedAt);
      }
      // When the active server was switched, include the new URI.
      if (serverSwitchedVlessUri != null) {
        params.putBoolean("serverSwitched", true);
        params.putString("newVlessUri", serverSwitchedVlessUri);
      }
    }
    ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("VPNStatusChanged", params);
  }

  private static void addPendingConnect(Promise promise) {
    synchronized (pendingConnectPromises) {
      pendingConnectPromises.add(promise);
    }
  }

  /**
   * Any earlier timeout is cancelled before the new stamp is taken, so only one check is ever
   * scheduled and the 90 s budget counts from this call.
   */
  private static void armConnectTimeout() {
    clearPendingConnectTimeout();
    pendingConnectArmedAt = SystemClock.elapsedRealtime();
    scheduleConnectTimeoutCheck(CONNECT_TIMEOUT_MS);
  }

  private static void armPreparePermissionTimeout() {
    clearPreparePermissionTimeout();
    // A new main-looper handler is created on each arm; the clearing call just before it drops the
    // previous pair.
    pendingPrepareHandler = new Handler(Looper.getMainLooper());
    pendingPrepareTimeout = new VpnModuleRunnable(0);
    pendingPrepareHandler.postDelayed(pendingPrepareTimeout, PREPARE_PERMISSION_TIMEOUT_MS);
  }

  static void onPrepareTimeout() {
    // The promise is taken and nulled before it is resolved, so a late activity result finds
    // nothing to settle.
    Promise promise = pendingPreparePromise;
    pendingPreparePromise = null;
    clearPreparePermissionTimeout();

    if (promise != null) {
      promise.resolve(false);
    }
  }

  private static void clearPreparePermissionTimeout() {
    if (pendingPrepareHandler != null && pendingPrepareTimeout != null) {
      pendingPrepareHandler.removeCallbacks(pendingPrepareTimeout);
    }
    pendingPrepareHandler = null;
    pendingPrepareTimeout = null;
  }

  static void onConnectTimeoutCheck() {
    // The task that just ran is forgotten first, so a later clear does not try to remove a
    // callback that has already fired.
    pendingConnectTimeout = null;
    boolean stillWaiting;
    synchronized (pendingConnectPromises) {
      stillWaiting = !pendingConnectPromises.isEmpty();
    }
    if (!stillWaiting) {
      return;
    }

    // A tunnel that came up without a status event still resolves the waiters true here.
    if (RalriDorVpnService.isRunning()) {
      resolvePendingConnect(true);
      return;
    }

    long elapsed = SystemClock.elapsedRealtime() - pendingConnectArmedAt;
    // A service still starting earns a recheck, capped by the time left. At 88 s elapsed the next
    // delay is min(3000, 2000) = 2000 ms, and at 90 s the hard limit makes the check fall through
    // to failure.
    if (RalriDorVpnService.isStarting() && elapsed < CONNECT_HARD_TIMEOUT_MS) {
      DiagnosticsLog.event(eventContext, "module",
        "connect still starting elapsedMs=" + elapsed);
      scheduleConnectTimeoutCheck(Math.min(CONNECT_RECHECK_MS, CONNECT_HARD_TIMEOUT_MS - elapsed));
      return;
    }

    ReactApplicationContext ctx = eventContext;
    boolean permissionRequired = false;
    if (ctx != null) {
      try {
        // A prepare failure is ignored and leaves the flag false, so the generic timeout code is
        // used instead.
        permissionRequired = VpnService.prepare(ctx) != null;
      } catch (Exception ignore) {
      }
      // Cancel the pending service start before reporting the failure.
      RalriDorVpnService.cancelPendingStart(ctx, "connectTimeout");
    }

    DiagnosticsLog.event(eventContext, "module",
      "connect timed out elapsedMs=" + elapsed +
      " permissionMissing=" + permissionRequired);
    if (permissionRequired) {
      // Permission is still missing: report that instead of a generic timeout.
      rejectPendingConnect(ERROR_VPN_PERMISSION_REQUIRED, "VPN permission is not granted");
    } else {
      rejectPendingConnect(ERROR_CONNECTION_TIMEOUT, "VPN service did not come up in time");
    }
  }

  private static void scheduleConnectTimeoutCheck(long delayMs) {
    // The handler is created lazily because clearPendingConnectTimeout nulls it.
    if (pendingConnectHandler == null) {
      pendingConnectHandler = new Handler(Looper.getMainLooper());
    }
    // The previous task reference is overwritten without being removed; both callers cancel or
    // null it first, so at most one check is pending.
    pendingConnectTimeout = new VpnModuleRunnable(2);
    pendingConnectHandler.postDelayed(pendingConnectTimeout, delayMs);
  }

  /** Clears only the scheduled Handler/Runnable, not the promise list. */
  private static void clearPendingConnectTimeout() {
    if (pendingConnectHandler != null && pendingConnectTimeout != null) {
      pendingConnectHandler.removeCallbacks(pendingConnectTimeout);
    }
    // Nulling the handler as well as the task means the next schedule starts with a fresh
    // main-looper handler.
    pendingConnectHandler = null;
    pendingConnectTimeout = null;
  }

  /**
   * Public so the service can fail a connect directly. Waiters are copied and the list cleared
   * under the lock, then rejected outside it, so promise callbacks never run while the lock is
   * held.
   */
  public static void rejectPendingConnect(String code, String message) {
    DiagnosticsLog.event(eventContext, "module", "connect rejected code=" + code + " " + message);
    List<Promise> toReject;
    synchronized (pendingConnectPromises) {
      toReject = new ArrayList<>(pendingConnectPromises);
      pendingConnectPromises.clear();
    }
    clearPendingConnectTimeout();
    for (Promise promise : toReject) {
      promise.reject(code, message);
    }
  }

  static void onDisconnectTimeout() {
    // The stop was never confirmed, yet the waiters still resolve true, so the UI stops waiting.
    Log.w(MODULE_NAME, "disconnect: service stop not confirmed within timeout");
    resolvePendingDisconnect(true);
  }

  private static void resolvePendingConnect(boolean isConnected) {
    List<Promise> toResolve;
    synchronized (pendingConnectPromises) {
      // Same snapshot-then-settle pattern as rejectPendingConnect; the timeout is cleared as well
      // so no check fires after the waiters are gone.
      toResolve = new ArrayList<>(pendingConnectPromises);
      pendingConnectPromises.clear();
    }
    clearPendingConnectTimeout();
    for (Promise promise : toResolve) {
      promise.resolve(isConnected);
    }
  }

  /**
   * Public wrapper that settles only the parked connect promises, without emitting a status event.
   */
  public static void resolvePendingConnectOnly(boolean isConnected) {
    resolvePendingConnect(isConnected);
  }

  /**
   * The timeout is cancelled inside the same lock disconnect uses to arm it, so a new disconnect
   * never sees a stale task and skips arming. Every caller in this file passes true.
   */
  private static void resolvePendingDisconnect(boolean isConnected) {
    List<Promise> toResolve;
    synchronized (pendingDisconnectPromises) {
      toResolve = new ArrayList<>(pendingDisconnectPromises);
      pendingDisconnectPromises.clear();
      if (pendingDisconnectHandler != null && pendingDisconnectTimeout != null) {
        pendingDisconnectHandler.removeCallbacks(pendingDisconnectTimeout);
      }
      pendingDisconnectHandler = null;
      pendingDisconnectTimeout = null;
    }
    for (Promise promise : toResolve) {
      promise.resolve(isConnected);
    }
  }

  public static void resolvePendingSwitch(boolean switched) {
    Promise switchPromise;
    synchronized (switchLock) {
      // Taking and clearing under switchLock means a result reaches only the request that was
      // current; with no pending switch it does nothing.
      switchPromise = pendingSwitchPromise;
      pendingSwitchPromise = null;
    }
    if (switchPromise != null) {
      switchPromise.resolve(switched);
    }
  }

  /**
   * Confirms that the VPN service has fully stopped and resolves any
   * pending disconnect() promises.
   */
  public static void onServiceStopped() {
    resolvePendingDisconnect(true);
  }

  @Override
  public void invalidate() {
    // Runs when the bridge is torn down; shutdownNow interrupts running probes so their threads do
    // not outlive the module.
    tcpProbeExecutor.shutdownNow();
    super.invalidate();
  }

  /** Upper-cases the first character; null or empty gives "". */
  private static String capitalize(String value) {
    if (value == null || value.length() == 0) {
      return "";
    }
    // Uses the default locale, unlike the ROOT-locale comparisons in getDeviceModel; "maker"
    // becomes "Maker".
    return value.substring(0, 1).toUpperCase(Locale.getDefault()) + value.substring(1);
  }
}
