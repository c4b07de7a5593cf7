/*
 * A task bound to a handler that, when run, refreshes the activity's camera session and then
 * reports the mode change.
 */
package com.valsadex.funny.main.ui;

final class FunnyCameraHandler$1 implements Runnable {
    final FunnyCameraHandler handler;

    FunnyCameraHandler$1(FunnyCameraHandler parent) {
        this.handler = parent;
    }

    @Override
    public final void run() {
        this.handler.activity.cameraSession.refresh();
        this.handler.activity.onModeChanged();
    }
}
