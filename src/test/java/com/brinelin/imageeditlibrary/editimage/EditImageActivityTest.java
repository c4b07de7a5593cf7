package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class EditImageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A PNG, left half red and right half blue, put in the media store as the camera does; its
     * path is the one the camera and the gallery hand to the editor.
     */
    private String image(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, x < w / 2 ? Color.RED : Color.BLUE);
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "in.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    /** Opens the editor as the camera's picture screen does and waits for the image. */
    private EditImageActivity open(String path) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditImageActivity.startEdit(caller, path, "", "single_image_to_edit");
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        Intent intent = started.intent;
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        settle(() -> editor.originalBitmap != null && editor.loadingView.getVisibility() == View.GONE);
        frame();
        return editor;
    }

    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        frame();
    }

    private static void settle(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Commits the open tool and waits until the editor is back on its menu with a new image. */
    private static Bitmap commit(EditImageActivity editor) throws Exception {
        Bitmap before = editor.originalBitmap;
        click(editor, R.id.btn_commit);
        settle(() -> editor.originalBitmap != before && editor.currentMode == 0);
        return editor.originalBitmap;
    }

    private static void drag(View view, float... points) {
        long t = SystemClock.uptimeMillis();
        int last = points.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i, action, points[i], points[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, t + points.length, MotionEvent.ACTION_UP, points[last], points[last + 1], 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    @Test
    public void cropToSquareCropsTheImage() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        assertEquals(400, editor.originalBitmap.getWidth());
        click(editor, R.id.btn_crop);
        assertEquals(3, editor.currentMode);
        click(editor, R.id.crop_1_1);
        Bitmap result = commit(editor);
        assertEquals(result.getWidth(), result.getHeight());
        assertEquals(200, result.getHeight(), 2);
    }
}
