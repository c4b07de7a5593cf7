/*
 * Decodes an image file into a reduced-size bitmap close to a requested size. It does two passes:
 * first it reads only the image bounds, then it picks a power-of-two sample size and decodes with
 * two bytes per pixel. On API 29 and above the file is opened through the content resolver using a
 * MediaStore URI looked up from the path. Older versions read the path directly.
 */
package com.melvozo.squarephoto.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.base.common.check.MediaStoreUtils;

import java.io.FileDescriptor;

public final class BitmapLoader
{
    public static Bitmap decodeSampled(Context context, String filePath, int reqWidth, int reqHeight)
    {
        // On API 29+, the decoder reads the image through a read-only file descriptor opened from
        // the URI returned for the path.
        if (Build.VERSION.SDK_INT >= 29)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bitmap = null;
            ParcelFileDescriptor parcelFileDescriptor = null;
            try
            {
                parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(MediaStoreUtils.findImageUri(context, filePath), "r");
                if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null)
                {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    // Bounds-only pass fills outWidth and outHeight without allocating pixels; the
                    // same descriptor is then decoded again below.
                    BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                    // RGB_565 uses two bytes per pixel and has no alpha.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                }
                if (parcelFileDescriptor != null)
                {
                    try
                    {
                        parcelFileDescriptor.close();
                    }
                    catch ( Exception e)
                    {

                    }
                }
                // Returns null if the descriptor could not be opened.
                return bitmap;
            }
            catch (Exception e)
            {
                // Any Exception from the lookup, open or decode leaves bitmap null, so the caller
                // gets null.
                if (parcelFileDescriptor != null)
                {
                    try
                    {
                        parcelFileDescriptor.close();
                    }
                    catch ( Exception e2)
                    {

                    }
                }
            }
            catch (Throwable th)
            {
                // Errors that are not Exceptions, such as running out of memory, still close the
                // descriptor and are rethrown.
                if (parcelFileDescriptor != null)
                {
                    try
                    {
                        parcelFileDescriptor.close();
                    }
                    catch ( Exception e3)
                    {

                    }
                }
                throw th;
            }
            return bitmap;
        }
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options2);
        options2.inSampleSize = calculateInSampleSize(options2, reqWidth, reqHeight);
        options2.inPreferredConfig = Bitmap.Config.RGB_565;
        options2.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options2);
    }

    /**
     * Doubles the sample size while both halved dimensions stay at or above the target. Example: a
     * 4000 × 3000 image with a 1000 × 1000 target gives halves 2000 × 1500, then 2 (1000 × 750
     * fails the height test), so the result is 2 and the decode is 2000 × 1500. Images already
     * within the target keep 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
