/*
 * Runnable that ShowProductionImageActivity$23 posts with a delay; when it runs, its run() only
 * calls DeferredAction.perform().
 */
package com.valsadex.funny.singleselector;

import com.base.common.check.DeferredAction;

final class ShowProductionImageActivity$23$1 implements Runnable {

    final ShowProductionImageActivity$23 parent;

    ShowProductionImageActivity$23$1(ShowProductionImageActivity$23 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        DeferredAction.perform();
    }
}
