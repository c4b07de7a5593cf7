/*
 * Holds the background gradient list. Nothing is set up when the activity is created. Each
 * refresh() looks up the list in the cached root view, attaches a new BgGradientAdapter with a
 * SpeedLinearLayoutManager, and asks it to load data.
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
import com.melvozo.squarephoto.adapter.BgGradientAdapter;
import com.melvozo.squarephoto.R;

public class BgGradientFragment extends BaseEditFragment {

    private View rootView;

    public RecyclerView gradientList;

    public BgGradientAdapter gradientAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_square_bg_gradient, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // No list setup here; the list stays empty until refresh() runs.
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Needs rootView from onCreateView, otherwise findViewById is called on null.
     */
    private void initAdapter() {
        gradientList = rootView.findViewById(R.id.rv_gradient_list);
        gradientAdapter = new BgGradientAdapter(getContext());
        SpeedLinearLayoutManager linearLayoutManager = new SpeedLinearLayoutManager(getContext());
        gradientList.setLayoutManager(linearLayoutManager);
        gradientList.setAdapter(gradientAdapter);
    }

    /**
     * Every call replaces the adapter, so any state held by the previous one is dropped before
     * loadData runs.
     */
    public final void refresh() {
        this.initAdapter();
        this.gradientAdapter.loadData();
    }
}
