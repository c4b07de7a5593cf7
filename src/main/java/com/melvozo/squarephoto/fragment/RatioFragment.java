/*
 * Hosts the aspect ratio picker. Each time its activity is created it binds a fresh RatioAdapter
 * to the list with a SpeedLinearLayoutManager. The adapter's click handler writes selectedRatio
 * and scrolls ratioList. When activity and its squareLayoutView are non-null, the handler also
 * applies the ratio to that view.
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
import com.melvozo.squarephoto.SquarePhotoActivity;
import com.melvozo.squarephoto.adapter.RatioAdapter;
import com.melvozo.squarephoto.R;

public class RatioFragment extends BaseEditFragment {

    private View rootView;

    public RecyclerView ratioList;

    public RatioAdapter ratioAdapter;

    /**
     * May be null; the adapter checks it before touching squareLayoutView.
     */
    public SquarePhotoActivity activity;

    public float selectedRatio;
    public float defaultRatio;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with no parent, so the root view gets no parent-specific layout params
            // during inflation.
            rootView = inflater.inflate(R.layout.fragment_square_ratio, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Unlike the background tabs this runs on every call, so a new adapter resets the
        // highlighted item to index 0.
        ratioList = rootView.findViewById(R.id.ratio_list);
        SpeedLinearLayoutManager linearLayoutManager = new SpeedLinearLayoutManager(getContext());
        ratioList.setLayoutManager(linearLayoutManager);
        ratioAdapter = new RatioAdapter(this, getContext());
        ratioList.setAdapter(ratioAdapter);
    }
}
