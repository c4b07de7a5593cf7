/*
 * When run, loads the activity's currentBitmap into the GPU image view. The field is read at run
 * time, not when the runnable is built.
 */
package com.bramerel.seniorEditor.lightandshadow;

final class ImageLoadRunnable implements Runnable {
    final ColorCorrectionActivity activity;

    ImageLoadRunnable( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void run()
    {
        activity.gpuImageView.setImage( activity.currentBitmap );
    }
}
