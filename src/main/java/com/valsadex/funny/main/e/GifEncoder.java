/*
 * Builds an animated GIF file from bitmaps in a fixed order of calls. setFirstFrame fixes the
 * frame size. start then opens the file, creates the library encoder with that size and writes the
 * first frame. addFrame appends frames scaled to that size, each shown for 250 ms, and finish ends
 * the encoding and closes the file. While the encoder field is null, addFrame and finish return
 * false.
 */
package com.valsadex.funny.main.e;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;
import com.valsadex.funny.main.openglfilter.util.io.StreamCloser;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes an animated, looping GIF through the served encoder (com.squareup.gifencoder): the first
 * frame fixes the size and is the GIF's first image, each frame is shown for a quarter of a
 * second.
 */
public class GifEncoder {
    private static final long DELAY_MS = 250;
    private Bitmap firstFrame;
    private int width;
    private int height;
    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;

    public void setFirstFrame(Bitmap frame) {
        firstFrame = frame;
        width = frame.getWidth();
        height = frame.getHeight();
    }

    public boolean start(String path) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            // The last argument is the loop count; 0 makes the GIF repeat endlessly.
            encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, 0);
            return addFrame(firstFrame);
        } catch (IOException e) {
            encoder = null;
            StreamCloser.closeQuietly(out);
            return false;
        }
    }

    public boolean addFrame(Bitmap frame) {
        if (encoder == null) return false;
        try {
            // A frame of another size is stretched to the first frame's size, ignoring its aspect
            // ratio.
            Bitmap scaled = frame.getWidth() == width && frame.getHeight() == height ? frame
                    : Bitmap.createScaledBitmap(frame, width, height, true);
            int[] argb = new int[width * height];
            scaled.getPixels(argb, 0, width, 0, 0, width, height);
            encoder.addImage(argb, width, new ImageOptions().setDelay(DELAY_MS, TimeUnit.MILLISECONDS));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (encoder == null) return false;
        try {
            encoder.finishEncoding();
            out.close();
            return true;
        } catch (IOException e) {
            StreamCloser.closeQuietly(out);
            return false;
        } finally {
            // Cleared even when finishing fails, so a second finish or a later addFrame returns
            // false.
            encoder = null;
        }
    }
}
