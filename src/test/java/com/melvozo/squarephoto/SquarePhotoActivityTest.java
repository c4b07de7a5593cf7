/*
 * Opens the square photo editor the way the gallery does, through its static start method called
 * from a plain activity, on a 100 x 200 two-colour photo, and checks the square canvas through
 * getSaveBitmap and the saved file. photo writes a bitmap to the gallery and returns its file
 * path, open builds the editor from the captured intent, and item waits for a RecyclerView row to
 * be bound. slideToEnd drags a seek bar by touch, and near compares colours with a tolerance. The
 * ServedFiles rule provides the background packs; files.serve() is called only in the test that
 * expects their download to succeed. save drives the save dialog and returns the sharing intent.
 */
package com.melvozo.squarephoto;

import static com.base.common.UiSteps.await;
import static com.base.common.UiSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ShareActivity;
import com.base.common.check.MediaStoreUtils;
import com.base.common.save.SaveDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import server.ServedFiles;

/**
 * The square photo editor, started as the gallery starts it, on a 100 x 200 photo: red on top,
 * blue below. Its canvas is read through the layout's save bitmap and the saved file.
 */
@RunWith(RobolectricTestRunner.class)
public class SquarePhotoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause and resume the editor.
     */
    private ActivityController<SquarePhotoActivity> controller;
    private SquarePhotoActivity activity;

    @Rule
    public final ServedFiles files = new ServedFiles();

    /**
     * Rows 0 to 99 take the top colour and rows 100 to 199 the bottom one.
     */
    private String photo(String name, int top, int bottom) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 100; x++) {
                bitmap.setPixel(x, y, y < 100 ? top : bottom);
            }
        }
        // In the gallery, as the gallery hands photos on.
        assertTrue(MediaStoreUtils.savePngToGallery(app, bitmap, name, "Camera"));
        // Finds the row by display name and returns its file path from the DATA column.
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.DATA}, MediaStore.Images.Media.DISPLAY_NAME + "=?",
                new String[]{name}, null)) {
            assertTrue(row.moveToFirst());
            return row.getString(0);
        }
    }

    private void open() throws Exception {
        // A plain activity acts as the caller, so the intent that start sends can be captured and
        // used to build the editor.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        SquarePhotoActivity.start(gallery, photo("in.png", Color.RED, Color.BLUE), "");
        controller = Robolectric.buildActivity(SquarePhotoActivity.class, shadowOf(gallery).getNextStartedActivity()).setup();
        activity = controller.get();
        // The save button becoming visible marks the photo as loaded.
        await(() -> activity.findViewById(R.id.save).getVisibility() == View.VISIBLE);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Unlike idle(), idleFor also runs work delayed by up to 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View item(int listId, int position) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        // Rows are bound only after layout, so this waits until the holder at that position
        // exists.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags a seek bar's thumb from its start to its end. */
    private void slideToEnd(int id) {
        SeekBar bar = activity.findViewById(id);
        float y = bar.getHeight() / 2f;
        // Touches run along the bar's vertical middle, from the left padding through the middle to
        // the right edge; the final check confirms progress reached the maximum.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth(), y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), y);
        assertEquals(bar.getMax(), bar.getProgress());
    }

    private Bitmap canvas() {
        return activity.squareLayoutView.getSaveBitmap();
    }

    /**
     * Each RGB channel must differ by less than 12, and alpha is ignored: 0xFFF40000 is near red
     * (a red difference of 11), while 0xFFF30000 is not (12).
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    @Test
    public void thePhotoSitsOverABlurredCopyOfItselfWhoseStrengthTheSliderSets() throws Exception {
        open();
        Bitmap square = canvas();
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        // (100, 40) lies in the photo's red top half and (100, 160) in its blue bottom half.
        assertTrue(near(Color.RED, square.getPixel(100, 40)));
        assertTrue(near(Color.BLUE, square.getPixel(100, 160)));
        // Beside the photo, the blurred photo, cropped to fill: red above, blue below.
        assertTrue(near(Color.RED, square.getPixel(10, 60)));

        slideToEnd(R.id.seekbar_blur);
        int mixed = canvas().getPixel(10, 60);
        // At full blur the background pixel mixes both halves, so red and blue each exceed 30.
        assertTrue(Color.blue(mixed) > 30 && Color.red(mixed) > 30);
    }

    @Test
    public void aColourAndDownloadedGradientAndTextureFillTheBackground() throws Exception {
        open();
        click(R.id.iv_bg_color);
        // Colour item 4 must paint BackgroundColors.colors[4] at (10, 100), to the left of the
        // photo.
        item(R.id.rv_color_list, 4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(near(BackgroundColors.colors[4], canvas().getPixel(10, 100)));

        // Serving starts before the gradient click, so that pack's download can succeed.
        files.serve();
        click(R.id.iv_bg_gradient);
        // Waits until the downloaded pack fills the list with three items.
        await(() -> ((RecyclerView) activity.findViewById(R.id.rv_gradient_list)).getAdapter() != null
                && ((RecyclerView) activity.findViewById(R.id.rv_gradient_list)).getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.gradient_download_icon).getVisibility());
        item(R.id.rv_gradient_list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Downloaded pack images are read from the app's files folder.
        File gradient = new File(app.getFilesDir(), "ByTypeThree/light_1.png");
        Bitmap image = BitmapFactory.decodeFile(gradient.getPath());
        // The square pack image scaled to fill the 200 x 200 canvas.
        assertTrue(near(image.getPixel(10 * image.getWidth() / 200, 100 * image.getHeight() / 200), canvas().getPixel(10, 100)));
        // The pixel no longer matches the earlier colour, so the gradient really replaced it.
        assertFalse(near(BackgroundColors.colors[4], canvas().getPixel(10, 100)));

        click(R.id.iv_bg_texture);
        await(() -> ((RecyclerView) activity.findViewById(R.id.rv_texture_list)).getAdapter() != null
                && ((RecyclerView) activity.findViewById(R.id.rv_texture_list)).getAdapter().getItemCount() == 3);
        item(R.id.rv_texture_list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap texture = BitmapFactory.decodeFile(new File(app.getFilesDir(), "ByTypeFour/graphic_2.png").getPath());
        // Scaled up from 12 px: canvas pixel (8, 108) is the middle of texture pixel (0, 6).
        assertTrue(near(texture.getPixel(0, 6), canvas().getPixel(8, 108)));
    }

    @Test
    public void aPackWhoseDownloadFailsOpensNothingAndKeepsItsBadge() throws Exception {
        open();
        // No download address: the pack's bare path can't be fetched.
        click(R.id.iv_bg_texture);
        // Waits for the texture loading spinner to stop, which ends the failed attempt.
        await(() -> !((com.base.common.loading.RotateLoading) activity.findViewById(R.id.loading_texture)).isStarted);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.texture_download_icon).getVisibility());
        RecyclerView list = activity.findViewById(R.id.rv_texture_list);
        // The list may never have been inflated, or may have no adapter; either way nothing
        // opened.
        assertTrue(list == null || list.getAdapter() == null);
    }

    @Test
    public void ratiosReshapeTheCanvasAndShadowDarkensBelowThePhoto() throws Exception {
        open();
        click(R.id.iv_bg_ratio);
        // Ratio item 2 must give a 16:9 canvas; the looser tolerance for the layout allows for
        // whole-pixel view sizes.
        item(R.id.ratio_list, 2).findViewById(R.id.ratio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap wide = canvas();
        assertEquals(16 / 9f, wide.getWidth() / (float) wide.getHeight(), 0.02f);
        View layout = activity.squareLayoutView;
        assertEquals(16 / 9f, layout.getWidth() / (float) layout.getHeight(), 0.05f);

        // Back to ratio item 0 and colour item 0, which gives white at (48, 100).
        item(R.id.ratio_list, 0).findViewById(R.id.ratio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.iv_bg_color);
        item(R.id.rv_color_list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(near(Color.WHITE, canvas().getPixel(48, 100)));
        click(R.id.iv_shadow);
        // White beside the photo's left edge turns grey under its shadow.
        int shaded = canvas().getPixel(48, 110);
        // A red channel below 235 shows the white there was darkened.
        assertTrue(Color.red(shaded) < 235);
        // The corner, far from the photo, stays white, so the shadow stays near the photo.
        assertTrue(near(Color.WHITE, canvas().getPixel(5, 5)));
    }

    @Test
    public void selectAsksForAnotherPhotoAndTheNewOneLoadsOnResume() throws Exception {
        open();
        // The array lets the anonymous receiver set the flag.
        final boolean[] asked = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked[0] = true;
            }
        }, new IntentFilter("instagram_reselect_photo"));
        // click() idles the main looper, which lets the local broadcast reach the receiver before
        // the check.
        click(R.id.iv_select);
        assertTrue(asked[0]);

        // The home screen's gallery leaves the chosen photo's path, and the editor comes back.
        String green = photo("green.png", Color.GREEN, Color.GREEN);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("instagram_reselect_photo_path", green).apply();
        // Pausing and resuming makes the editor read the saved path and load that photo.
        controller.pause().resume();
        await(() -> near(Color.GREEN, canvas().getPixel(100, 40)));
        // The editor removes the path once it has used it.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("instagram_reselect_photo_path", null));
    }

    /** Saves through the save dialog and returns the sharing screen's intent. */
    private Intent save() throws Exception {
        click(R.id.save);
        ((SaveDialog) ShadowDialog.getLatestDialog()).saveButton.performClick();
        Intent[] share = new Intent[1];
        await(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        return share[0];
    }

    /** Back after a save leaves at once; after a later blur or ratio change it asks first. */
    @Test
    public void aBlurOrRatioChangeAfterSavingMakesBackAskAgain() throws Exception {
        open();
        // A save makes back leave at once, until the blur slider changes again.
        save();
        slideToEnd(R.id.seekbar_blur);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        // Cancel closes the exit dialog, and the editor stays open for the second round.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        save();
        click(R.id.iv_bg_ratio);
        item(R.id.ratio_list, 2).findViewById(R.id.ratio).performClick();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveWritesTheCanvasToDcimAndOpensSharingAndBackAsksFirst() throws Exception {
        open();
        // With nothing saved yet, back shows an exit dialog and the editor stays open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());
        exit.findViewById(R.id.cancel).performClick();

        click(R.id.iv_bg_color);
        // Colour item 1 turns out black around the photo in the saved image.
        item(R.id.rv_color_list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The output path's file name is the display name looked up in the media store.
        String name = new File(save().getStringExtra("extra_output")).getName();
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            assertTrue(row.moveToFirst());
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0));
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                Bitmap saved = BitmapFactory.decodeStream(in);
                // The saved image is square.
                assertEquals(saved.getWidth(), saved.getHeight());
                // Black around the photo, the photo in the middle.
                assertTrue(near(Color.BLACK, saved.getPixel(saved.getWidth() / 20, saved.getHeight() / 2)));
                assertTrue(near(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 5)));
            }
        }
    }
}
