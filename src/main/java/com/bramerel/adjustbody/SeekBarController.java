package com.bramerel.adjustbody;

/**
 * Lets an overlay set its tool's seek bar, for example back to 0 once its circle or band is moved.
 */
public interface SeekBarController {
    void changeProgess(int progress);
}
