/*
 * Runnable that, when run, posts a ShowProductionImageActivity$31$1 on the activity window's decor
 * view to run after 1000 ms.
 */
package com.valsadex.funny.singleselector;

final class ShowProductionImageActivity$31 implements Runnable {

    final ShowProductionImageActivity activity;

    ShowProductionImageActivity$31(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // View.postDelayed runs the task on the UI thread, so DeferredAction.perform runs on the
        // main thread about one second later.
        activity.getWindow().getDecorView().postDelayed(new ShowProductionImageActivity$31$1(this), 1000L);
    }
}
