/*
 * Static bitmap helpers: render a view into a bitmap, shrink a bitmap against width and height
 * bounds, decode an image file subsampled toward a requested size, and write a bitmap out as JPEG
 * or PNG. decodeSampledBitmap makes two passes, first reading only the image bounds, then feeding
 * them to calculateInSampleSize before the real decode. On Android Q and later it reads through
 * the content resolver using a URI from MediaStoreUtils, opening a fresh descriptor for each pass
 * because the first is closed after use. Failures come back as null or false rather than as thrown
 * exceptions.
 */
package com.brinelin.imageeditlibrary.editimage.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.base.common.check.MediaStoreUtils;
import com.valsadex.funny.main.openglfilter.util.io.StreamCloser;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 位图工具类
 *
 */
@SuppressWarnings("all")
public final class BitmapUtils {

    /**
     * Draws the background and then the view at the view's current size; any exception, such as
     * createBitmap rejecting a zero width, yields null.
     */
    public static Bitmap captureView(View view) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.TRANSPARENT);
            }
            view.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 缩放图像到要求尺寸
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // Keeps the aspect ratio and rescales only when a side exceeds its bound; a wide image
        // over the width bound is fitted by width, anything else by height. For example 4000x3000
        // into 1000x1000 gives sx 0.25 and 1000x750, while 3000x4000 gives 750x1000. If nothing
        // exceeds its bound the same instance is returned.
        int orgW = bitmap.getWidth();
        int orgH = bitmap.getHeight();
        boolean needScale = false;
        if (orgW > newWidth || orgH > newHeight) {
            float sx, sy;
            if (orgW > orgH && orgW > newWidth) {
                sx = (float) newWidth / orgW;
                newHeight = (int) (orgH * sx);
            } else {
                sx = (float) newHeight / orgH;
                newWidth = (int) (orgW * sx);
            }
            needScale = true;
        }
        if (needScale) {
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }
        return bitmap;
    }

    public static Bitmap decodeSampledBitmap(Context context, String path, int reqWidth, int reqHeight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ParcelFileDescriptor parcelFileDescriptor = null;
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            try {
                parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(
                        MediaStoreUtils.findImageUri(context, path), "r");
                if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null) {
                    BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
                }
            } catch (Exception ignored) {
            } finally {
                StreamCloser.closeQuietly(parcelFileDescriptor);
                parcelFileDescriptor = null;
            }
            // The sample size comes from the first pass, and inJustDecodeBounds must be reset or
            // the second decode would return no bitmap.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            try {
                parcelFileDescriptor = context.getApplicationContext().getContentResolver()
                        .openFileDescriptor(MediaStoreUtils.findImageUri(context, path), "r");
                if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null) {
                    return BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(),
                            null, options);
                }
                return null;
            } catch (Exception | OutOfMemoryError e) {
                return null;
            } finally {
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Same two-pass decode as above, but reading the path directly.
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            try {
                return BitmapFactory.decodeFile(path, options);
            } catch (Exception | OutOfMemoryError e) {
                return null;
            }
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request.
     * For 4000x3000 with 1000x1000 the halves are 2000x1500: factor 1 passes and doubles to 2,
     * then 1000 and 750 fail the height test, so the result is 2 and the decode is 2000x1500. An
     * image already within both bounds gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Null or recycled bitmaps are refused; an existing file at the path is deleted before writing
     * at quality 100.
     */
    public static boolean saveJpeg(Bitmap dstBitmap, String dstPath) {
        if (dstBitmap == null || dstBitmap.isRecycled()) return false;
        File file = new File(dstPath);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            dstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same flow as saveJpeg, writing PNG.
     */
    public static boolean savePng(Bitmap dstBitmap, String dstPath) {
        if (dstBitmap == null || dstBitmap.isRecycled()) return false;
        File file = new File(dstPath);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            dstBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
