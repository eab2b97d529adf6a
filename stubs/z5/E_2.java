// Stand-in for kotlinx-coroutines' state flow: a value updated by compare-and-set through e.
package z5;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class E_2 {
    public static final AtomicReferenceFieldUpdater<E_2, Object> e =
        AtomicReferenceFieldUpdater.newUpdater(E_2.class, Object.class, "value");
    private volatile Object value;

    public E_2(Object initial) {
        value = initial;
    }

    public boolean f(Object expect, Object update) {
        return e.compareAndSet(this, expect, update);
    }
}
