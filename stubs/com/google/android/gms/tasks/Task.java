/*
 * Stand-in for Play services' tasks, which the ML Kit stand-in completes; no registry serves them for a
 * desktop build. Listeners are called on the main thread, and this task never fails.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;

    /** Success and completion are one event here, as this task never fails. */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return addOnCompleteListener(task -> listener.onSuccess(result));
    }

    /**
     * Drops the listener, unlike Play services, which calls it when a task fails.
     */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }

    public synchronized Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    /** Completes the task on the main thread and calls the listeners added so far. */
    public synchronized void setResult(T result) {
        this.result = result;
        complete = true;
        for (OnCompleteListener<T> listener : listeners) {
            listener.onComplete(this);
        }
    }
}
