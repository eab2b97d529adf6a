/*
 * Wraps a PresencePulse start or stop call for one Context as a Runnable.
 */
package com.ralridor.vpn;

import android.content.Context;

public final class PresencePulseRunnable implements Runnable {
    // 0 starts the pulse, anything else stops it.
    public final int kind;
    public final Context context;

    public PresencePulseRunnable(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        // Only kind 0 starts the pulse; every other value, not just 1, stops it.
        switch (kind) {
            case 0:
                PresencePulse.startPulse(context);
                return;
            default:
                PresencePulse.stopPulse(context);
                return;
        }
    }
}
