/*
 * Delayed task that restores the activity's overlay to full opacity; the page-change listener
 * posts it 150 ms after any page other than 0 is selected.
 */
package com.valsadex.funny.singleselector;

final class ImageProductionActivity$19$1 implements Runnable {
    final ImageProductionActivity$19 parent;

    ImageProductionActivity$19$1(final ImageProductionActivity$19 listener) {
        this.parent = listener;
    }
    
    @Override
    public final void run() {
        this.parent.activity.overlayView.setAlpha(1.0f);
    }
}
