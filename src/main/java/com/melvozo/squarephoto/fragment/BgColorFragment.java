/*
 * Holds the background color list: a RecyclerView filled by a BgColorAdapter with a
 * SpeedLinearLayoutManager. The view is inflated once and reused, and the needInit flag keeps the
 * list and adapter setup to the first activity-created callback.
 */
package com.melvozo.squarephoto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.editimage.fragment.BaseEditFragment;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.melvozo.squarephoto.adapter.BgColorAdapter;
import com.melvozo.squarephoto.R;

public class BgColorFragment extends BaseEditFragment {

    private View rootView;

    public RecyclerView colorList;

    public BgColorAdapter colorAdapter;

    private boolean needInit = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Keeps the first inflated view so later calls return the same instance instead of
        // inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_square_bg_color, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (needInit) {
            colorList = rootView.findViewById(R.id.rv_color_list);
            // An adapter already set on the public field is kept instead of replaced.
            if (colorAdapter == null) {
                colorAdapter = new BgColorAdapter(getContext());
            }
            SpeedLinearLayoutManager linearLayoutManager = new SpeedLinearLayoutManager(getContext());
            colorList.setLayoutManager(linearLayoutManager);
            colorList.setAdapter(colorAdapter);
            needInit = false;
        }
    }
}
