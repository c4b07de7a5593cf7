/*
 * Feeds the shared option-list base the nine colour values it labels, and passes the position of
 * each tapped row to the listener given at construction.
 */
package com.valsadex.funny.main.ui.adapter;

import java.util.List;

/** The pro mode's colour effect list. */
public class ColorAdapter extends ProOptionAdapter {

    public interface OnColorSelectedListener {
        void onItemSelected(int position);
    }

    private final OnColorSelectedListener listener;

    public ColorAdapter(List<String> items, OnColorSelectedListener listener) {
        super(items, "none", "mono", "negative", "sepia", "aqua", "solarize", "posterize", "whiteboard", "blackboard");
        this.listener = listener;
    }

    @Override
    void onSelected(int position) {
        listener.onItemSelected(position);
    }
}
