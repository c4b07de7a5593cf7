package com.valsadex.funny.main.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * The tool bar of the picture and video screens: each of its buttons reports to the screen where the
 * screen is their listener (the video screen gives each button its own).
 */
public final class DecorateToolHelper {
    public static void bindClickListener(ViewGroup bar, Object screen) {
        if (!(screen instanceof View.OnClickListener)) return;
        for (int i = 0; i < bar.getChildCount(); i++) bar.getChildAt(i).setOnClickListener((View.OnClickListener) screen);
    }
}
