package com.valsadex.funny.singleselector;

/**
 * Delayed step that raises the overlay to full opacity.
 */
final class ImageProductionActivity$19$1 implements Runnable {
    final ImageProductionActivity$19 this$1;

    ImageProductionActivity$19$1(final ImageProductionActivity$19 listener) {
        this.this$1 = listener;
    }
    
    @Override
    public final void run() {
        this.this$1.this$0.overlayView.setAlpha(1.0f);
    }
}
