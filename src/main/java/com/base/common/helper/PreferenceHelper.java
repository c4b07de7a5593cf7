package com.base.common.helper;

import androidx.recyclerview.widget.RecyclerView;

public final class PreferenceHelper {

    /** Scrolls the list to the item picked in it; a SpeedLinearLayoutManager centres it. */
    public static void scrollToPosition(RecyclerView list, int position) {
        if (list != null && position >= 0) {
            list.smoothScrollToPosition(position);
        }
    }
}
