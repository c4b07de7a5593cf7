package com.example.blendexposure;

import android.view.View;

/**
 * A theme's picture tapped: a theme on the device (the original always is) is handed back to
 * the caller; any other is downloaded.
 */
final class ThemeDownAdapter$1 implements View.OnClickListener {
    ThemeDownAdapter$1(ThemeDownAdapter adapter, final int position, final ThemeDownAdapter.ThemeViewHolder viewHolder) {
        this.adapter = adapter;
        this.position = position;
        this.viewHolder = viewHolder;
    }

    final ThemeDownAdapter adapter;
    final int position;
    final ThemeDownAdapter.ThemeViewHolder viewHolder;

    @Override
    public final void onClick(View v) {
        if (position == 0 || adapter.resolveState(position) == ThemeDownAdapter.stateDownloaded) {
            adapter.deleteListener.onDelete(position);
        } else {
            ThemeDownAdapter.showDownloadingState(viewHolder);
            ThemeDownAdapter.startDownload(adapter, viewHolder, position);
        }
    }
}
