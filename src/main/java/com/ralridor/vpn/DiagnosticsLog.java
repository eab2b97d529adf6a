package com.ralridor.vpn;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's native log file, which getDiagnosticLogs returns together with the tail of the xray
 * error log. Writing never throws into the caller.
 */
final class DiagnosticsLog {
    private static final String NATIVE_LOG = "native.log";
    private static final String XRAY_ERROR_LOG = "xray_error.log";

    private DiagnosticsLog() {}

    /** The file that XrayConfigBuilder.errorLogPath names. */
    static File xrayErrorFile(Context context) {
        return new File(context.getFilesDir(), XRAY_ERROR_LOG);
    }

    /** Appends one timestamped line. A null context (no module created yet) writes nothing. */
    static synchronized void event(Context context, String tag, String message) {
        if (context == null) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        String line = time + " [" + tag + "] " + message + "\n";
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), NATIVE_LOG), true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // Logging is best effort.
        }
    }

    static String readNativeTail(Context context, int maxBytes) throws IOException {
        return tail(new File(context.getFilesDir(), NATIVE_LOG), maxBytes);
    }

    static String readXrayErrorTail(Context context, int maxBytes) throws IOException {
        return tail(xrayErrorFile(context), maxBytes);
    }

    /** At most maxBytes from the end of the file; "" when it is absent. */
    private static String tail(File file, int maxBytes) throws IOException {
        if (!file.exists()) return "";
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long start = Math.max(0, in.length() - maxBytes);
            byte[] bytes = new byte[(int) (in.length() - start)];
            in.seek(start);
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
