/*
 * When run, sets the GPU image view's image to the activity's currentBitmap. The bitmap is read
 * when run, not when the runnable is constructed.
 */
package com.bramerel.seniorEditor.lightandshadow;

final class ImageReloadRunnable implements Runnable {
    final ColorCorrectionActivity activity;

    ImageReloadRunnable( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void run()
    {
        activity.gpuImageView.setImage( activity.currentBitmap);
    }
}
