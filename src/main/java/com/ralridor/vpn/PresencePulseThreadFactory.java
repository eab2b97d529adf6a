/*
 * Lets executors that take a ThreadFactory create their threads through
 * PresencePulse.newDaemonThread.
 */
package com.ralridor.vpn;

import java.util.concurrent.ThreadFactory;

public final class PresencePulseThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return PresencePulse.newDaemonThread(runnable);
    }
}
