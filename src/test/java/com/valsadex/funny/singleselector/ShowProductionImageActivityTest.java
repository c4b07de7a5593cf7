/*
 * Covers the preview screen opened from the gallery. preview() sets the home-screen preference
 * flags, builds the gallery, taps the cell holding a given path and builds the preview from the
 * intent the gallery started, so the preview gets exactly what a real tap passes. The tests check
 * paging over the album with its page counter, favourite toggling, sharing to an installed or an
 * absent app, the video button, and which editor the Use button opens for each home-screen flag,
 * with the path passed in that editor's extra or left in preferences.
 */
package com.valsadex.funny.singleselector;

import static com.valsadex.funny.singleselector.ImageProductionActivityTest.insertMedia;
import static com.valsadex.funny.singleselector.ImageProductionActivityTest.waitForGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.jalrevik.CutOutActivity;
import com.melvozo.squarephoto.SquarePhotoActivity;
import com.valsadex.funny.R;
import com.valsadex.funny.singleselector.database.ImageDbHelper;

import image.beauty.com.imagebeauty.BeautyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowProductionImageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept from the last preview() call so tests can check that Use also finishes the gallery
     * behind the preview.
     */
    private ImageProductionActivity gallery;

    @Before
    public void startEmpty() {
        ImageSelectionState.imageList.clear();
        ImageSelectionState.currentFolder = null;
        // The helper is one per process, as in the app; the tests share it.
        ImageDbHelper.getInstance(app).getWritableDatabase().delete("favorite_table", null, null);
    }

    /**
     * Opens the gallery with the home screen's prefs for one editor, and the preview on the item
     * whose path is given, as a tap on its cell does.
     */
    private ShowProductionImageActivity preview(String path, String... prefs) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Preferences are not cleared between preview() calls in one test, so a flag set for an
        // earlier call is still set for later ones.
        for (String pref : prefs) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(pref, true).apply();
        }
        // Set on every call, along with the editor flags passed in, before the gallery is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_enter_from_homepage", true).apply();
        gallery = Robolectric.buildActivity(ImageProductionActivity.class,
                new Intent(app, ImageProductionActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        waitForGrid(gallery);
        // Starts at 1 because row 0 of the grid is not a media item; a path missing from the grid
        // runs past the list's end and throws.
        int position = 1;
        while (!gallery.imageAdapter.images.get(position).path.equals(path)) {
            position++;
        }
        gallery.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The intent the gallery cell's click started, which must target the preview activity.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShowProductionImageActivity.class.getName(), intent.getComponent().getClassName());
        // Building the preview from that intent gives it the gallery's path list and starting
        // item.
        ShowProductionImageActivity activity = Robolectric.buildActivity(ShowProductionImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pagesOverTheAlbumTogglesFavouriteAndSharesToAnInstalledApp() throws Exception {
        insertMedia(app, "a.png", "Camera", false);
        String second = insertMedia(app, "b.png", "Camera", false);
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing this package makes the preview detect the share target as present.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        ShowProductionImageActivity activity = preview(second);

        assertEquals(second, activity.currentPath);
        // The preview pages over every item of the album, here the two inserted photos.
        assertEquals(2, activity.imagePaths.size());
        // The counter is the 1-based position over the total, e.g. the second path at index 1
        // reads "2/2".
        assertEquals(activity.imagePaths.indexOf(second) + 1 + "/2",
                ((TextView) activity.findViewById(R.id.tv_page)).getText().toString());

        // The first tap adds the current path to the shared favourites list, swaps the icon and
        // shows a toast; the second tap below removes it again.
        activity.favoriteIcon.performClick();
        assertEquals(second, ImageSelectionState.imageList.get(0).path);
        assertEquals(R.drawable.ic_favorite_select, shadowOf(activity.favoriteIcon.getDrawable()).getCreatedFromResId());
        assertEquals("Added to \"My Favorites\" folder", ShadowToast.getTextOfLatestToast());
        activity.lastClickTime = 0;
        activity.favoriteIcon.performClick();
        assertTrue(ImageSelectionState.imageList.isEmpty());
        assertFalse(activity.isFavorite);

        // The installed-app check finishes off the main thread, so the test polls for its flag for
        // up to 3 s.
        for (int i = 0; i < 300 && !activity.facebookInstalled; i++) {
            Thread.sleep(10);
        }
        activity.lastClickTime = 0;
        activity.findViewById(R.id.btn_facebook).performClick();
        // The chooser's inner intent is aimed at the installed package and carries an image type.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals("image/*", send.getType());
        activity.lastClickTime = 0;
        // This button's target package was never installed, so the preview only shows a toast.
        activity.findViewById(R.id.btn_instagram).performClick();
        assertEquals("You have not installed this app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoPlaysInTheVideoScreen() throws Exception {
        insertMedia(app, "a.png", "Camera", false);
        String clip = insertMedia(app, "clip.mp4", "Movies", true);
        ShowProductionImageActivity activity = preview(clip);

        RecyclerView cards = activity.findViewById(R.id.rv_preview);
        // The card's adapter position is the clip's index in imagePaths; its video icon opens the
        // video screen.
        cards.findViewHolderForAdapterPosition(activity.imagePaths.indexOf(clip)).itemView
                .findViewById(R.id.video_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The clip's file path is passed in the "saved_media_file" extra.
        assertEquals(clip, video.getStringExtra("saved_media_file"));
    }

    @Test
    public void useIsOfferedForAPhotoButNotForAVideo() throws Exception {
        String photo = insertMedia(app, "a.png", "Camera", false);
        String clip = insertMedia(app, "clip.mp4", "Movies", true);
        // Each preview() call builds a new gallery and preview with the same flag; only the item's
        // type differs.
        assertEquals(View.GONE, preview(clip, "from_homepage_edit").findViewById(R.id.btn_use).getVisibility());
        assertEquals(View.VISIBLE, preview(photo, "from_homepage_edit").findViewById(R.id.btn_use).getVisibility());
    }

    @Test
    public void usePhotoOpensTheProEditorOnTheToolTheHomeScreenChose() throws Exception {
        String path = insertMedia(app, "a.png", "Camera", false);
        // Two flags together choose the pro editor and its curve tool.
        ShowProductionImageActivity activity = preview(path, "from_homepage_edit_pro", "edit_pro_open_curve");

        activity.findViewById(R.id.btn_use).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorCorrectionActivity.class.getName(), editor.getComponent().getClassName());
        // The photo's path goes to the colour correction screen in the "input_path" extra.
        assertEquals(path, editor.getStringExtra("input_path"));
        assertTrue(activity.isFinishing());
        // The preview finishes at once; the gallery is seen finishing only after the main looper
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void usePhotoOpensTheSquareEditor() throws Exception {
        String path = insertMedia(app, "a.png", "Camera", false);
        ShowProductionImageActivity activity = preview(path, "from_homepage_instagram");

        activity.findViewById(R.id.btn_use).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(SquarePhotoActivity.class.getName(), editor.getComponent().getClassName());
        // The square editor receives the path in "file_path".
        assertEquals(path, editor.getStringExtra("file_path"));

        // The square editor's "reselect" opens the gallery again; the photo goes back to it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("from_homepage_instagram", false).apply();
        activity = preview(path, "from_homepage_instagram_reselect_photo");
        activity.findViewById(R.id.btn_use).performClick();
        // For a reselect, no new editor is checked for; the path is stored in preferences for the
        // square editor to read.
        assertEquals(path, PreferenceManager.getDefaultSharedPreferences(app).getString("instagram_reselect_photo_path", null));
    }

    @Test
    public void usePhotoOpensThePhotoEditor() throws Exception {
        String path = insertMedia(app, "a.png", "Camera", false);
        ShowProductionImageActivity activity = preview(path, "from_homepage_edit", "edit_open_sticker");

        activity.findViewById(R.id.btn_use).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        // The photo editor also receives the path in "file_path", chosen by the edit flag plus the
        // sticker tool flag.
        assertEquals(path, editor.getStringExtra("file_path"));
    }

    @Test
    public void usePhotoOpensTheBeautyEditor() throws Exception {
        String path = insertMedia(app, "a.png", "Camera", false);
        ShowProductionImageActivity activity = preview(path, "from_homepage_beautify");

        activity.findViewById(R.id.btn_use).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeautyActivity.class.getName(), editor.getComponent().getClassName());
        // The beauty editor receives the path in "beautyPhotoPath".
        assertEquals(path, editor.getStringExtra("beautyPhotoPath"));
    }

    @Test
    public void usePhotoOpensTheCutOut() throws Exception {
        String path = insertMedia(app, "a.png", "Camera", false);
        ShowProductionImageActivity activity = preview(path, "from_homepage_cutout");

        activity.findViewById(R.id.btn_use).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutOutActivity.class.getName(), editor.getComponent().getClassName());
        // The cut-out screen receives the path in "CUTOUT_EXTRA_SOURCE".
        assertEquals(path, editor.getStringExtra("CUTOUT_EXTRA_SOURCE"));
    }

    @Test
    public void usePhotoLeavesThePathForTheWaitingEditor() throws Exception {
        String path = insertMedia(app, "a.png", "Camera", false);
        // With this flag no editor is checked for; Use stores the path for a screen that is
        // already waiting for it.
        ShowProductionImageActivity activity = preview(path, "from_homepage_double_exposure_dst");

        activity.findViewById(R.id.btn_use).performClick();
        // The path is left under "dst_gallery_path" in the default preferences, then both the
        // preview and, after the looper runs, the gallery finish.
        assertEquals(path, PreferenceManager.getDefaultSharedPreferences(app).getString("dst_gallery_path", null));
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
    }
}
