package com.google.android.gms.tasks;

/** Stand-in for gms Tasks (not served): the failure listener of {@link Task}. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
