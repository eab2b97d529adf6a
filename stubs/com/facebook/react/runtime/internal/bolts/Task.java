// Stand-in for React Native's bolts Task: a result that is set once.
package com.facebook.react.runtime.internal.bolts;

import java.util.concurrent.Callable;

public class Task<T> {
    private T result;
    private Exception error;
    private boolean completed;
    private boolean cancelled;

    synchronized void complete(T value, Exception failure, boolean cancel) {
        if (completed) throw new IllegalStateException("Cannot set the result of a completed task.");
        result = value;
        error = failure;
        cancelled = cancel;
        completed = true;
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getError() {
        return error;
    }

    /** Runs the callable and passes the outcome of the task it returns on to the source. */
    public static void b(Callable<Task<Object>> callable, TaskCompletionSource<Object> source) {
        try {
            Task<Object> inner = callable.call();
            if (inner == null) source.setResult(null);
            else if (inner.isCancelled()) source.setCancelled();
            else if (inner.getError() != null) source.setError(inner.getError());
            else source.setResult(inner.getResult());
        } catch (Exception error) {
            source.setError(error);
        }
    }
}
