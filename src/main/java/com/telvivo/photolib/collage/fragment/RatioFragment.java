/*
 * Lets the user choose the aspect ratio of the collage workplace. showRatioPanel reads the ratio
 * currently on the workplace frame, stores it and highlights the matching adapter entry.
 * applyRatio pushes a ratio to the frame and shows the commit icon. hideRatioPanel applies the
 * ratio stored when the panel opened, then returns the activity to the main menu page.
 * onActivityCreated must run first, because it sets the frame and adapter these methods use.
 */
package com.telvivo.photolib.collage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.helper.SpeedLinearLayoutManager;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.RatioFrameLayout;
import com.telvivo.photolib.collage.adapt.RatioAdapter;

/**
 * collage 比例的fragment
 * 可以设置，九宫格的比例
 */
public class RatioFragment extends BaseEditFragment {

    private View rootView;

    public RecyclerView ratioList;
    public ImageView commitButton;
    /**
     * Set only in showRatioPanel, so it keeps the frame's ratio from the moment the panel opened.
     */
    private float ratio;
    private RatioFrameLayout ratioFrame;
    private RatioAdapter adapter;

    public static RatioFragment newInstance() {
        RatioFragment fragment = new RatioFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_collage_ratio, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        commitButton = activity.secondaryIcon;
        // The activity's workplace layout must be a RatioFrameLayout or this cast throws
        // ClassCastException.
        ratioFrame = (RatioFrameLayout) activity.workplaceLayout;

        //比例列表view
        ratioList = (RecyclerView) rootView.findViewById(R.id.ratio_list);
        SpeedLinearLayoutManager speedLinearLayoutManager = new SpeedLinearLayoutManager(getContext());
        ratioList.setLayoutManager(speedLinearLayoutManager);
        adapter = new RatioAdapter(this, getContext());
        ratioList.setAdapter(adapter);
    }

    //比例界面显示出来，会设置adapter上面的比例各个位置显示出来
    public final void showRatioPanel() {
        activity.currentMode = 6;
        activity.secondaryIcon.setVisibility(View.GONE);
        ratio = ratioFrame.getRatio();
        // Before onActivityCreated the adapter is null, so only the mode, the icon and the stored
        // ratio change.
        if (adapter != null) {
            adapter.ratioValue = ratio;
            for (int i = 0; i < adapter.ratios.length; i++) {
                // Exact float comparison. If no entry matches, selectedIndex keeps its previous
                // value.
                if (ratio == adapter.ratios[i]) {
                    adapter.selectedIndex = i;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    // 比例设置界面隐藏的时候，
    public final void hideRatioPanel() {
        // Applies the ratio stored at show time rather than any ratio applied since. applyRatio
        // makes the commit icon visible, which the next line hides again.
        applyRatio(ratio);
        commitButton.setVisibility(View.GONE);
        activity.currentMode = 0;
        activity.viewPager.setCurrentItem(0);
        commitButton.setVisibility(View.GONE);
        activity.actionBarLayout.setVisibility(View.GONE);
        activity.puzzlePanel.setVisibility(View.VISIBLE);
        activity.primaryLabel.setText("");
    }

    //比例改变，就调用这个方法，在workplaceLayout的ratiaFrameLayout上面设置一个比例。
    public final void applyRatio(float r) {
        commitButton.setVisibility(View.VISIBLE);
        // The frame's fillPending flag is raised before its ratio changes.
        ratioFrame.fillPending = true;
        ratioFrame.setRatio(r);
    }
}
