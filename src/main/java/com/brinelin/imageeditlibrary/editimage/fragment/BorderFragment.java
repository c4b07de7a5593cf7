/*
 * The border tool page: onShow swaps the main image view for the activity's border view, fills the
 * border-colour list, and links the width slider to the border view; reset undoes the swap and
 * returns to the menu. The activity field must be set before onShow, and the slider comes from
 * onCreateView, so the page's view must exist when onShow runs.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.BorderBackgroundAdapter;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;

/**
 * The border page: the slider sets the border's width, the colour list its colour; commit draws
 * the border around the image.
 */
public class BorderFragment extends BaseEditFragment {
    /**
     * Set by the host before onShow; the border view, colour list and image views all come from
     * it.
     */
    public EditImageActivity activity;
    public BorderView borderView;
    public RecyclerView backgroundList;
    /** Set by the editor when it commits the border. */
    public boolean applied;
    private SeekBar widthSeekBar;

    public static BorderFragment newInstance() {
        return new BorderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_image_border, container, false);
        widthSeekBar = view.findViewById(R.id.border_width_seekbar);
        return view;
    }

    @Override
    public void onShow() {
        activity.currentMode = 13;
        // Cleared at each opening so a commit from an earlier visit does not carry over.
        applied = false;
        borderView = activity.borderPanel;
        // The border view shows the image as committed so far, and the main image view is hidden
        // while it stands in.
        borderView.setImageBitmap(activity.originalBitmap);
        borderView.setVisibility(View.VISIBLE);
        activity.mainImageTouchView.setVisibility(View.GONE);
        activity.secondaryIcon.setVisibility(View.VISIBLE);
        activity.borderBgLayout.setVisibility(View.VISIBLE);
        backgroundList = activity.borderBgList;
        // A new layout manager and adapter are set at each opening; the adapter gets the border
        // view and a scroller bound to this page.
        backgroundList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        backgroundList.setAdapter(new BorderBackgroundAdapter(borderView, new BorderItemScroller(this)));
        // The range is set before the progress, so a width above 20 is clamped to the end of the
        // slider, e.g. 25 shows as 20.
        widthSeekBar.setMax(20);
        widthSeekBar.setProgress(borderView.getBorderWidth());
        // The listener is attached after the initial progress, so loading the current width does
        // not set it back on the view.
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change sets the width live, whether it comes from the user or from code.
                borderView.setBorderWidth(progress);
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
        // reset leaves the applied flag and the border view's bitmap as they are; it only restores
        // the menu and the main image view.
        activity.currentMode = 0;
        activity.viewPager.setCurrentItem(0);
        activity.borderPanel.setVisibility(View.GONE);
        activity.borderBgLayout.setVisibility(View.GONE);
        activity.mainImageTouchView.setVisibility(View.VISIBLE);
        activity.actionBarLayout.setVisibility(View.GONE);
        activity.primaryLabel.setText("");
    }
}
