/*
 * Runnable that ShowProductionImageActivity$31 posts with a delay; when it runs, its run() only
 * calls DeferredAction.perform().
 */
package com.valsadex.funny.singleselector;

import com.base.common.check.DeferredAction;

final class ShowProductionImageActivity$31$1
        implements Runnable {

    final ShowProductionImageActivity$31 parent;

    ShowProductionImageActivity$31$1(ShowProductionImageActivity$31 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        DeferredAction.perform();
    }
}
