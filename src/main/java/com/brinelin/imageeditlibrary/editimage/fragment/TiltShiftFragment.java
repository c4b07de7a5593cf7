/*
 * The tilt-shift page. onShow loads the original bitmap into the editor's tilt-shift panel, shows
 * that panel and its blur slider, and hides the main image view. The slider's 0 to 100 progress
 * drives both the panel's strength and the number label. ApplyTiltShiftTask runs the panel's apply
 * on the given bitmap in the background, then passes the result to the activity's onBitmapLoaded
 * and calls reset. Because the task reads the panel, onShow must have loaded it first.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/**
 * The tilt-shift page: a tap on the image places the sharp band, the slider sets the blur; commit
 * applies the effect to the image.
 */
public class TiltShiftFragment extends BaseEditFragment {
    public EditImageActivity activity;

    public static TiltShiftFragment newInstance() {
        return new TiltShiftFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_image_effect, container, false);
    }

    @Override
    public void onShow() {
        // Sets the editor's mode number for this page; reset puts it back to 0.
        activity.currentMode = 10;
        activity.tiltShiftPanel.setImageBitmap(activity.originalBitmap);
        activity.tiltShiftPanelLayout.setVisibility(View.VISIBLE);
        activity.mainImageTouchView.setVisibility(View.GONE);
        activity.secondaryIcon.setVisibility(View.VISIBLE);
        activity.tiltShiftBlurSeekbarLayout.setVisibility(View.VISIBLE);
        // The max is set before the progress, so setProgress clamps the strength to 0 to 100
        // rather than to an older max. The slider and label start at the panel's current strength,
        // so the last value carries over to the next showing.
        activity.tiltShiftBlurSeekbar.setMax(100);
        activity.tiltShiftBlurSeekbar.setProgress(activity.tiltShiftPanel.getStrength());
        activity.tiltShiftBlurText.setText(String.valueOf(activity.tiltShiftPanel.getStrength()));
        // A new listener replaces the old one on each showing; it keeps the label and the panel's
        // strength in step with the slider.
        activity.tiltShiftBlurSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                activity.tiltShiftBlurText.setText(String.valueOf(progress));
                activity.tiltShiftPanel.setStrength(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Leaves the page, back to the menu, the image as committed. */
    public void reset() {
        // reset leaves the panel's strength as it is, so the slider picks that value up again in
        // the next onShow.
        activity.currentMode = 0;
        activity.viewPager.setCurrentItem(0);
        activity.tiltShiftPanelLayout.setVisibility(View.GONE);
        activity.tiltShiftBlurSeekbarLayout.setVisibility(View.GONE);
        activity.mainImageTouchView.setVisibility(View.VISIBLE);
        activity.actionBarLayout.setVisibility(View.GONE);
        activity.primaryLabel.setText("");
    }

    /** Applies the effect as placed to the image it is given, then hands the result to the editor. */
    public final class ApplyTiltShiftTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            // Runs off the main thread on bitmaps[0], the one image passed to execute.
            return activity.tiltShiftPanel.apply(bitmaps[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, where views may be changed. The editor takes the result
            // first, and only then is the page hidden.
            activity.onBitmapLoaded(result);
            reset();
        }
    }
}
