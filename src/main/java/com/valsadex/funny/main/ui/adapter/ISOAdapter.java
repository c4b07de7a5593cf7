/*
 * Feeds the shared option-list base six ISO values, labelled "Auto" and the plain numbers, and
 * passes each tapped row's position to its listener.
 */
package com.valsadex.funny.main.ui.adapter;

import java.util.List;

/** The pro mode's ISO list. */
public class ISOAdapter extends ProOptionAdapter {

    public interface OnIsoSelectedListener {
        void onItemSelected(int position);
    }

    private final OnIsoSelectedListener listener;

    public ISOAdapter(List<String> items, OnIsoSelectedListener listener) {
        super(items, "auto", "100", "200", "400", "800", "1600");
        this.listener = listener;
    }

    @Override
    void onSelected(int position) {
        listener.onItemSelected(position);
    }
}
