/*
 * Checks the single-photo picker under Robolectric. Each test first seeds the media store through
 * GalleryImages. open() then starts the picker from a plain host activity through start2 and
 * builds it from the intent the host recorded, so the picker gets the extras a real caller sends.
 * The picker fills its lists while the main looper is pumped, so every check on list contents goes
 * through waitFor first. The tests drive the grid, the folder list, the zoom layout and the
 * details dialog by clicks. They read the outcome from the result intent, the shadow dialogs and
 * the static ExifHelper.selectionFinished flag.
 */
package com.valsadex.funny.editimagesingleselector;

import static com.valsadex.funny.editimagesingleselector.GalleryImages.add;
import static com.valsadex.funny.editimagesingleselector.GalleryImages.mountStorage;
import static com.valsadex.funny.editimagesingleselector.GalleryImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.ExifHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * The single-photo picker, started as the collage's "replace from album" starts it, on photos put
 * in the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSingleSelectorActivityTest {

    /**
     * The host is a bare Activity, so the request comes from start2 alone. The recorded request
     * code must be 0, and the picker is built only from that recorded intent, so a change to
     * start2's extras or request code shows up here.
     */
    private ImageSingleSelectorActivity open() {
        Activity collage = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSingleSelectorActivity.start2(collage);
        ShadowActivity.IntentForResult request = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        return Robolectric.buildActivity(ImageSingleSelectorActivity.class, request.intent).setup().get();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so
     * callers wait until the child count covers the position before calling this.
     */
    private static View cell(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drawn up the grid, which starts a scroll. */
    static void drag(View grid) {
        // All three events share one down time, so the grid reads them as one gesture. The finger
        // moves 60 px upward (y 100 to 40), well past the usual touch slop, so the grid starts a
        // scroll; the date-label check after it depends on that scroll.
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 40, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 40, 0));
    }

    @Test
    public void picksOnePhotoFromAFolder() throws Exception {
        // Write permission is granted before the picker opens, so it loads the gallery instead of
        // asking for storage.
        mountStorage(true);
        Calendar march2021 = Calendar.getInstance();
        march2021.set(2021, Calendar.MARCH, 10);
        // add takes seconds, stores them as DATE_ADDED and multiplies them by 1000 for DATE_TAKEN,
        // hence the division of the Calendar millis by 1000.
        String old = add("Holiday", "beach.jpg", Color.RED, march2021.getTimeInMillis() / 1000);
        // The current time makes this the newest photo, so it is first in the newest-first grid
        // and its date label reads Today.
        String recent = add("Camera", "today.jpg", Color.BLUE, System.currentTimeMillis() / 1000);
        ImageSingleSelectorActivity picker = open();
        RecyclerView grid = picker.findViewById(R.id.rv_image);
        TextView dateLabel = picker.findViewById(R.id.tv_time);

        // All pictures, newest first, labelled by the date of the first one shown.
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("All pictures", ((TextView) picker.findViewById(R.id.tv_folder_name)).getText().toString());
        // The order is read from the adapter's own list, so it does not depend on which cells
        // happen to be laid out.
        assertEquals(recent, picker.imageAdapter.images.get(0).path);
        assertEquals("Today", dateLabel.getText().toString());

        // The folder list switches to Holiday, which holds the old photo alone.
        picker.findViewById(R.id.btn_folder).performClick();
        RecyclerView folders = picker.findViewById(R.id.rv_folder);
        // Two folders give three rows, so the list carries one extra entry, and Holiday is
        // expected at position 2.
        waitFor(() -> folders.getVisibility() == View.VISIBLE && folders.getChildCount() == 3);
        View holiday = cell(folders, 2);
        assertEquals("Holiday", ((TextView) holiday.findViewById(R.id.tv_folder_name)).getText().toString());
        assertEquals("1 item", ((TextView) holiday.findViewById(R.id.tv_folder_size)).getText().toString());
        holiday.performClick();
        // Choosing a folder both hides the folder list and reloads the grid, so the wait covers
        // both before the grid is used again.
        waitFor(() -> folders.getVisibility() == View.GONE && grid.getChildCount() == 1);
        assertEquals("Holiday", ((TextView) picker.findViewById(R.id.tv_folder_name)).getText().toString());
        // The label is checked after a scroll, and it now shows the old photo's year and month
        // instead of Today.
        drag(grid);
        assertEquals("2021/03", dateLabel.getText().toString());

        // Zoom shows the photo with its own details.
        cell(grid, 0).findViewById(R.id.image_zoom_out).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.image_layout).getVisibility());
        ImageView preview = picker.findViewById(R.id.image_show);
        // The preview image loads asynchronously, so the test waits for a BitmapDrawable before
        // sampling pixel (20, 15), the centre of the 40 x 30 photo. Red above 200 and blue below
        // 60 allow for JPEG loss and still tell the red Holiday photo from the blue one.
        waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);
        int pixel = ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(20, 15);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
        picker.findViewById(R.id.image_detail).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        // The name is the display name without .jpg, the width is the photo's 40 px, the 2,500,000
        // bytes that add stores in SIZE appear as 2 MB, and the path is the one read back from the
        // store's DATA column.
        assertEquals("Name : beach", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("Width : 40", ((TextView) details.findViewById(R.id.width)).getText().toString());
        assertEquals("Size : 2 MB", ((TextView) details.findViewById(R.id.size)).getText().toString());
        assertEquals("Path : " + old, ((TextView) details.findViewById(R.id.path)).getText().toString());
        details.findViewById(R.id.ok).performClick();
        // The dialog closes with its ok button, and image_zoom_in hides the preview layout before
        // the grid cell is tapped.
        picker.findViewById(R.id.image_zoom_in).performClick();
        assertEquals(View.GONE, picker.findViewById(R.id.image_layout).getVisibility());

        // A tap returns that photo.
        ExifHelper.selectionFinished = false;
        // selectionFinished is static and shared with the picker. It is reset just before this
        // tap, so the final assertion proves this tap set it. One tap ends the picker with
        // RESULT_OK and a one-element select_result list.
        cell(grid, 0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> result = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
        assertEquals(1, result.size());
        assertEquals(old, result.get(0));
        assertTrue(ExifHelper.selectionFinished);
    }

    /**
     * Zooms the first cell of the all-pictures grid, the recent Camera photo, and closes the zoom
     * without choosing it. After a switch to Holiday, only the tapped Holiday photo may come back.
     */
    @Test
    public void aPhotoZoomedBeforeSwitchingFoldersIsNotReturnedWithTheTappedOne() throws Exception {
        mountStorage(true);
        // A fixed seconds value older than the current time keeps this photo second in the
        // all-pictures grid and alone in Holiday.
        String old = add("Holiday", "beach.jpg", Color.RED, 1_615_000_000L);
        add("Camera", "today.jpg", Color.BLUE, System.currentTimeMillis() / 1000);
        ImageSingleSelectorActivity picker = open();
        RecyclerView grid = picker.findViewById(R.id.rv_image);
        waitFor(() -> grid.getChildCount() == 2);
        cell(grid, 0).findViewById(R.id.image_zoom_out).performClick();
        picker.findViewById(R.id.image_zoom_in).performClick();

        picker.findViewById(R.id.btn_folder).performClick();
        RecyclerView folders = picker.findViewById(R.id.rv_folder);
        waitFor(() -> folders.getVisibility() == View.VISIBLE && folders.getChildCount() == 3);
        cell(folders, 2).performClick();
        waitFor(() -> folders.getVisibility() == View.GONE && grid.getChildCount() == 1);
        cell(grid, 0).performClick();
        // Comparing with singletonList checks both the size and the path, so any photo carried
        // over from the zoom fails it.
        assertEquals(Collections.singletonList(old), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void asksForStorageAndExplainsWhenDenied() {
        // Write permission is withheld, so opening the picker requests it with code 17. The same
        // code is passed back to onRequestPermissionsResult to act out the refusal.
        mountStorage(false);
        ImageSingleSelectorActivity picker = open();
        assertEquals(17, shadowOf(picker).getLastRequestedPermission().requestCode);
        // Drains whatever opening the picker started, so that the later getNextStartedActivity
        // returns the screen opened from the dialog.
        shadowOf(picker).getNextStartedActivity();

        picker.onRequestPermissionsResult(17, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage read/write permission is required to save photos", shadowOf(tip).getMessage().toString());
        // The looper is idled after the positive click so the started intent is recorded before it
        // is read. The data string "package:" plus the package name points the settings screen at
        // this app's details.
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(picker).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + picker.getPackageName(), settings.getDataString());
    }
}
