// Stand-in for a Guava future that R8 renamed: set (h) and fail (i) it, with e the future it waits on.
package com.google.common.util.concurrent;

import org.jspecify.annotations.Nullable;

public class D_2<V extends @Nullable Object> extends AbstractFuture<V> {
    public @Nullable Object e;

    public boolean h(V value) {
        return set(value);
    }

    public boolean i(@Nullable Throwable throwable) {
        return setException(throwable);
    }
}
