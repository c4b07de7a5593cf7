/*
 * The vignette page. onShow fetches the editor's vignette panel, loads the original bitmap into
 * it, and shows it with its strength slider in place of the main image view. Slider progress from
 * 0 to 100 sets the panel's strength directly. reset hides the panel and slider and returns the
 * editor to the menu page.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;

/**
 * The vignette page: a touch on the image places the centre, the slider sets the strength; commit
 * takes the image with the vignette.
 */
public class VignetteFragment extends BaseEditFragment {
    public EditImageActivity activity;
    public VignetteImageView vignetteView;

    public static VignetteFragment newInstance() {
        return new VignetteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_image_effect, container, false);
    }

    @Override
    public void onShow() {
        // Sets the editor's mode number for this page; reset puts it back to 0.
        activity.currentMode = 11;
        // vignetteView is assigned only here, so it stays null until the first onShow.
        vignetteView = activity.vignettePanel;
        vignetteView.setImageBitmap(activity.originalBitmap);
        vignetteView.setVisibility(View.VISIBLE);
        activity.mainImageTouchView.setVisibility(View.GONE);
        activity.secondaryIcon.setVisibility(View.VISIBLE);
        activity.vignetteSeekbarLayout.setVisibility(View.VISIBLE);
        // The max is set before the progress so the strength is clamped to 0 to 100. The slider
        // starts at the panel's current strength.
        activity.vignetteSeekbar.setMax(100);
        activity.vignetteSeekbar.setProgress(vignetteView.getStrength());
        activity.vignetteSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the panel's strength follows the slider; no label is updated here.
                vignetteView.setStrength(progress);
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
        // The panel's strength is left untouched, so the next showing restores it on the slider.
        activity.currentMode = 0;
        activity.viewPager.setCurrentItem(0);
        activity.vignettePanel.setVisibility(View.GONE);
        activity.vignetteSeekbarLayout.setVisibility(View.GONE);
        activity.mainImageTouchView.setVisibility(View.VISIBLE);
        activity.actionBarLayout.setVisibility(View.GONE);
        activity.primaryLabel.setText("");
    }
}
