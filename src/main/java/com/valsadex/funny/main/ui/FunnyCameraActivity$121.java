/*
 * Swaps the shutter button's image between pressed and released drawables as the shutter reports
 * touch changes. Both methods read the activity's isVideoMode and isRecording flags and the static
 * screenAspectRatio at the moment of the callback, so the icon follows all three; nothing is
 * stored here but the activity reference.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.R;
import com.valsadex.funny.main.ui.module.TakePhotoButton;

final class FunnyCameraActivity$121 implements TakePhotoButton.TakePhotoListener{
    final FunnyCameraActivity activity;


    FunnyCameraActivity$121( FunnyCameraActivity activity) {
        this.activity = activity;

    }

    /**
     * Picks one of six pressed drawables. Video mode splits on isRecording into record-end or
     * record, photo mode uses take-photo, and each has a variant used only for ratios strictly
     * above 1.8. For example, a ratio of exactly 1.8 in photo mode gives ic_take_photo_pressed.
     */
    @Override
    public void showPressedIcon() {
        if (activity.isVideoMode) {
            if (activity.isRecording){
                if (FunnyCameraActivity.screenAspectRatio > 1.8) {
                    activity.shutterButton.setImageResource(R.drawable.ic_record_end_pressed_s8);
                } else {
                    activity.shutterButton.setImageResource(R.drawable.ic_record_end_pressed);
                }
            } else {
                if (FunnyCameraActivity.screenAspectRatio > 1.8) {
                    activity.shutterButton.setImageResource(R.drawable.ic_record_pressed_s8);
                } else {
                    activity.shutterButton.setImageResource(R.drawable.ic_record_pressed);
                }
            }
        } else {
            if (FunnyCameraActivity.screenAspectRatio > 1.8) {
                activity.shutterButton.setImageResource(R.drawable.ic_take_photo_pressed_s8);
            } else {
                activity.shutterButton.setImageResource(R.drawable.ic_take_photo_pressed);
            }
        }
    }

    /**
     * Mirrors showPressedIcon with the released drawables, so the same three inputs must map to
     * matching pairs in both methods.
     */
    @Override
    public void showReleasedIcon() {
        if (activity.isVideoMode) {
            if (activity.isRecording){
                if (FunnyCameraActivity.screenAspectRatio > 1.8) {
                    activity.shutterButton.setImageResource(R.drawable.ic_record_end_s8);
                } else {
                    activity.shutterButton.setImageResource(R.drawable.ic_record_end);
                }
            } else {
                if (FunnyCameraActivity.screenAspectRatio > 1.8) {
                    activity.shutterButton.setImageResource(R.drawable.ic_record_s8);
                } else {
                    activity.shutterButton.setImageResource(R.drawable.ic_record);
                }
            }
        } else {
            if (FunnyCameraActivity.screenAspectRatio > 1.8) {
                activity.shutterButton.setImageResource(R.drawable.ic_take_photo_s8);
            } else {
                activity.shutterButton.setImageResource(R.drawable.ic_take_photo);
            }
        }
    }
}
