package com.ralridor.vpn;

import android.content.Context;

/** SKELETON, to be replaced by the log of issue 3. */
final class DiagnosticsLog {
    static void event(Context context, String tag, String message) { }
    static String readNativeTail(Context context, int maxBytes) { return ""; }
    static String readXrayErrorTail(Context context, int maxBytes) { return ""; }
}
