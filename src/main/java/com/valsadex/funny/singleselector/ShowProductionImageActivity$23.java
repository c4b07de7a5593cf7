/*
 * Runnable that, when run, posts a ShowProductionImageActivity$23$1 on the activity window's decor
 * view to run after 1000 ms.
 */
package com.valsadex.funny.singleselector;

final class ShowProductionImageActivity$23 implements Runnable {

    final ShowProductionImageActivity activity;

    ShowProductionImageActivity$23(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // View.postDelayed queues the task on the view's UI-thread handler, so
        // DeferredAction.perform runs on the main thread about one second later.
        activity.getWindow().getDecorView().postDelayed(new ShowProductionImageActivity$23$1(this), 1000L);
    }
}
