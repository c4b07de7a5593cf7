package com.valsadex.funny.main.ui;

final class FunnyCameraActivity$79$1 implements Runnable {
    final FunnyCameraActivity$79 parent;

    FunnyCameraActivity$79$1(FunnyCameraActivity$79 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.activity.cameraHelper.refresh();
        this.parent.activity.onModeChanged();
    }
}
