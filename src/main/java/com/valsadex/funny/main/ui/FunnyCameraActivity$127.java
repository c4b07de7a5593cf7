/*
 * Forwards floating camera button clicks to the activity's handleFloatingClick.
 */
package com.valsadex.funny.main.ui;

final class FunnyCameraActivity$127 implements CoolFloatingCameraButton.FloatingButtonListener {
    final FunnyCameraActivity activity;


    FunnyCameraActivity$127( FunnyCameraActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onFloatingButtonClick() {
        activity.handleFloatingClick();
    }
}
