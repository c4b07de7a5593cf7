package com.valsadex.funny.editimagesingleselector;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The pickers' tests' device: mounted storage, and photos put in the media store as a camera puts
 * them (size, date added in seconds, date taken in milliseconds).
 */
public final class GalleryImages {

    public static void mountStorage(boolean grantWrite) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (grantWrite) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** Adds a 40 x 30 photo of one colour in DCIM/folder; returns its path. */
    public static String add(String folder, String name, int color, long addedSeconds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + folder);
        values.put(MediaStore.Images.Media.DATE_TAKEN, addedSeconds * 1000);
        values.put(MediaStore.Images.Media.SIZE, 2_500_000);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The store stamps DATE_ADDED itself on insert.
        ContentValues added = new ContentValues();
        added.put(MediaStore.Images.Media.DATE_ADDED, addedSeconds);
        app.getContentResolver().update(uri, added, null, null);
        return pathOf(uri);
    }

    /** Puts the picture in the media store as a PNG under the given folder (as "DCIM/Camera"); returns its path. */
    public static String addPng(Bitmap bitmap, String folder, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return pathOf(uri);
    }

    private static String pathOf(Uri uri) {
        try (android.database.Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            return row.getString(0);
        }
    }

    /** Runs the main looper (and its frames) until the condition holds, as the loader works on its own thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private GalleryImages() {
    }
}
