package com.google.android.gms.tasks;

/** Stand-in for gms Tasks (not served): the success listener of {@link Task}. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
