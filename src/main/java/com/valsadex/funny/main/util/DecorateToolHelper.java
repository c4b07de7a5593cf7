package com.valsadex.funny.main.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** The tool bar of the picture and video screens. */
public final class DecorateToolHelper {
    /** Each of the bar's buttons reports to the screen. */
    public static void bindClickListener(ViewGroup bar, View.OnClickListener listener) {
        for (int i = 0; i < bar.getChildCount(); i++) bar.getChildAt(i).setOnClickListener(listener);
    }

    /** Keeps the bar clear of the navigation bar where the device shows one. */
    public static void adjust(View bar, Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (ScreenUtil.hasNavigationBar(activity) && id != 0) {
            bar.setPadding(bar.getPaddingLeft(), bar.getPaddingTop(), bar.getPaddingRight(),
                    bar.getPaddingBottom() + activity.getResources().getDimensionPixelSize(id));
        }
    }
}
