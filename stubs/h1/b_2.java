// Stand-in for Fresco's CloseableReference: a counted share of a value, freed by the releaser when the last reference closes.
package h1;

public final class b_2<T> {
    private static final class Shared<T> {
        final T value;
        final d_2<T> releaser;
        int count = 1;

        Shared(T value, d_2<T> releaser) {
            this.value = value;
            this.releaser = releaser;
        }
    }

    private final Shared<T> shared;
    private boolean closed;

    public b_2(T value, d_2<T> releaser) {
        this(new Shared<>(value, releaser));
    }

    private b_2(Shared<T> shared) {
        this.shared = shared;
    }

    public synchronized T L() {
        if (closed) throw new IllegalStateException("closed reference");
        return shared.value;
    }

    /** A new reference to the same value. */
    public synchronized b_2<T> d_4() {
        if (closed) throw new IllegalStateException("closed reference");
        synchronized (shared) {
            shared.count++;
        }
        return new b_2<>(shared);
    }

    public void close() {
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        synchronized (shared) {
            if (--shared.count > 0 || shared.releaser == null) return;
        }
        shared.releaser.release(shared.value);
    }

    /** A new reference, or null when ref is null or closed. */
    public static <T> b_2<T> o(b_2<T> ref) {
        return k0(ref) ? ref.d_4() : null;
    }

    public static boolean k0(b_2<?> ref) {
        return ref != null && !ref.isClosed();
    }

    public static void B(b_2<?> ref) {
        if (ref != null) ref.close();
    }

    private synchronized boolean isClosed() {
        return closed;
    }
}
