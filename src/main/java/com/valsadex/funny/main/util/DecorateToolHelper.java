package com.valsadex.funny.main.util;

import android.view.View;
import android.view.ViewGroup;

/** The tool bar of the picture and video screens: each of its buttons reports to one listener. */
public final class DecorateToolHelper {
    public static void bindClickListener(ViewGroup bar, View.OnClickListener listener) {
        for (int i = 0; i < bar.getChildCount(); i++) bar.getChildAt(i).setOnClickListener(listener);
    }
}
