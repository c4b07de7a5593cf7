/*
 * Writes a 4 x 2 blue JPEG and tags it with EXIF orientation ROTATE_90. It then checks that
 * ExifHelper reads 90 degrees from the file and that rotating the bitmap by that amount swaps its
 * size to 2 x 4.
 */
package com.base.common.check;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExifHelperTest {

    @Test
    public void readsNinetyFromOrientationSixAndTurnsTheImageUpright() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes rewrites the file, so getRotation reads the tag from disk and not from
        // this object.
        exif.saveAttributes();

        int degree = ExifHelper.getRotation(app, photo.getPath());

        assertEquals(90, degree);
        Bitmap upright = ExifHelper.rotateBitmap(degree, bitmap);
        assertEquals(2, upright.getWidth());
        assertEquals(4, upright.getHeight());
    }
}
