/*
 * Tells the filter adapter its data changed; LoadDataRunnable runs it on the UI thread after
 * replacing the adapter's types.
 */
package com.valsadex.funny.main.ui;

final class NotifyAdapterRunnable implements Runnable {
    final LoadDataRunnable owner;

    NotifyAdapterRunnable(LoadDataRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.outer.filterAdapter.notifyDataSetChanged();
    }
}
