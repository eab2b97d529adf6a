// Stand-in for React Native's MessageQueueThreadImpl: runs a callable into a future.
package com.facebook.react.bridge.queue;

import com.facebook.react.common.futures.SimpleSettableFuture;

import java.util.concurrent.Callable;

public class MessageQueueThreadImpl {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void a(SimpleSettableFuture future, Callable callable) {
        try {
            future.set(callable.call());
        } catch (Exception e) {
            future.setException(e);
        }
    }
}
