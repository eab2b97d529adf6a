// Stand-in for React Native's bolts TaskCompletionSource: the producer side of a Task.
package com.facebook.react.runtime.internal.bolts;

public class TaskCompletionSource<T> {
    private final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        task.complete(result, null, false);
    }

    public void setError(Exception error) {
        task.complete(null, error, false);
    }

    public void setCancelled() {
        task.complete(null, null, true);
    }
}
