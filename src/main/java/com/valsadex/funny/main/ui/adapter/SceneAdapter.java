/*
 * Feeds the shared option-list base eleven scene values to label, and passes each tapped row's
 * position to the listener given at construction.
 */
package com.valsadex.funny.main.ui.adapter;

import java.util.List;

/** The pro mode's scene list. */
public class SceneAdapter extends ProOptionAdapter {

    public interface OnSceneSelectedListener {
        void onItemSelected(int position);
    }

    private final OnSceneSelectedListener listener;

    public SceneAdapter(List<String> items, OnSceneSelectedListener listener) {
        super(items, "auto", "portrait", "landscape", "night", "sports", "beach", "snow", "sunset", "party", "fireworks", "hdr");
        this.listener = listener;
    }

    @Override
    void onSelected(int position) {
        listener.onItemSelected(position);
    }
}
