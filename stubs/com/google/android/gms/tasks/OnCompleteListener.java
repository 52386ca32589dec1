package com.google.android.gms.tasks;

/** Stand-in: told when a task completes. */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
