/*
 * Drives the gallery activity under Robolectric against a simulated media store. Each test inserts
 * real PNG or MP4 rows, opens the activity with storage permission and home-screen preference
 * flags, then waits for the background load to fill the adapter and lays out the list so view
 * holders exist to click. The favourites table and the static ImageSelectionState are cleared
 * before every test because both outlive a single activity. The tests cover the date grid, the
 * album page, select mode with share, favourite and cancel, deletion through a media store
 * request, the back path from a notification, and the permission-denied dialog.
 */
package com.valsadex.funny.singleselector;

import static com.valsadex.funny.editimagesingleselector.GalleryImages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valsadex.funny.R;
import com.valsadex.funny.singleselector.database.ImageDbHelper;
import com.valsadex.funny.singleselector.entry.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageProductionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startEmpty() {
        // Static selection state persists between tests in one process; entries left from an
        // earlier test would change the favourites counts asserted here.
        ImageSelectionState.imageList.clear();
        ImageSelectionState.currentFolder = null;
        // The helper is one per process, as in the app; the tests share it.
        ImageDbHelper.getInstance(app).getWritableDatabase().delete("favorite_table", null, null);
    }

    /** Puts a photo (a PNG of the given colour) or a short video file into the media store. */
    static String insertMedia(Application app, String name, String folder, boolean video) throws Exception {
        // Returns the file path the media store assigned (its DATA column), which the tests
        // compare with Image.path to find a given item in the grid.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/png");
        // The folder under DCIM becomes the album name the album page lists, e.g.
        // "DCIM/Screenshots" gives an album named Screenshots.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + folder);
        if (video) {
            // 3000 ms is the length the grid shows as "00:03" in the first test.
            values.put(MediaStore.Video.Media.DURATION, 3000L);
        }
        Uri uri = app.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Real bytes are written so the loaders and decoders find an actual file behind the row.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            if (video) {
                out.write(VideoActivityTest.silentClip());
            } else {
                // A small solid-colour image is enough to decode into a bitmap with a non-zero
                // size.
                Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.BLUE);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The path is read back from the store, not built from the name, because the store decides
        // where the file lives.
        try (Cursor row = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    /** Opens the gallery as the home screen's edit button does, with the storage permission. */
    private ImageProductionActivity openGallery() throws Exception {
        // Granted before the activity is built, so onCreate loads the media at once instead of
        // asking for permission as in the last test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("from_homepage_edit", true).putBoolean("is_enter_from_homepage", true).apply();
        Intent intent = new Intent(app, ImageProductionActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() runs create, start and resume, which starts the background load that waitForGrid
        // then waits on.
        ImageProductionActivity activity = Robolectric.buildActivity(ImageProductionActivity.class, intent).setup().get();
        waitForGrid(activity);
        return activity;
    }

    static void waitForGrid(ImageProductionActivity activity) throws Exception {
        // Polls every 10 ms, idling the main looper so results posted from the loading thread get
        // delivered; because && binds before ||, the 300-step limit applies only to the wait for
        // loadFinished, and the loop keeps going for as long as images is null.
        for (int i = 0; i < 300 && !activity.imageAdapter.loadFinished || activity.imageAdapter.images == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An exact 480×800 measure and layout makes the RecyclerView create and bind view holders;
        // without it findViewHolderForAdapterPosition would return null.
        activity.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        activity.recyclerView.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The position must be among the laid-out rows; for any other position the view holder lookup
     * returns null and the call throws.
     */
    private static View cell(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts only rows whose viewType isn't 0; the grid's first row has viewType 0 and the rest
     * match the inserted media, so e.g. three inserts in the first test give 3.
     */
    private static int countItems(ArrayList<Image> items) {
        int count = 0;
        for (Image image : items) {
            if (image.viewType != 0) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void browsesPhotosAndVideosByDateAndOpensAnAlbum() throws Exception {
        // Three items in three different folders, so the album page gets one album for each.
        insertMedia(app, "a.png", "Camera", false);
        String screenshot = insertMedia(app, "b.png", "Screenshots", false);
        insertMedia(app, "clip.mp4", "Movies", true);
        ImageProductionActivity activity = openGallery();

        ArrayList<Image> grid = activity.imageAdapter.images;
        // Row 0 is the non-media row ahead of the items, so the media rows start at position 1.
        assertEquals(0, grid.get(0).viewType);
        assertEquals(3, countItems(grid));
        assertEquals(app.getString(R.string.gallery_all), activity.titleView.getText().toString());
        boolean durationShown = false;
        // The order of the items inside the grid isn't fixed here, so every media cell is checked
        // and any one showing "00:03" is enough.
        for (int i = 1; i < grid.size(); i++) {
            durationShown |= "00:03".equals(((TextView) cell(activity.recyclerView, i).findViewById(R.id.video_duration)).getText().toString());
        }
        assertTrue(durationShown);

        // The album page: My Favorites first, then all items, all videos and one album a folder.
        activity.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Six rows: My Favorites, all items, all videos, and the Camera, Screenshots and Movies
        // albums.
        assertEquals(app.getString(R.string.my_favorite), activity.folders.get(0).name);
        assertEquals(6, activity.folderList.getAdapter().getItemCount());
        // Stays -1 if no album named Screenshots exists, in which case cell() below throws.
        int screenshots = -1;
        for (int i = 0; i < activity.folders.size(); i++) {
            if (activity.folders.get(i).name.equals("Screenshots")) {
                screenshots = i;
            }
        }
        // The album list sits on the second pager page and needs its own layout before its rows
        // can be read or clicked.
        activity.folderList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        activity.folderList.layout(0, 0, 480, 800);
        // My Favorites was emptied in startEmpty, so its row shows the no-picture text instead of
        // a count.
        assertEquals(app.getString(R.string.none_picture),
                ((TextView) cell(activity.folderList, 0).findViewById(R.id.tv_folder_size)).getText().toString());
        // The current list is kept so the wait below can tell when the adapter has received a new
        // one.
        ArrayList<Image> allItems = activity.imageAdapter.images;
        cell(activity.folderList, screenshots).performClick();
        // The album's list is built in the background while loadFinished stays set from the first load.
        waitFor(() -> activity.imageAdapter.images != allItems);
        waitForGrid(activity);

        // Opening an album switches the pager back to the grid page and titles it with the album
        // name.
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals("Screenshots", activity.titleView.getText().toString());
        assertEquals(1, countItems(activity.imageAdapter.images));
        // Position 1 because row 0 is the non-media row; the only media row is the screenshot
        // inserted above.
        assertEquals(screenshot, activity.imageAdapter.images.get(1).path);
        assertTrue(activity.isOnFolderPage);

        // Back returns to the album list.
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(app.getString(R.string.albums), activity.titleView.getText().toString());
    }

    @Test
    public void theEmptyFavouritesRowShowsNoPhotoOfTheAlbumItsRowShowedBefore() throws Exception {
        // Eight albums make the list taller than the 200-pixel layout below, so scrolling moves
        // rows off screen and reuses their views.
        for (int i = 0; i < 8; i++) {
            insertMedia(app, "a" + i + ".png", "Album" + i, false);
        }
        ImageProductionActivity activity = openGallery();
        activity.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView folders = activity.folderList;
        folders.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        folders.layout(0, 0, 480, 200);
        // Scrolled to the albums and back before their covers load: the rows are recycled.
        folders.scrollBy(0, 2000);
        folders.scrollBy(0, -2000);
        // Once the next row's cover has come, the loads started before have come too.
        android.widget.ImageView next = cell(folders, 1).findViewById(R.id.iv_image);
        // Polls until the second row's cover has a real size.
        waitFor(() -> next.getDrawable() != null && next.getDrawable().getIntrinsicWidth() > 0);
        // A short extra wait and idle let any cover loads still in flight deliver to the main
        // thread before the first row is checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // No bitmap: the cover's drawable has no size.
        assertEquals(-1, ((android.widget.ImageView) cell(folders, 0).findViewById(R.id.iv_image)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void selectModeSharesAddsToFavouritesAndCancels() throws Exception {
        insertMedia(app, "a.png", "Camera", false);
        insertMedia(app, "b.png", "Camera", false);
        ImageProductionActivity activity = openGallery();

        // A long press enters select mode with the pressed cell selected, so the count reads 1.
        cell(activity.recyclerView, 1).performLongClick();
        assertEquals(View.VISIBLE, activity.deleteButton.getVisibility());
        assertEquals(View.GONE, activity.titleLayout.getVisibility());
        assertEquals("1 " + app.getString(R.string.image_selected), activity.selectedCountText.getText().toString());

        activity.shareButton.performClick();
        // The share button starts a chooser; the actual send intent is the one stored in the
        // chooser's EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // One selected item is sent with ACTION_SEND and a single stream.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Clearing lastClickTime lets the next click pass the activity's click-time check, which
        // would otherwise ignore a click this soon after the last.
        activity.lastClickTime = 0;
        cell(activity.recyclerView, 2).performClick();
        assertEquals("2 " + app.getString(R.string.image_selected), activity.selectedCountText.getText().toString());
        activity.shareButton.performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Two selected items switch the share to ACTION_SEND_MULTIPLE with a list of two streams.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // "More" adds both to My Favorites, kept in favorite_table once the gallery pauses.
        activity.lastClickTime = 0;
        activity.moreButton.performClick();
        // Both selected paths are now in the shared favourites list, and select mode has been
        // left.
        assertEquals(2, ImageSelectionState.imageList.size());
        assertFalse(activity.imageAdapter.selectMode);
        assertEquals(View.VISIBLE, activity.titleLayout.getVisibility());
        // Pausing writes the favourites list into favorite_table, so two rows are expected there.
        activity.onPause();
        try (Cursor rows = ImageDbHelper.getInstance(app).getReadableDatabase().query("favorite_table", null, null, null, null, null, null)) {
            assertEquals(2, rows.getCount());
        }

        // Cancel leaves select mode.
        waitForGrid(activity);
        cell(activity.recyclerView, 1).performLongClick();
        activity.lastClickTime = 0;
        activity.cancelButton.performClick();
        assertFalse(activity.imageAdapter.selectMode);
        // Cancel clears the selection as well as leaving select mode and hiding the delete button.
        assertTrue(activity.imageAdapter.selectedImages.isEmpty());
        assertEquals(View.GONE, activity.deleteButton.getVisibility());
    }

    @Test
    public void aSelectedCellKeepsItsMarkWhenBoundAgain() throws Exception {
        insertMedia(app, "a.png", "Camera", false);
        ImageProductionActivity activity = openGallery();
        cell(activity.recyclerView, 1).performLongClick();
        // Forces the selected cell to be bound again; the check below shows the selection mark is
        // restored from the adapter's state on rebinding.
        activity.imageAdapter.notifyItemChanged(1);
        waitForGrid(activity);
        assertEquals(View.VISIBLE, cell(activity.recyclerView, 1).findViewById(R.id.select_icon).getVisibility());
    }

    @Test
    public void pausedBeforeStorageIsGrantedItKeepsTheStoredFavourites() {
        // Resetting this static flag makes the activity act as if the stored favourites had never
        // been read in this process.
        ReflectionHelpers.setStaticField(ImageProductionActivity.class, "favoritesLoaded", false);
        ContentValues row = new ContentValues();
        row.put("favorite_path", "/sdcard/DCIM/Camera/a.png");
        // A row stored earlier, which the activity has not loaded because storage access was never
        // granted.
        ImageDbHelper.getInstance(app).getWritableDatabase().insert("favorite_table", null, row);
        // No permission is granted, so the activity only asks for it; pausing then must leave the
        // stored row in place rather than write an empty list over it.
        Robolectric.buildActivity(ImageProductionActivity.class).setup().pause();
        try (Cursor rows = ImageDbHelper.getInstance(app).getReadableDatabase().query("favorite_table", null, null, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void deleteAsksThenGoesThroughTheMediaStoreRequest() throws Exception {
        String path = insertMedia(app, "a.png", "Camera", false);
        insertMedia(app, "b.png", "Camera", false);
        ImageProductionActivity activity = openGallery();
        // The two items' order in the grid isn't fixed, so the cell whose path matches the first
        // insert is picked.
        int position = activity.imageAdapter.images.get(1).path.equals(path) ? 1 : 2;

        cell(activity.recyclerView, position).performLongClick();
        activity.deleteButton.performClick();
        // The dialog's content root is reached through a known view inside it, so its buttons can
        // be found by id.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.delete_msg).getRootView();
        assertEquals(app.getString(R.string.gallery_delete_one_tips),
                ((TextView) dialog.findViewById(R.id.delete_msg)).getText().toString());
        dialog.findViewById(R.id.delete).performClick();

        // Confirming queues the selected item's URI for a media store delete request.
        assertEquals(1, activity.pendingDeleteUris.size());
        // Robolectric's media provider answers no delete request (it has no call()), so the request
        // isn't sent here; the system deletes the file and answers request 2.
        app.getContentResolver().delete(activity.pendingDeleteUris.get(0), null, null);
        ArrayList<Image> shown = activity.imageAdapter.images;
        // Request code 2 with RESULT_OK, as the system returns after deleting, makes the activity
        // reload the gallery.
        activity.onActivityResult(2, android.app.Activity.RESULT_OK, null);
        // The first load's finished flag stays set: wait for the reload's new list.
        for (int i = 0; i < 300 && activity.imageAdapter.images == shown; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitForGrid(activity);

        assertEquals(1, countItems(activity.imageAdapter.images));
        // The remaining item is the other file, and the deletion also ended select mode.
        assertFalse(activity.imageAdapter.images.get(1).path.equals(path));
        assertFalse(activity.imageAdapter.selectMode);
    }

    @Test
    public void backFromTheNotificationsGalleryAsksForTheMainScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Collects every local broadcast with the action the gallery sends to ask for the main
        // screen.
        ArrayList<String> actions = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter("start_main_activity"));
        // The "notification" extra marks a launch from a notification, which changes what the back
        // button does.
        Intent intent = new Intent(app, ImageProductionActivity.class).putExtra("notification", "notification")
                .setFlags(0x10008000);
        ImageProductionActivity activity = Robolectric.buildActivity(ImageProductionActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("start_main_activity", actions.get(0));
        // Besides the broadcast, the back path stores this flag in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_need_to_kill_process_when_enter_from_notification", false));
    }

    @Test
    public void anEmptyDeviceShowsNoItems() throws Exception {
        ImageProductionActivity activity = openGallery();
        // With no media there are no rows at all, not even the non-media row seen in the other
        // tests.
        assertEquals(0, activity.imageAdapter.getItemCount());
        // Only the three fixed rows remain (My Favorites, all items and all videos), since no
        // folder has any media.
        assertEquals(3, activity.folders.size());
    }

    @Test
    public void withoutStoragePermissionItAsksAndExplainsWhenDenied() throws Exception {
        insertMedia(app, "a.png", "Camera", false);
        // Built without the permission, so onCreate asks for it and loads nothing: images stays
        // null.
        ImageProductionActivity activity = Robolectric.buildActivity(ImageProductionActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(activity.imageAdapter.images);

        // Request code 17 with a denial shows the explanation dialog; its positive button opens
        // this app's details page in the system settings.
        activity.onRequestPermissionsResult(17, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Granted in the settings, the gallery loads on return.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // onStart checks the permission again, so coming back from the settings with it granted
        // starts the load.
        activity.onStart();
        waitForGrid(activity);
        assertEquals(1, countItems(activity.imageAdapter.images));

        // A second denial shows the dialog again; its negative button finishes the activity.
        activity.onRequestPermissionsResult(17, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
