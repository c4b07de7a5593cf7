package com.scroll.scrolllayout.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the ScrollLayout library's list (no registry serves it): the list that a
 * ScrollLayout slides up and down.
 */
public class ContentListView extends ListView {

    public ContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
