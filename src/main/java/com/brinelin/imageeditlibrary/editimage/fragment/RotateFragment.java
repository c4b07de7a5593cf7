/*
 * The rotate tool for the editor. onActivityCreated takes the editor's shared rotate panel and
 * slider and wires the slider and both turn buttons to that panel. onShow then loads the original
 * bitmap and the main image view's bitmap rectangle into the panel and shows it in place of the
 * main view, and close undoes that. The slider's 0 to 90 progress maps to -45 to 45 degrees, and
 * left and right taps are counted separately; the panel gets their difference. The activity field
 * is dereferenced in onActivityCreated, so it must be set before then.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.RotateImageView;

/**
 * The rotate tool: the slider turns the image by -45 to 45 degrees, the buttons add quarter
 * turns to the left or right. The editor's commit draws the turned image (see
 * EditImageActivity's ConfirmClickListener).
 */
public class RotateFragment extends BaseEditFragment {
    public EditImageActivity activity;
    public RotateImageView rotatePanel;
    public SeekBar angleSeekBar;
    public RectF cropRect;
    public int rightRotateCount;
    public int leftRotateCount;
    public boolean applied;
    public Bitmap originBitmap;
    private View rootView;

    public static RotateFragment newInstance() {
        return new RotateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a second onCreateView returns the same root that the click
        // listeners were attached to.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_rotate, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rotatePanel = activity.rotatePanel;
        angleSeekBar = activity.rotateSeekbarSlider;
        // With max 90, progress 45 means zero degrees: progress 0 gives -45 and progress 90 gives
        // +45.
        angleSeekBar.setMax(90);
        angleSeekBar.setProgress(45);
        angleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // At progress 60, for example, the label reads "15" and the panel turns by 15
                // degrees.
                activity.rotateDegreeText.setText(String.valueOf(progress - 45));
                rotatePanel.rotateImage(progress - 45);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        rootView.findViewById(R.id.rotate_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each count wraps within 0 to 3, so the difference passed to the panel lies
                // between -3 and 3. For example, two right taps and one left tap give 2 - 1 = 1.
                leftRotateCount = (leftRotateCount + 1) % 4;
                rotatePanel.setQuarterTurns(rightRotateCount - leftRotateCount);
            }
        });
        rootView.findViewById(R.id.rotate_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightRotateCount = (rightRotateCount + 1) % 4;
                rotatePanel.setQuarterTurns(rightRotateCount - leftRotateCount);
            }
        });
    }

    @Override
    public void onShow() {
        // Sets the editor's mode number for this tool; close puts it back to 0.
        activity.currentMode = 4;
        applied = false;
        // Both counts restart at zero each time the tool is shown, so a new session starts with no
        // quarter turns.
        rightRotateCount = 0;
        leftRotateCount = 0;
        originBitmap = activity.originalBitmap;
        // Copies the rectangle, so later changes to the image view's own rectangle don't move the
        // one given to the panel.
        cropRect = new RectF(activity.mainImageTouchView.getBitmapRect());
        // The panel is sized to the main image view so that cropRect, taken in that view's
        // coordinates, lines up with the panel.
        ViewGroup.LayoutParams params = rotatePanel.getLayoutParams();
        params.width = activity.mainImageTouchView.getWidth();
        params.height = activity.mainImageTouchView.getHeight();
        rotatePanel.setLayoutParams(params);
        rotatePanel.addBit(originBitmap, cropRect);
        rotatePanel.setVisibility(View.VISIBLE);
        activity.mainImageTouchView.setVisibility(View.GONE);
        activity.rotateSeekbarLayout.setVisibility(View.VISIBLE);
        activity.secondaryIcon.setVisibility(View.VISIBLE);
    }

    /** Leaves the tool; the image keeps whatever was committed. */
    public void close() {
        activity.currentMode = 0;
        activity.viewPager.setCurrentItem(0);
        activity.actionBarLayout.setVisibility(View.GONE);
        activity.primaryLabel.setText("");
        rotatePanel.setVisibility(View.GONE);
        activity.mainImageTouchView.setVisibility(View.VISIBLE);
        activity.rotateSeekbarLayout.setVisibility(View.GONE);
        rightRotateCount = 0;
        leftRotateCount = 0;
        // Going back to 45 fires onProgressChanged if the value changed, which sets the panel to 0
        // degrees and the label to "0".
        angleSeekBar.setProgress(45);
    }
}
