/*
 * Feeds the shared option-list base the seven focus values it labels, and passes each tapped row's
 * position to the listener given at construction.
 */
package com.valsadex.funny.main.ui.adapter;

import java.util.List;

/** The pro mode's focus mode list. */
public class FocusAdapter extends ProOptionAdapter {

    public interface OnFocusSelectedListener {
        void onItemSelected(int position);
    }

    private final OnFocusSelectedListener listener;

    public FocusAdapter(List<String> items, OnFocusSelectedListener listener) {
        // The base drops the focus_mode_ prefix before labelling, so
        // "focus_mode_continuous-picture" reads "Continuous picture".
        super(items, "focus_mode_auto", "focus_mode_infinity", "focus_mode_macro", "focus_mode_fixed", "focus_mode_continuous-picture", "focus_mode_continuous-video", "focus_mode_edof");
        this.listener = listener;
    }

    @Override
    void onSelected(int position) {
        listener.onItemSelected(position);
    }
}
