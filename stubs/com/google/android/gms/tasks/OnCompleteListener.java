/*
 * Stand-in for Play services' tasks, which the ML Kit stand-in completes; no registry serves them for a
 * desktop build. Listeners are called on the main thread, and this task never fails.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
