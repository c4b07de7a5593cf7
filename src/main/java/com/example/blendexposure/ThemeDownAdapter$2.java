package com.example.blendexposure;

import android.view.View;

/**
 * A theme's apply icon tapped: the theme is handed back to the caller.
 */
final class ThemeDownAdapter$2 implements View.OnClickListener {
    ThemeDownAdapter$2(ThemeDownAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    final ThemeDownAdapter adapter;
    final int position;

    @Override
    public final void onClick(View v) {
        adapter.deleteListener.onDelete(position);
    }
}
