// Stand-in for Guava's Futures helpers that R8 renamed: b is getDone.
package com.google.common.util.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class O_2 {
    private O_2() {
    }

    public static Object b(Future<?> future) throws ExecutionException {
        return Futures.getDone(future);
    }
}
