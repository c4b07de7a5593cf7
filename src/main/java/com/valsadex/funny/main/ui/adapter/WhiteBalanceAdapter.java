/*
 * Feeds the shared option-list base eight white balance values to label, such as "cloudy-daylight"
 * read as "Cloudy daylight", and passes each tapped row's position to its listener.
 */
package com.valsadex.funny.main.ui.adapter;

import java.util.List;

/** The pro mode's white balance list. */
public class WhiteBalanceAdapter extends ProOptionAdapter {

    public interface OnWhiteBalanceSelectedListener {
        void onItemSelected(int position);
    }

    private final OnWhiteBalanceSelectedListener listener;

    public WhiteBalanceAdapter(List<String> items, OnWhiteBalanceSelectedListener listener) {
        super(items, "auto", "incandescent", "fluorescent", "daylight", "cloudy-daylight", "shade", "twilight", "warm-fluorescent");
        this.listener = listener;
    }

    @Override
    void onSelected(int position) {
        listener.onItemSelected(position);
    }
}
