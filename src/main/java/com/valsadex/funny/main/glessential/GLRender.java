package com.valsadex.funny.main.glessential;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import com.valsadex.funny.main.filter.effect.basic.VignetteFilter;
import com.valsadex.funny.main.filter.helper.FilterFactory;
import com.valsadex.funny.main.filter.helper.FilterType;
import com.valsadex.funny.main.media.RecordingController;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * The camera's renderer: takes the camera's preview frames, keeps the latest as a bitmap for the
 * preview view, and runs pictures through the filter chain (the chosen filter, the vignette and
 * the colour temperature) with GPUImage.
 */
public class GLRender implements Camera.PreviewCallback {

    /** A filter group whose filters can be swapped in place. */
    public static final class FilterGroup extends GPUImageFilterGroup {
        FilterGroup(List<GPUImageFilter> filters) {
            super(filters);
        }

        public void replaceFilter(GPUImageFilter filter, int index) {
            getFilters().set(index, filter);
            updateMergedFilters();
        }
    }

    /** The path of the last saved picture (read where the gallery gives no file path). */
    public static String savedImagePath;

    final Context context;
    public final List<GPUImageFilter> filterList = new ArrayList<>();
    public final FilterGroup filterGroup;
    public final VignetteFilter vignetteFilter = new VignetteFilter(0.5f);
    public float vignetteStrength = 0.5f;
    public FilterType filterType = FilterType.NORMAL;
    public RecordingController recorder;
    public boolean isFixedExposure;
    public final Handler taskQueue;
    private SurfaceTexture surfaceTexture;
    private volatile Bitmap frame;
    private volatile boolean mirror;
    private int width;
    private int height;
    Runnable frameListener;

    public GLRender(Context context) {
        this.context = context;
        filterList.add(new GPUImageFilter());
        filterList.add(vignetteFilter);
        filterList.add(new GPUImageWhiteBalanceFilter(5000f, 0f));
        filterGroup = new FilterGroup(filterList);
        HandlerThread thread = new HandlerThread("GLRender");
        thread.start();
        taskQueue = new Handler(thread.getLooper());
    }

    public SurfaceTexture getSurfaceTexture() {
        if (surfaceTexture == null) {
            try {
                surfaceTexture = new SurfaceTexture(0);
            } catch (Throwable noGl) {
                return null;
            }
        }
        return surfaceTexture;
    }

    /** The auto-collage interval index (0 manual). */
    public int collageFlag;

    public void setCollageFlag(int flag) {
        collageFlag = flag;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setFilter(FilterType type) {
        filterType = type;
        filterGroup.replaceFilter(FilterFactory.create(type), 0);
    }

    /** Colour temperature shift, -0.3 (cool) to 0.6 (warm), around 5000 K. */
    public void setTemperature(float value) {
        filterGroup.replaceFilter(new GPUImageWhiteBalanceFilter(5000f + value * 2500f, 0f), 2);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || camera == null) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size == null || data.length < size.width * size.height * 3 / 2) return;
        frame = nv21ToBitmap(data, size.width, size.height, mirror);
        width = size.width;
        height = size.height;
        Runnable l = frameListener;
        if (l != null) l.run();
    }

    static Bitmap nv21ToBitmap(byte[] nv21, int w, int h, boolean mirror) {
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = nv21[y * w + x] & 255;
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int v = (nv21[uv] & 255) - 128, u = (nv21[uv + 1] & 255) - 128;
                int r = clamp(lum + 1.402f * v), g = clamp(lum - 0.344f * u - 0.714f * v), b = clamp(lum + 1.772f * u);
                argb[y * w + (mirror ? w - 1 - x : x)] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float c) {
        return c < 0 ? 0 : c > 255 ? 255 : (int) c;
    }

    /** A picture from the camera takes the place of the preview frame until the next one. */
    public void putPicture(Bitmap picture) {
        frame = picture;
    }

    /** The latest preview frame, or null before the first. */
    public Bitmap getFrame() {
        return frame;
    }

    /** Frames are converted as they arrive, so the latest is already in place. */
    public void flushFrame() {
        Runnable l = frameListener;
        if (l != null) l.run();
    }

    public Bitmap readBitmap() {
        Bitmap f = frame;
        return f == null ? null : f.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The picture through the filter chain. */
    public Bitmap processBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(filterGroup);
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }

    /** Runs the task after about the given number of frames. */
    public void runDelayed(int frames, Runnable task, Object token) {
        taskQueue.postDelayed(task, frames * 33L);
    }

    public void release() {
        taskQueue.getLooper().quitSafely();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
