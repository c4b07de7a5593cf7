package com.base.common.save;

public interface SaveCallback {

    /**
     * The user saved with option. showAgain is false when they turned off "ask every time", and
     * the editors then keep the choice for later saves.
     */
    void onSaved(SaveOption option, boolean showAgain);

    /** There was no resolution to save at. */
    void onError();
}
