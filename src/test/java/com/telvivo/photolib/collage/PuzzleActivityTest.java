/*
 * Tests drive PuzzleActivity the way the home screen does, on PNG photos that are each one colour,
 * saved to MediaStore here. Each check samples pixels from the workplace capture and compares them
 * with a tolerance. open must run first, because it sets the activity that every helper reads.
 * tap, drag, spread, click, menu and tapItem make the touches or presses, then run the main looper
 * so posted work has finished before the next assertion. The two filter-store tests start a local
 * file server and set OkGo's download address to it, and clear both in finally.
 */
package com.telvivo.photolib.collage;

import static com.base.common.UiSteps.await;
import static com.base.common.UiSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ShareActivity;
import com.base.common.check.MediaStoreUtils;
import com.base.common.save.SaveDialog;
import com.telvivo.photolib.FreePuzzle.FreePuzzleItem;
import com.telvivo.photolib.FreePuzzle.FreePuzzleView;
import com.telvivo.photolib.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.store.SeasonFilterAdapter;
import com.valsadex.funny.editimagesingleselector.ImageSingleSelectorActivity;
import com.telvivo.photolib.collage.view.StickerView;
import com.telvivo.photolib.collage.view.TextPiece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The collage, started as the home screen starts it (PuzzleActivity.launch with the picked
 * photos), on photos made here: each one colour. Its picture is read as the save reads it, from
 * the workplace, and from the saved file.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {

    /**
     * The Robolectric application; its content resolver saves and queries the test photos and the
     * saved collage, and its package manager shadow registers the camera.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open, or built directly in the unreadable-photo test; helpers dereference it without
     * a null check, so none may run before it is assigned.
     */
    private PuzzleActivity activity;

    private String photo(String name, int colour) throws Exception {
        // The default photo is 100 by 200, a portrait shape twice as tall as wide.
        return photo(name, colour, 100, 200);
    }

    private String photo(String name, int colour, int width, int height) throws Exception {
        // Filling the whole bitmap with one colour means any pixel sampled where the photo lands
        // should match that colour.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // The query below relies on this row existing, so a failed save stops the test here rather
        // than at an empty cursor.
        assertTrue(MediaStoreUtils.savePngToGallery(app, bitmap, name, "Camera"));
        // Looks the row up by display name and reads its DATA column, the file path, because
        // launch takes paths and not content URIs.
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.DATA}, MediaStore.Images.Media.DISPLAY_NAME + "=?",
                new String[]{name}, null)) {
            // With no matching row, moveToFirst is false and the test fails here instead of
            // reading a column from no row.
            assertTrue(row.moveToFirst());
            return row.getString(0);
        }
    }

    /**
     * Colours become in0.png, in1.png and so on in argument order, so colours[0] is the first path
     * passed to launch; the tests below expect it in the first cell.
     */
    private void open(int... colours) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            paths.add(photo("in" + i + ".png", colours[i]));
        }
        // A bare Activity acts as the caller so launch builds its intent exactly as it would from
        // the home screen; the intent is then taken from the caller's shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        PuzzleActivity.launch(home, paths);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // setup takes the activity through create, start and resume with the intent that launch
        // produced.
        activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        // The photos load on a thread; then the first template is chosen.
        await(() -> activity.puzzleView.getVisibility() == View.VISIBLE && activity.puzzleView.pieces.size() >= 2);
    }

    private static void idle() {
        // Advances the main looper's clock by 300 ms, running tasks posted or delayed within that
        // window, such as handlers a click schedules.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private View item(int listId, int position) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition returns null until the list has bound and laid out that
        // position, so the helper polls first.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View view, float x, float y) {
        // DOWN and UP at one point with no move in between, so the view sees no movement.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // One midpoint move and then the end move, so the view gets two steps before UP at the end
        // point.
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /** The collage as the save takes it. */
    private Bitmap picture() {
        // Other checks pass view coordinates from puzzleView, freePuzzleView and doodleView
        // straight into this bitmap's getPixel.
        return PuzzleActivity.captureView(activity.workplaceLayout);
    }

    private int at(float fx, float fy) {
        Bitmap picture = picture();
        // Fractions of the capture size, truncated by the int cast; for example 0.25, 0.5 on an
        // 800 by 600 picture reads pixel (200, 300). A fraction of 1 would be out of range, so
        // callers stay below it.
        return picture.getPixel((int) (fx * picture.getWidth()), (int) (fy * picture.getHeight()));
    }

    private static boolean near(int expected, int actual) {
        // Each of red, green and blue must differ by less than 12, and alpha is ignored; red
        // (255,0,0) matches (245,8,3), so small shifts from scaling or JPEG compression still
        // count.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    private void menu(int id) {
        // Takes the newest dialog, which is the cell menu opened by the tap just before, and fails
        // if it is not showing before pressing the button.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(id).performClick();
        idle();
    }

    /**
     * With two photos the template list has four entries; the first lays them out in two columns,
     * left to right in photo order.
     */
    @Test
    public void gridTemplatesLayOutThePhotosAndACellIsSwappedByDragAndRotatedFromItsMenu() throws Exception {
        open(Color.RED, Color.BLUE);
        RecyclerView templates = activity.findViewById(R.id.puzzle_list);
        assertEquals(4, templates.getAdapter().getItemCount());
        // The first template: two columns.
        assertTrue(near(Color.RED, at(0.25F, 0.5F)));
        assertTrue(near(Color.BLUE, at(0.75F, 0.5F)));

        // The second: two rows.
        item(R.id.puzzle_list, 1).performClick();
        // The template click applies the layout through posted work, so the looper runs before the
        // pixels are read.
        idle();
        assertTrue(near(Color.RED, at(0.5F, 0.25F)));
        assertTrue(near(Color.BLUE, at(0.5F, 0.75F)));

        // Dragged from the top cell onto the bottom one, the photos change places.
        View grid = activity.puzzleView;
        // From the centre of the top row (a quarter of the height) to the centre of the bottom row
        // (three quarters).
        drag(grid, grid.getWidth() / 2F, grid.getHeight() / 4F, grid.getWidth() / 2F, grid.getHeight() * 3 / 4F);
        assertTrue(near(Color.BLUE, at(0.5F, 0.25F)));
        assertTrue(near(Color.RED, at(0.5F, 0.75F)));

        // A tap opens the cell's menu; its rotation keeps the cell filled.
        tap(grid, grid.getWidth() / 2F, grid.getHeight() / 4F);
        // Index 0 is the top cell, which now holds the blue photo after the swap.
        assertEquals(0, activity.currentSelectedIndex());
        menu(R.id.btn_rotate);
        // Both points lie in the top half, near opposite corners of the top cell; staying blue
        // there means the rotated photo still covers the cell edge to edge.
        assertTrue(near(Color.BLUE, at(0.05F, 0.05F)));
        assertTrue(near(Color.BLUE, at(0.95F, 0.45F)));

        // Replaced from the album: the single picker's photo takes the chosen cell.
        String green = photo("green.png", Color.GREEN);
        // The menu closed after the rotation, so the cell is tapped again to reopen it for the
        // album button.
        tap(grid, grid.getWidth() / 2F, grid.getHeight() / 4F);
        replaceFromAlbum(green);
        assertTrue(near(Color.GREEN, at(0.5F, 0.25F)));
        assertTrue(near(Color.RED, at(0.5F, 0.75F)));

        // The camera is asked for a photo into a new file, and its shot takes the cell.
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        // Registering an activity for ACTION_IMAGE_CAPTURE lets that intent resolve in this test's
        // package manager.
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        tap(grid, grid.getWidth() / 2F, grid.getHeight() / 4F);
        menu(R.id.btn_camera);
        // The capture intent is only recorded, not run; the test then writes the shot itself.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap shot = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.YELLOW);
        // The shot is written to the URI the activity put in EXTRA_OUTPUT, since the result below
        // carries no data.
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Result data is null, so only the file at EXTRA_OUTPUT can supply the new photo.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        assertTrue(near(Color.YELLOW, at(0.5F, 0.25F)));
        assertTrue(near(Color.RED, at(0.5F, 0.75F)));
    }

    /**
     * A 400 by 100 photo (4:1) picked as the background must come out with the workplace's aspect
     * ratio, within 0.02.
     */
    @Test
    public void aWidePhotoFillsTheBackgroundCroppedToTheCollagesShape() throws Exception {
        open(Color.RED, Color.BLUE);
        Uri fill = MediaStoreUtils.findImageUri(app, photo("fill.png", Color.GREEN, 400, 100));
        click(R.id.btn_background);
        // The image button on the background page starts a picker for a result, which the next
        // line captures.
        activity.backgroundFragment.getView().findViewById(R.id.collage_bg_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker answers with the content URI of the wide photo, found by its path.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(fill));
        idle();
        // The cast assumes the background is a BitmapDrawable; any other drawable fails the test
        // here.
        Bitmap background = ((android.graphics.drawable.BitmapDrawable) activity.puzzleView.getBackground()).getBitmap();
        View workplace = activity.workplaceLayout;
        assertEquals(workplace.getWidth() / (float) workplace.getHeight(), background.getWidth() / (float) background.getHeight(), 0.02F);
    }

    /** The open cell menu's album button, and the single picker's answer: the photo at path. */
    private void replaceFromAlbum(String path) {
        menu(R.id.btn_album);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The album button must start the single-photo picker, checked by its component's class
        // name.
        assertEquals(ImageSingleSelectorActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(path);
        // The picker's answer is a one-item path list under "select_result".
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        idle();
    }

    /** A red and a blue photo in the free mode, both placed. */
    private FreePuzzleView openFreeMode() throws Exception {
        open(Color.RED, Color.BLUE);
        // Free mode places its items with a delay, so the helper waits until two items are both
        // present and visible.
        click(R.id.btn_free_puzzle);
        FreePuzzleView free = activity.freePuzzleView;
        await(() -> free.getVisibility() == View.VISIBLE && free.items.size() == 2);
        return free;
    }

    @Test
    public void aFreeItemReplacedAfterItWasTouchedKeepsItsPhotosCellInTheGrid() throws Exception {
        FreePuzzleView free = openFreeMode();
        // A touch brings the red photo to the front; its menu replaces it with a magenta one.
        FreePuzzleItem red = free.getItem(0);
        // A tap at the centre of the red item selects it and opens its menu, which the album
        // replacement then uses.
        tap(free, red.bounds.centerX(), red.bounds.centerY());
        replaceFromAlbum(photo("magenta.png", Color.MAGENTA));
        // The item keeps its bounds after the replacement, so magenta now shows at the same
        // centre.
        assertTrue(near(Color.MAGENTA, picture().getPixel((int) red.bounds.centerX(), (int) red.bounds.centerY())));
        // Returning to the first template shows magenta in the left cell where red was, so the
        // replacement carried over from free mode to the grid cell.
        item(R.id.puzzle_list, 0).performClick();
        idle();
        assertTrue(near(Color.MAGENTA, at(0.25F, 0.5F)));
        assertTrue(near(Color.BLUE, at(0.75F, 0.5F)));
    }

    @Test
    public void eachTwoPhotoTemplateLaysThePhotosOutItsOwnWay() throws Exception {
        open(Color.RED, Color.BLUE);
        // Columns, rows, then a large cell on the left and a large one on top.
        tapItem(activity.findViewById(R.id.puzzle_list), 2, 0);
        // In the third template, red reaching 0.6 across means its cell extends past the middle,
        // while blue holds the right edge at 0.9.
        assertTrue(near(Color.RED, at(0.6F, 0.5F)));
        assertTrue(near(Color.BLUE, at(0.9F, 0.5F)));
        tapItem(activity.findViewById(R.id.puzzle_list), 3, 0);
        // The fourth template puts the large cell on top: red reaches 0.6 down and blue fills the
        // bottom at 0.9.
        assertTrue(near(Color.RED, at(0.5F, 0.6F)));
        assertTrue(near(Color.BLUE, at(0.5F, 0.9F)));
    }

    @Test
    public void theArtFilterDownloadsAndTintsTheChosenCellAndTheShopButtonOpensTheStore() throws Exception {
        // Serves files from the stubs directory; its address goes into the system property OkGo
        // reads, and the finally block clears it so later tests do not download from a stopped
        // server.
        server.FileServer files = new server.FileServer(new java.io.File("stubs/server/files"));
        System.setProperty(com.lzy.okgo.OkGo.DOWNLOAD_ADDRESS, files.address());
        try {
            // The season group is downloaded already, as the store marks it.
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("season", 1).apply();
            open(Color.RED, Color.BLUE);
            View grid = activity.puzzleView;
            // A quarter across and halfway down is the left cell in the column template, the red
            // photo.
            tap(grid, grid.getWidth() / 4F, grid.getHeight() / 2F);
            // Dismissing the cell menu leaves that cell selected, so the filter applies to it
            // alone.
            ShadowDialog.getLatestDialog().dismiss();
            click(R.id.btn_fliter);
            // Mode 8 is the filter page, per this assertion.
            assertEquals(8, activity.currentMode);
            View page = activity.filterListFragment.getView();
            // Only a downloaded group's tab shows.
            assertEquals(View.VISIBLE, page.findViewById(R.id.filters_season).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.filters_foodie_a).getVisibility());
            // The art tab is not marked downloaded, so opening it fetches its group from the local
            // server.
            page.findViewById(R.id.filters_art).performClick();
            RecyclerView filters = page.findViewById(R.id.filters_list);
            // Polls until the list holds more than one entry, meaning the download finished and
            // the list was filled.
            await(() -> filters.getAdapter() != null && filters.getAdapter().getItemCount() > 1);
            // On its first download the tab opens its list, and its download badge goes.
            assertEquals(View.VISIBLE, page.findViewById(R.id.filters_layout).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.download_art).getVisibility());
            // The icon at position 1 applies a filter; afterwards the left cell is no longer plain
            // red while the right one stays blue.
            tapItem(filters, 1, R.id.icon);
            assertFalse(near(Color.RED, at(0.25F, 0.5F)));
            assertTrue(near(Color.BLUE, at(0.75F, 0.5F)));
            // The tinted colour is saved so the commit can be checked to keep it exactly, not just
            // nearly.
            int tinted = at(0.25F, 0.5F);
            click(R.id.btn_commit_collage);
            assertEquals(0, activity.currentMode);
            assertEquals(tinted, at(0.25F, 0.5F));

            // The store's answer (a downloaded group to apply) opens that group's tab.
            click(R.id.btn_fliter);
            // The shop is started for a result, captured on the next line.
            page.findViewById(R.id.filter_shop).performClick();
            Intent shop = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(FilterShopActivity.class.getName(), shop.getComponent().getClassName());
            // Result code 1 (not RESULT_OK) with apply_filter "season" is the store's answer this
            // test uses to open that group's tab.
            shadowOf(activity).receiveResult(shop, 1, new Intent().putExtra("apply_filter", "season"));
            idle();
            assertEquals(View.VISIBLE, page.findViewById(R.id.filters_layout).getVisibility());
            // The list now uses the season adapter, so the store's answer switched the page to
            // that group.
            assertTrue(filters.getAdapter() instanceof SeasonFilterAdapter);
        } finally {
            System.clearProperty(com.lzy.okgo.OkGo.DOWNLOAD_ADDRESS);
            files.stop();
        }
    }

    @Test
    public void aGroupDownloadedInTheStoreShowsInTheFilterPageAndItsApplyOpensIt() throws Exception {
        server.FileServer files = new server.FileServer(new java.io.File("stubs/server/files"));
        System.setProperty(com.lzy.okgo.OkGo.DOWNLOAD_ADDRESS, files.address());
        try {
            // No "season" preference is set in this test, so the season tab starts hidden.
            open(Color.RED, Color.BLUE);
            click(R.id.btn_fliter);
            View page = activity.filterListFragment.getView();
            assertEquals(View.GONE, page.findViewById(R.id.filters_season).getVisibility());
            page.findViewById(R.id.filter_shop).performClick();
            Intent shop = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The test alone plays a paid user with room to store the group.
            org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1000, 500, 500);
            // With "is_remove_ad" true, the store treats the user as paid.
            android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_remove_ad", true).apply();
            // The store is built from the intent the collage sent, so it carries whatever the
            // collage asked of it.
            FilterShopActivity store = Robolectric.buildActivity(FilterShopActivity.class, shop).setup().get();
            RecyclerView groups = store.findViewById(com.brinelin.imageeditlibrary.R.id.filter_group_lists);
            // Position 10's background view starts that group's download from the local server.
            tapItem(groups, 10, com.brinelin.imageeditlibrary.R.id.background);
            // The download is finished once the store sets the "season" preference to 1.
            await(() -> android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("season", 0) == 1);
            idle();
            // The filter page, still open in the collage, shows the season tab without being
            // reopened.
            assertEquals(View.VISIBLE, page.findViewById(R.id.filters_season).getVisibility());
            // Apply: the store answers the collage by a broadcast, as the collage asked it to.
            tapItem(groups, 10, com.brinelin.imageeditlibrary.R.id.apply);
            // The apply reaches the collage with no activity result, and the filter list switches
            // to the season adapter.
            await(() -> ((RecyclerView) page.findViewById(R.id.filters_list)).getAdapter() instanceof SeasonFilterAdapter);
        } finally {
            System.clearProperty(com.lzy.okgo.OkGo.DOWNLOAD_ADDRESS);
            files.stop();
        }
    }

    @Test
    public void saveWritesTheCollageToDcimAndOpensSharingAndBackAsksFirst() throws Exception {
        open(Color.RED, Color.BLUE);
        // Back does not finish the activity; it first shows a confirmation dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());
        // Cancel keeps the collage open so the save can follow.
        exit.findViewById(R.id.cancel).performClick();

        activity.findViewById(R.id.save).performClick();
        idle();
        ((SaveDialog) ShadowDialog.getLatestDialog()).saveButton.performClick();
        // A one-slot array lets the lambda store the started intent, since lambdas may only
        // capture effectively final locals.
        Intent[] share = new Intent[1];
        // Polls until the save, which runs off the main thread, starts the next activity, keeping
        // that intent.
        await(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        String path = share[0].getStringExtra("extra_output");
        // The path is passed as the failure message, so a wrong location shows where the file
        // went.
        assertTrue(path, path.contains("DCIM"));
        // The file name after the last slash is the display name used to find the saved row.
        String name = path.substring(path.lastIndexOf('/') + 1);
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            assertTrue(row.moveToFirst());
            // Builds the image's content URI from its _ID and reads the file through the resolver.
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0));
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                Bitmap saved = BitmapFactory.decodeStream(in);
                assertNotNull(saved);
                // The saved image is 1280 wide whatever the capture size, with the two columns
                // still red on the left and blue on the right.
                assertEquals(1280, saved.getWidth());
                assertTrue(near(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2)));
                assertTrue(near(Color.BLUE, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2)));
            }
        }
    }

    private void click(int id) {
        // Performs a click by view id, then lets posted work run.
        activity.findViewById(id).performClick();
        idle();
    }

    /** A two-finger spread from the item's centre, each finger moving out by d. */
    private static void spread(View view, float cx, float cy, float d) {
        // Every event shares one down time and event time, so timing plays no part in what the
        // view sees.
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        // Each row is how far the left and right fingers sit from the centre; with d of 10 the gap
        // goes from 40 to 60, 1.5 times as wide.
        float[][] steps = {{20, 20}, {20 + d, 20 + d}};
        // The first finger goes down alone at cx - 20, which is where the first step also puts it.
        touch(view, MotionEvent.ACTION_DOWN, cx - 20, cy);
        for (int i = 0; i < steps.length; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
            a.x = cx - steps[i][0];
            a.y = cy;
            b.x = cx + steps[i][1];
            b.y = cy;
            // The first step adds pointer index 1 with POINTER_DOWN; the second step moves both
            // fingers outward.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Two pointers with default pressure and size; metaState, buttonState, deviceId,
            // edgeFlags, source and flags are zero, and the x and y precision are 1.
            MotionEvent event = MotionEvent.obtain(now, now, action, 2, props, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Ends with UP at the left finger's final spot, cx - 20 - d.
        touch(view, MotionEvent.ACTION_UP, cx - 20 - d, cy);
        idle();
    }

    @Test
    public void freeModeScattersThePhotosToDragAndScaleOverTheBackgroundWithBorders() throws Exception {
        FreePuzzleView free = openFreeMode();
        FreePuzzleItem first = free.getItem(0);
        float x = first.bounds.centerX();
        float y = first.bounds.centerY();
        // The first item's centre is red in the capture and the second item's centre blue, so both
        // photos are placed.
        assertTrue(near(Color.RED, picture().getPixel((int) x, (int) y)));
        assertTrue(near(Color.BLUE, picture().getPixel((int) free.getItem(1).bounds.centerX(), (int) free.getItem(1).bounds.centerY())));

        // Dragged down, the red photo leaves the white background where it lay.
        float dy = free.getHeight() / 5F;
        // The drag moves down by a fifth of the view's height, and the item's centre must follow
        // within 1 px.
        drag(free, x, y, x, y + dy);
        assertEquals(y + dy, first.bounds.centerY(), 1F);
        assertTrue(near(Color.RED, picture().getPixel((int) x, (int) (y + dy))));
        // dy/2 above the new top lies inside the item's old area, which must now show the white
        // background.
        assertTrue(near(Color.WHITE, picture().getPixel((int) x, (int) (first.bounds.top - dy / 2))));
        float width = first.bounds.width();
        spread(free, first.bounds.centerX(), first.bounds.centerY(), 10);
        // The spread widens the finger gap 1.5 times; the item must grow by more than 1.2 times.
        assertTrue(first.bounds.width() > width * 1.2F);

        // Background: black; border: 10 dp wide, white, then red from the colour popup.
        click(R.id.btn_background);
        // Position 1 in the background colour list is black.
        item(R.id.collage_bg_color_list, 1).performClick();
        idle();
        Bitmap picture = picture();
        int black = 0;
        // Scans the row at y = 1 and counts black pixels; any count above zero shows the
        // background changed.
        for (int i = 0; i < picture.getWidth(); i++) {
            black += near(Color.BLACK, picture.getPixel(i, 1)) ? 1 : 0;
        }
        assertTrue(black > 0);
        // The commit closes the background page before the border page opens.
        click(R.id.btn_commit_collage);
        click(R.id.btn_border);
        ((android.widget.SeekBar) activity.findViewById(R.id.seekbar_border)).setProgress(10);
        idle();
        // A point 4 px beyond the item's right edge at its centre height, turned about the centre
        // by the item's rotation, so it lies just outside the rotated photo where the border
        // shows.
        float[] edge = {first.bounds.right + 4, first.bounds.centerY()};
        android.graphics.Matrix turn = new android.graphics.Matrix();
        turn.postRotate(first.rotation, first.bounds.centerX(), first.bounds.centerY());
        turn.mapPoints(edge);
        // With border progress 10 the border is white before any colour is chosen.
        assertTrue(near(Color.WHITE, picture().getPixel((int) edge[0], (int) edge[1])));
        click(R.id.ll_border_background_collage);
        RecyclerView colours = activity.borderFragment.borderColorList;
        // The list is measured and laid out by hand so a holder exists at position 2; that entry
        // turns the border red.
        colours.measure(0, 0);
        colours.layout(0, 0, 1000, 100);
        colours.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertTrue(near(Color.RED, picture().getPixel((int) edge[0], (int) edge[1])));
    }

    @Test
    public void pathModeFillsThePolygonCellsWithThePhotosAndSwapsThemByDrag() throws Exception {
        open(Color.RED, Color.BLUE);
        RecyclerView layouts = activity.findViewById(R.id.free_path_list);
        // Two path layouts are offered for two photos.
        assertEquals(2, layouts.getAdapter().getItemCount());
        item(R.id.free_path_list, 0).performClick();
        // Path mode fills its items after a wait; the grid is then hidden and the polygons show
        // red on the left and blue on the right.
        await(() -> activity.freePathView.getVisibility() == View.VISIBLE && activity.freePathView.items.size() == 2);
        assertEquals(View.GONE, activity.puzzleView.getVisibility());
        assertTrue(near(Color.RED, at(0.1F, 0.5F)));
        assertTrue(near(Color.BLUE, at(0.9F, 0.5F)));
        View path = activity.freePathView;
        // Dragging from the left polygon at 10% of the width to the right one at 90% swaps the
        // photos.
        drag(path, path.getWidth() * 0.1F, path.getHeight() / 2F, path.getWidth() * 0.9F, path.getHeight() / 2F);
        assertTrue(near(Color.BLUE, at(0.1F, 0.5F)));
        assertTrue(near(Color.RED, at(0.9F, 0.5F)));
        // A tap on the left polygon selects index 0 and opens its menu dialog.
        tap(path, path.getWidth() * 0.1F, path.getHeight() / 2F);
        assertEquals(0, activity.currentSelectedIndex());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void tapItem(RecyclerView list, int position, int id) {
        // An exact 4000 by 4000 measure and layout binds the wanted positions without scrolling;
        // id 0 clicks the row itself and any other id clicks that child.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 4000);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
        idle();
    }

    private static int count(Bitmap picture, android.graphics.RectF area, int colour) {
        int n = 0;
        // Clamped to the picture's bounds, over the half-open range from left to right and top to
        // bottom; a left of 10.5 starts at column 10.
        for (int x = (int) Math.max(0, area.left); x < Math.min(picture.getWidth(), area.right); x++) {
            for (int y = (int) Math.max(0, area.top); y < Math.min(picture.getHeight(), area.bottom); y++) {
                n += near(colour, picture.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    /** On a phone-sized screen: the stickers' random offsets are set in pixels for one. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void textStickersAndDoodleAreDrawnOverTheCollage() throws Exception {
        // Under xxhdpi, the text piece, a sticker and a doodle stroke are each checked in the
        // capture after their mode's tick.
        open(Color.RED, Color.BLUE);
        // Text: a piece in the middle, its text typed in the panel, kept by the tick.
        click(R.id.btn_text);
        // Mode 1 is the text page, and opening it adds a piece whose text follows the input.
        assertEquals(1, activity.currentMode);
        TextView input = activity.findViewById(R.id.text_input);
        input.setText("Hello");
        idle();
        TextPiece piece = (TextPiece) activity.textStickerView.getChildAt(0);
        assertEquals("Hello", piece.getText());
        click(R.id.btn_commit_collage);
        assertEquals(0, activity.currentMode);
        // The piece is still selected after the tick keeps it, and mode returns to 0.
        assertTrue(piece.selected);
        // The text page's back button drops a piece not kept and returns to the templates.
        click(R.id.btn_text);
        // Reopening text adds a second piece; back removes that one only, leaving the kept piece.
        assertEquals(2, activity.textStickerView.getChildCount());
        click(R.id.back_to_main);
        assertEquals(0, activity.currentMode);
        assertEquals(1, activity.textStickerView.getChildCount());
        assertEquals(View.VISIBLE, activity.puzzlePanel.getVisibility());
        android.graphics.RectF text = new android.graphics.RectF(piece.getLeft(), piece.getTop(), piece.getRight(), piece.getBottom());
        // More than 40 white pixels inside the piece's layout bounds show its text was drawn into
        // the capture.
        assertTrue(count(picture(), text, Color.WHITE) > 40);

        // Stickers: the built-in ones; the one tapped stands on the collage.
        click(R.id.btn_stickers);
        // Mode 2 is the stickers page; type position 1 lists 20 built-in stickers.
        assertEquals(2, activity.currentMode);
        View page = activity.stickerFragment.getView();
        tapItem(page.findViewById(R.id.stickers_type_list), 1, 0);
        RecyclerView stickers = page.findViewById(R.id.stickers_list_collage);
        assertEquals(20, stickers.getAdapter().getItemCount());
        // In this type, position 0's image adds a sticker; in the default type it opens the
        // gallery pick instead.
        tapItem(stickers, 0, R.id.img);
        StickerView layer = activity.stickerView2;
        assertEquals(1, layer.items.size());
        // The pixel at (3, 3) of the sticker's asset gives the colour expected where the sticker
        // is drawn.
        Bitmap art = BitmapFactory.decodeStream(app.getAssets().open("sticker/A01.png"));
        android.graphics.RectF at = layer.currentItem.dstRect;
        click(R.id.btn_commit_collage);
        // More than a quarter of the sticker's destination rectangle must match that colour.
        assertTrue(count(picture(), at, art.getPixel(3, 3)) > at.width() * at.height() / 4);

        // Doodle: a white stroke across the red photo, clear of the randomly placed sticker, straight
        // on the doodle view (the gesture layout around it asks for a display Robolectric lacks).
        click(R.id.btn_paint);
        // Mode 3 is the doodle page.
        assertEquals(3, activity.currentMode);
        View board = activity.doodleView;
        // Picks 80% of the height unless the sticker rectangle covers the stroke's quarter-width
        // point there, in which case it uses 20%.
        float y = board.getHeight() * (at.contains(board.getWidth() / 4F, board.getHeight() * 0.8F) ? 0.2F : 0.8F);
        // The stroke runs from 5% to 45% of the width, across the red left photo and through the
        // quarter-width pixel checked next.
        drag(board, board.getWidth() * 0.05F, y, board.getWidth() * 0.45F, y);
        assertTrue(near(Color.WHITE, picture().getPixel(board.getWidth() / 4, (int) y)));
        click(R.id.btn_commit_collage);
        assertEquals(0, activity.currentMode);
        // After the tick, with mode back at 0, the stroke is still in the capture.
        assertTrue(near(Color.WHITE, picture().getPixel(board.getWidth() / 4, (int) y)));
    }

    @Test
    public void theRatioToolShapesTheCollageAndATagIsAdded() throws Exception {
        open(Color.RED, Color.BLUE);
        click(R.id.btn_ratio);
        // Mode 6 is the ratio page; position 1 makes the workplace square and position 3 gives it
        // 16:9.
        assertEquals(6, activity.currentMode);
        tapItem(activity.ratioFragment.ratioList, 1, R.id.ratio);
        idle();
        View workplace = activity.workplaceLayout;
        assertEquals(workplace.getWidth(), workplace.getHeight());
        tapItem(activity.ratioFragment.ratioList, 3, R.id.ratio);
        idle();
        assertEquals(16F / 9, workplace.getWidth() / (float) workplace.getHeight(), 0.02F);
        click(R.id.btn_commit_collage);

        click(R.id.btn_tag);
        // Mode 7 is the tag page; a tag added there stays as the single child of stickerView after
        // the tick.
        assertEquals(7, activity.currentMode);
        View page = activity.addTagFragment.getView();
        tapItem(page.findViewById(R.id.stickers_list), 0, R.id.img);
        assertEquals(1, activity.stickerView.getChildCount());
        click(R.id.btn_commit_collage);
        assertEquals(0, activity.currentMode);
        assertEquals(1, activity.stickerView.getChildCount());
    }

    @Test
    public void aPortraitRatioInASquareAreaKeepsTheAreasHeight() throws Exception {
        open(Color.RED, Color.BLUE);
        click(R.id.btn_ratio);
        // Position 6 is a portrait ratio; measured at exactly 800 by 800, the workplace keeps the
        // height and shrinks the width to 600, a 3:4 shape.
        tapItem(activity.ratioFragment.ratioList, 6, R.id.ratio);
        View workplace = activity.workplaceLayout;
        int square = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        workplace.measure(square, square);
        assertEquals(600, workplace.getMeasuredWidth());
        assertEquals(800, workplace.getMeasuredHeight());
    }

    @Test
    public void aTextPieceFollowsAStraightSidewaysDrag() throws Exception {
        open(Color.RED, Color.BLUE);
        click(R.id.btn_text);
        TextPiece piece = (TextPiece) activity.textStickerView.getChildAt(0);
        float x = piece.getX();
        float y = piece.getY();
        // Drag coordinates are local to the piece; moving 100 px right must shift the piece by 100
        // px in x and leave y unchanged.
        drag(piece, piece.getWidth() / 2F, piece.getHeight() / 2F, piece.getWidth() / 2F + 100, piece.getHeight() / 2F);
        assertEquals(x + 100, piece.getX(), 1F);
        assertEquals(y, piece.getY(), 1F);
    }

    @Test
    public void aGalleryStickerPickWithNoFileRowLeavesTheStickerPageWorking() throws Exception {
        open(Color.RED, Color.BLUE);
        click(R.id.btn_stickers);
        // In the default sticker type, position 0's image starts an ACTION_PICK for a gallery
        // image.
        tapItem(activity.stickerFragment.getView().findViewById(R.id.stickers_list_collage), 0, R.id.img);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The answer names an image with id "404", which no row in this test has.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "404")));
        idle();
        // The page stays in sticker mode, 2, after that failed pick.
        assertEquals(2, activity.currentMode);
    }

    @Test
    public void aFreePhotoLeftByOneOfTwoFingersFollowsTheOtherWithoutAJump() throws Exception {
        FreePuzzleView free = openFreeMode();
        FreePuzzleItem first = free.getItem(0);
        float x = first.bounds.centerX();
        float y = first.bounds.centerY();
        // Finger 0 goes down 20 px left of the first item's centre.
        touch(free, MotionEvent.ACTION_DOWN, x - 20, y);
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer 0 keeps the default id 0, and pointer 1 gets id 1.
        props[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x - 20;
        at[1].x = x + 20;
        at[0].y = at[1].y = y;
        // POINTER_DOWN with index 1 adds the second finger; POINTER_UP with no index bits lifts
        // index 0, the first finger.
        for (int action : new int[]{MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_POINTER_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0);
            free.dispatchTouchEvent(event);
            event.recycle();
        }
        // The first finger is up; the second moves on by 5.
        touch(free, MotionEvent.ACTION_MOVE, x + 25, y);
        touch(free, MotionEvent.ACTION_UP, x + 25, y);
        // The centre moves by those 5 px alone, not by the 40 px between the fingers.
        assertEquals(x + 5, first.bounds.centerX(), 1F);
    }

    @Test
    public void onePhotoFillsBothCellsOfTheTwoCellTemplates() throws Exception {
        // With a single green photo there are still four templates and two pieces, and both cells
        // show green.
        open(Color.GREEN);
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.puzzle_list)).getAdapter().getItemCount());
        assertEquals(2, activity.puzzleView.pieces.size());
        assertTrue(near(Color.GREEN, at(0.25F, 0.5F)));
        assertTrue(near(Color.GREEN, at(0.75F, 0.5F)));
    }

    @Test
    public void aTakenPhotoThatCannotBeReadEndsInTheErrorMessage() throws Exception {
        java.io.File broken = new java.io.File(app.getFilesDir(), "broken.jpg");
        // Three bytes that no image decoder can read.
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(app, PuzzleActivity.class);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(broken.getPath());
        // The intent is built by hand with the extras the activity reads: the path list, a size of
        // 1 and the "take_photo" flag.
        intent.putStringArrayListExtra("picture_data", paths);
        intent.putExtra("picture_size", 1);
        intent.putExtra("flag", "take_photo");
        activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        idle();
        // The failed decode ends in this toast text and leaves no loaded bitmaps.
        assertEquals("Error, please try again", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(activity.bitmaps.isEmpty());
    }
}
