// Stand-in for WorkManager's SettableFuture, on Guava's AbstractFuture.
package androidx.work.impl.utils.futures;

import com.google.common.util.concurrent.AbstractFuture;

public class SettableFuture<V> extends AbstractFuture<V> {
    @Override
    public boolean set(V value) {
        return super.set(value);
    }
}
