// Stand-in for Play services' Task: a finished task with its result, failure or cancellation.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;
    private final boolean canceled;

    public Task(T result, Exception exception, boolean canceled) {
        this.result = result;
        this.exception = exception;
        this.canceled = canceled;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
