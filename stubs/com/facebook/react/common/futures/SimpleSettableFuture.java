// Stand-in for React Native's SimpleSettableFuture, on Guava's AbstractFuture.
package com.facebook.react.common.futures;

import com.google.common.util.concurrent.AbstractFuture;

public class SimpleSettableFuture<T> extends AbstractFuture<T> {
    @Override
    public boolean set(T value) {
        // Setting twice gives false; React Native throws.
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }
}
