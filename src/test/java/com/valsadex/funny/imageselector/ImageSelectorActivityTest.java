/*
 * Drives the collage's multi-photo picker. open() seeds ten photos one second apart in the Camera
 * folder and starts the picker from a bare host with request code 275. It builds the picker from
 * the recorded intent and waits until all ten cells exist, which the tall qualifiers allow. The
 * selection also lives in the static ImageSelectorActivity.selectedImages list, which outlives the
 * activity, so @Before clears it. The tests follow the selection through the preview strip, the
 * image_count and tv_confirm labels, the confirm button's enabled state and the result intent.
 */
package com.valsadex.funny.imageselector;

import static com.valsadex.funny.editimagesingleselector.GalleryImages.add;
import static com.valsadex.funny.editimagesingleselector.GalleryImages.mountStorage;
import static com.valsadex.funny.editimagesingleselector.GalleryImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage's photo picker, started as the home screen's collage button starts it, on ten photos
 * put in the media store (the newest last).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ImageSelectorActivityTest {

    /**
     * Indexed in insertion order: paths[9] is the newest and so at grid position 0, and paths[0]
     * is the oldest at position 9.
     */
    private final String[] paths = new String[10];
    private ImageSelectorActivity picker;
    private RecyclerView grid;
    private RecyclerView strip;

    @Before
    public void clearTheLastSelection() {
        // The home screen clears the static selection when the collage comes back.
        ImageSelectorActivity.selectedImages.clear();
    }

    /**
     * With grantStorage false, no photos are added and the grid is not awaited, because the picker
     * is expected to ask for permission instead.
     */
    private void open(boolean grantStorage) throws Exception {
        mountStorage(grantStorage);
        if (grantStorage) {
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < paths.length; i++) {
                // Times now - 100 + i space the photos one second apart with i = 9 newest. The red
                // channel 20 * i (0 to 180) gives each photo a different colour.
                paths[i] = add("Camera", "p" + i + ".jpg", Color.rgb(20 * i, 0, 0), now - 100 + i);
            }
        }
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // 275 goes in through start and must come back unchanged as the request code of the
        // recorded request.
        ImageSelectorActivity.start(home, 275);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(275, request.requestCode);
        picker = Robolectric.buildActivity(ImageSelectorActivity.class, request.intent).setup().get();
        grid = picker.findViewById(R.id.rv_image);
        strip = picker.findViewById(R.id.image_preview);
        if (grantStorage) {
            waitFor(() -> grid.getChildCount() == 10);
        }
    }

    private View cell(int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    /**
     * Ten taps against a limit of nine. The tenth tap, on position 9 (paths[0]), does not join the
     * selection, so the strip and the count stop at nine.
     */
    @Test
    public void picksUpToNineForTheCollage() throws Exception {
        open(true);
        assertEquals("Select 1-9 pictures", text(R.id.tv_image_select_text));
        for (int position = 0; position < 10; position++) {
            cell(position).performClick();
        }
        // The strip's count follows what it shows.
        waitFor(() -> text(R.id.image_count).equals("(9)"));
        // The strip's adapter holds exactly what is selected, and the Done label shows it as
        // chosen/limit.
        assertEquals(9, strip.getAdapter().getItemCount());
        assertEquals("Done(9/9)", text(R.id.tv_confirm));

        // Unselecting the newest takes it out of the strip.
        cell(0).performClick();
        waitFor(() -> text(R.id.image_count).equals("(8)"));
        assertEquals("Done(8/9)", text(R.id.tv_confirm));
        // Unselecting the newest drops both counts to eight, and that photo's entry leaves
        // selectedList.
        assertFalse(picker.selectedList.contains(picker.imageAdapter.images.get(0)));

        // The result keeps the order of selection. Positions 1 to 8 were tapped in that order,
        // which are paths[8] down to paths[1], so the expected list is built descending. The same
        // eight remain in the static selectedImages.
        picker.findViewById(R.id.go_to_collage).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> expected = new ArrayList<>();
        for (int i = 8; i >= 1; i--) {
            expected.add(paths[i]);
        }
        assertEquals(expected, shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
        assertEquals(8, ImageSelectorActivity.selectedImages.size());
    }

    /**
     * Position 3 holds paths[6] because the grid shows the newest first: 9 - 3 = 6, so the details
     * read p6.
     */
    @Test
    public void zoomedPhotoShowsItsDetailsAndIsChosenFromThePreview() throws Exception {
        open(true);
        cell(3).findViewById(R.id.image_zoom_out).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.image_layout).getVisibility());
        picker.findViewById(R.id.image_detail).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Name : p6", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("Path : " + paths[6], ((TextView) details.findViewById(R.id.path)).getText().toString());
        details.findViewById(R.id.ok).performClick();

        // image_select chooses the zoomed photo and closes the preview, leaving a strip of one.
        picker.findViewById(R.id.image_select).performClick();
        assertEquals(View.GONE, picker.findViewById(R.id.image_layout).getVisibility());
        waitFor(() -> strip.getChildCount() == 1);
        assertEquals("Done(1/9)", text(R.id.tv_confirm));

        // A tap on the strip's thumbnail takes it out again; the collage then needs a photo.
        strip.getChildAt(0).performClick();
        // With the strip emptied, go_to_collage only shows a toast and the picker stays open.
        waitFor(() -> strip.getAdapter().getItemCount() == 0);
        picker.findViewById(R.id.go_to_collage).performClick();
        assertEquals("Please select at least one picture", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    /**
     * Each tap on a strip thumbnail removes one entry: two go to one (Done(1/9)), then to none,
     * which disables btn_confirm.
     */
    @Test
    public void removingFromTheStripCountsDownAndAnEmptyStripCannotBeConfirmed() throws Exception {
        open(true);
        cell(0).performClick();
        cell(1).performClick();
        waitFor(() -> strip.getChildCount() == 2);
        strip.getChildAt(0).performClick();
        waitFor(() -> strip.getChildCount() == 1);
        assertEquals("Done(1/9)", text(R.id.tv_confirm));
        strip.getChildAt(0).performClick();
        waitFor(() -> strip.getChildCount() == 0);
        assertFalse(picker.findViewById(R.id.btn_confirm).isEnabled());
    }

    @Test
    public void reopenedWithTheLastSelectionItCanBeConfirmedAtOnce() throws Exception {
        open(true);
        cell(0).performClick();
        cell(1).performClick();
        picker.findViewById(R.id.go_to_collage).performClick();
        picker = Robolectric.buildActivity(ImageSelectorActivity.class, picker.getIntent()).setup().get();
        assertEquals("Done(2/9)", text(R.id.tv_confirm));
        assertTrue(picker.findViewById(R.id.btn_confirm).isEnabled());
    }

    /**
     * The negative button on the permission explanation closes the picker instead of opening
     * settings. The looper is idled so the click's work has run before isFinishing is checked.
     */
    @Test
    public void asksForStorageAndExplainsWhenDenied() throws Exception {
        open(false);
        assertEquals(17, shadowOf(picker).getLastRequestedPermission().requestCode);
        shadowOf(picker).getNextStartedActivity();

        picker.onRequestPermissionsResult(17, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage read/write permission is required to save photos", shadowOf(tip).getMessage().toString());
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
    }
}
