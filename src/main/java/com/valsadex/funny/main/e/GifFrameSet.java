package com.valsadex.funny.main.e;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** The frames taken from a video for a GIF: their rate, the time span and the frame size. */
public class GifFrameSet {
    public int frameRate;
    public int startSecond;
    public int endSecond;
    public int width;
    public int height;
    public final ArrayList<Bitmap> frames = new ArrayList<>();
}
