/*
 * Tests of the editor's part-2 tools in the same style as EditImageActivityTest. open builds the
 * 400 x 200 red and blue image with its image helper and launches the editor. click and tapItem
 * drive the pages, and commit waits for a new originalBitmap with the editor back in mode 0. Each
 * open replaces the editor field, so a test that calls open twice works on a fresh activity the
 * second time. Tests that download packs, fonts or tags call files.serve() before opening, and one
 * test instead points the download address at a closed loopback port.
 */
package com.brinelin.imageeditlibrary.editimage;

import static com.base.common.UiSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.lzy.okgo.OkGo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ServedFiles;

/**
 * The photo editor's part-2 pages (filter, tags, frame, tilt-shift, vignette, background, border),
 * opened with startEdit on an image the test makes, with the download server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class EditorPart2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open; tests that call open again replace it with a new activity.
     */
    private EditImageActivity editor;

    @Rule
    public final ServedFiles files = new ServedFiles();

    /**
     * A 400 x 200 PNG, left half red and right half blue, put in the media store as the camera does
     * and opened as the picture screen opens it.
     */
    private void open() throws Exception {
        // Unlike open in EditImageActivityTest, the request code is not checked and no extra frame
        // runs after loading.
        String path = EditImageActivityTest.image(400, 200);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditImageActivity.startEdit(caller, path, "", "single_image_to_edit");
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        settle(() -> editor.originalBitmap != null && editor.loadingView.getVisibility() == View.GONE);
    }

    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void settle(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        frame();
    }

    /** Taps item position of a list, laid out first. */
    private static void tapItem(RecyclerView list, int position, int id) {
        // Measuring and laying out at exactly 4000 x 4000 px binds enough rows for
        // findViewHolderForAdapterPosition to return a holder; position is an adapter position
        // here, unlike the child index used by clickItem.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 4000);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
        frame();
    }

    private Bitmap commit() throws Exception {
        Bitmap before = editor.originalBitmap;
        click(R.id.btn_commit);
        settle(() -> editor.originalBitmap != before && editor.currentMode == 0);
        return editor.originalBitmap;
    }

    /**
     * The sum of the three channels ranges from 0 to 765; the tests treat more than 700 as
     * near-white.
     */
    private static int brightness(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    @Test
    public void aStoreGroupFromTheShopAppliesAtTheSlidersStrength() throws Exception {
        files.serve();
        open();
        click(R.id.btn_fliter);
        assertEquals(2, editor.currentMode);
        click(R.id.filter_shop);
        Intent shop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(FilterShopActivity.class.getName(), shop.getComponent().getClassName());

        // The store, paid for by the test alone, downloads the season group; Apply goes back.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_remove_ad", true).apply();
        // Registers stats for the data directory in the shadow file system: 1000 blocks, 500 of
        // them free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        FilterShopActivity store = Robolectric.buildActivity(FilterShopActivity.class, shop).setup().get();
        RecyclerView groups = store.findViewById(R.id.filter_group_lists);
        // Tapping the background of group 10 starts its download; the group is done when the
        // "season" preference becomes 1, after which Apply finishes the shop.
        tapItem(groups, 10, R.id.background);
        settle(() -> PreferenceManager.getDefaultSharedPreferences(app).getInt("season", 0) == 1);
        tapItem(groups, 10, R.id.apply);
        assertTrue(store.isFinishing());

        // The filter page opened the group: its first LUT turns red (255, 0, 0) to grey (76, 76,
        // 76); at half strength the committed pixel lies halfway between.
        RecyclerView filters = editor.findViewById(R.id.filter_list);
        // The opened group fills the filter list with four items.
        assertEquals(4, filters.getAdapter().getItemCount());
        tapItem(filters, 1, R.id.icon);
        ((SeekBar) editor.findViewById(R.id.filter_alpha_seekbar)).setProgress(50);
        int half = commit().getPixel(10, 10);
        // Halfway between red (255, 0, 0) and the LUT's grey (76, 76, 76) is (255 + 76) / 2 =
        // 165.5 for red and 76 / 2 = 38 for green, each allowed 6 levels of rounding.
        assertEquals(165, Color.red(half), 6);
        assertEquals(38, Color.green(half), 6);
    }

    @Test
    public void artAndHaloDownloadAndApplyFruitAndVintageAreUnsupported() throws Exception {
        files.serve();
        open();
        click(R.id.btn_fliter);
        ViewGroup tabs = editor.findViewById(R.id.filter_tabs);
        RecyclerView filters = editor.findViewById(R.id.filter_list);
        // Each tab is found by its view tag; once four items load, filter 1 is committed and must
        // change pixel (300, 100) in the blue half, and btn_fliter reopens the page for the next
        // pack.
        for (String pack : new String[]{"art", "halo"}) {
            tabs.findViewWithTag(pack).performClick();
            settle(() -> filters.getAdapter() != null && filters.getAdapter().getItemCount() == 4);
            int before = editor.originalBitmap.getPixel(300, 100);
            tapItem(filters, 1, R.id.icon);
            assertTrue(commit().getPixel(300, 100) != before);
            click(R.id.btn_fliter);
        }
        tabs.findViewWithTag("fruit").performClick();
        assertEquals(app.getString(R.string.unsupport_so_file), ShadowToast.getTextOfLatestToast());
        // Cleared so that the vintage check cannot pass on the toast left by fruit.
        ShadowToast.reset();
        tabs.findViewWithTag("vintage").performClick();
        assertEquals(app.getString(R.string.unsupport_so_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTagWithTextColourAndFontIsDrawnIntoTheImageOnSave() throws Exception {
        files.serve();
        open();
        click(R.id.btn_tag);
        assertEquals(7, editor.currentMode);
        View page = editor.addTagFragment.getView();
        RecyclerView tags = page.findViewById(R.id.stickers_list);
        // Tag item 0 adds a tag, which becomes the sticker view's current tag; later text, colour
        // and font changes apply to it.
        tapItem(tags, 0, R.id.img);
        Tag tag = editor.stickerView.getCurrentTag();
        assertNotNull(tag);
        ((EditText) page.findViewById(R.id.text_input)).setText("Hi");
        assertEquals("Hi", tag.getText());
        // Swatch 2 of this page's colour list sets the tag's text to red.
        tapItem(page.findViewById(R.id.paint_color_list), 2, R.id.color_swatch);
        assertEquals(Color.RED, tag.getTextColor());
        RecyclerView fonts = page.findViewById(R.id.paint_font_list);
        tapItem(fonts, 0, R.id.font_panel_view);
        assertEquals("fonts/brookes8.ttf", tag.getTextFont());

        // A font and a tag that are not built in download first, then apply.
        tapItem(fonts, 2, R.id.font_panel_view);
        // Tapping font 2 downloads it into fonts/ under the files directory; the test waits until
        // the file is there and the tag's font reads null.
        settle(() -> new File(app.getFilesDir(), "fonts/agentletouch.ttf").isFile() && tag.getTextFont() == null);
        // Tag 4 also downloads before it is added, so the sticker view ends with two children.
        tapItem(tags, 4, R.id.img);
        settle(() -> editor.stickerView.getChildCount() == 2);

        // Committing the tag page returns to the menu but leaves both tags as children of the
        // sticker view; they are drawn into the bitmap only on save.
        click(R.id.btn_commit);
        assertEquals(0, editor.currentMode);
        assertEquals(2, editor.stickerView.getChildCount());
        // With this preference false, save skips its dialog and replaces originalBitmap directly.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("edit_save_dialog_need_show", false).apply();
        Bitmap before = editor.originalBitmap;
        click(R.id.save_btn);
        settle(() -> editor.originalBitmap != before);
        // The white bubble of the first tag now stands in the red and blue image.
        Bitmap saved = editor.originalBitmap;
        // Every second pixel in both directions is sampled, and more than 50 near-white samples
        // show the bubble was drawn.
        int white = 0;
        for (int x = 0; x < saved.getWidth(); x += 2) {
            for (int y = 0; y < saved.getHeight(); y += 2) {
                if (brightness(saved.getPixel(x, y)) > 700) {
                    white++;
                }
            }
        }
        assertTrue(white > 50);
    }

    @Test
    public void aDownloadedShapeFrameAtHalfAlphaIsDrawnOnCommit() throws Exception {
        files.serve();
        open();
        click(R.id.btn_shape);
        assertEquals(8, editor.currentMode);
        View page = editor.frameFragment.getView();
        page.findViewById(R.id.frame_simple).performClick();
        RecyclerView frames = page.findViewById(R.id.frame_list);
        // Tapping the simple tab loads the frame list; the test waits until it holds four items.
        settle(() -> frames.getAdapter() != null && frames.getAdapter().getItemCount() == 4);
        tapItem(frames, 1, R.id.image);
        // A drag on the slider's touch area sets the alpha: the middle of the bar is about half.
        View area = editor.findViewById(R.id.frame_seekbar_touch_layout);
        SeekBar bar = editor.findViewById(R.id.frame_seekbar);
        // The touches go to the slider's touch area at the bar's horizontal middle.
        touch(area, MotionEvent.ACTION_DOWN, bar.getLeft() + bar.getWidth() / 2f, 0);
        touch(area, MotionEvent.ACTION_UP, bar.getLeft() + bar.getWidth() / 2f, 0);
        assertEquals(50, bar.getProgress(), 5);
        Bitmap result = commit();
        // The first shape frame is a white border over the picture, here at half alpha on red.
        int corner = result.getPixel(2, 100);
        assertEquals(255, Color.red(corner), 2);
        assertEquals(127, Color.green(corner), 15);
        assertEquals(Color.BLUE, result.getPixel(300, 100));
    }

    @Test
    public void tiltShiftBlursAwayFromTheBandAndVignetteDarkensTheEdges() throws Exception {
        open();
        click(R.id.btn_tiltshift);
        assertEquals(10, editor.currentMode);
        ((SeekBar) editor.findViewById(R.id.tilt_shift_blur_seekbar)).setProgress(100);
        View panel = editor.findViewById(R.id.tilt_shift_panel);
        // This height is the top edge of a 2:1 image that spans the panel's width and is centred
        // vertically (half the height minus a quarter of the width); the ACTION_UP lands 2 px
        // below it.
        float top = panel.getHeight() / 2f - panel.getWidth() / 4f;
        touch(panel, MotionEvent.ACTION_UP, panel.getWidth() / 2f, top + 2);
        Bitmap shifted = commit();
        // At the band (top), the red-blue edge stays sharp; far below it, it is blurred.
        assertEquals(Color.RED, shifted.getPixel(196, 2));
        int blurred = shifted.getPixel(196, 195);
        assertTrue(Color.blue(blurred) > 40 && Color.red(blurred) < 250);

        click(R.id.btn_vignette);
        assertEquals(11, editor.currentMode);
        ((SeekBar) editor.findViewById(R.id.vignette_seekbar)).setProgress(100);
        Bitmap vignetted = commit();
        // Full vignette must darken the corner by more than 60 in summed channels, while pixel
        // (150, 100) near the centre stays exactly as it was.
        assertTrue(brightness(vignetted.getPixel(0, 0)) < brightness(shifted.getPixel(0, 0)) - 60);
        assertEquals(shifted.getPixel(150, 100), vignetted.getPixel(150, 100));
    }

    @Test
    public void backgroundFillsAroundWithAColourOrADownloadedDreamImage() throws Exception {
        files.serve();
        open();
        click(R.id.btn_background);
        assertEquals(12, editor.currentMode);
        // Gives the background page 300 ms of looper time so its list is in place before it is
        // used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View page = editor.backgroundFragment.getView();
        RecyclerView list = page.findViewById(R.id.background_list);
        tapItem(list, 6, R.id.image);
        Bitmap coloured = commit();
        // The 2:1 image stands in the middle of a square filled with the colour (4CAF50).
        assertEquals(coloured.getWidth(), coloured.getHeight());
        assertEquals(0xFF4CAF50, coloured.getPixel(2, 2));
        assertEquals(Color.RED, coloured.getPixel(coloured.getWidth() / 4, coloured.getHeight() / 2));

        // On a new 2:1 image, the first image of the dream pack, downloaded on the tab's tap.
        open();
        click(R.id.btn_background);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View dreamPage = editor.backgroundFragment.getView();
        RecyclerView dreams = dreamPage.findViewById(R.id.background_list);
        // Tapping the dream tab starts its download; the list is ready when it holds four items.
        dreamPage.findViewById(R.id.bg_dream).performClick();
        settle(() -> dreams.getAdapter() != null && dreams.getAdapter().getItemCount() == 4);
        tapItem(dreams, 1, R.id.image);
        Bitmap dreamy = commit();
        int corner = dreamy.getPixel(2, 2);
        assertTrue(corner != 0xFF4CAF50 && Color.blue(corner) > 150);
    }

    @Test
    public void borderOfAWidthAndColourIsDrawnAroundTheImage() throws Exception {
        open();
        int width = editor.originalBitmap.getWidth();
        click(R.id.btn_border);
        assertEquals(13, editor.currentMode);
        ((SeekBar) editor.borderFragment.getView().findViewById(R.id.border_width_seekbar)).setProgress(10);
        tapItem(editor.findViewById(R.id.border_bg_list), 1, R.id.image);
        Bitmap result = commit();
        // 10 % of the shorter side on each side, in black.
        int border = Math.round(Math.min(width, width / 2) * 0.1f);
        assertEquals(width + 2 * border, result.getWidth());
        assertEquals(Color.BLACK, result.getPixel(border / 2, result.getHeight() / 2));
        assertEquals(Color.RED, result.getPixel(border + 2, result.getHeight() / 2));
    }

    @Test
    public void aDownloadFromAClosedPortShowsItsErrorAndTheTabCanBeTriedAgain() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Points the download address at that closed port, so every download fails.
        System.setProperty(OkGo.DOWNLOAD_ADDRESS, "http://127.0.0.1:" + port);
        open();
        click(R.id.btn_background);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View page = editor.backgroundFragment.getView();
        // Tapping the light tab starts a download; the test waits for a toast to appear.
        page.findViewById(R.id.bg_light).performClick();
        settle(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        // The download indicator stays visible after the failure, so the tab can be tapped again,
        // and no light_1.png is written.
        assertEquals(View.VISIBLE, page.findViewById(R.id.download_light).getVisibility());
        assertFalse(new File(app.getFilesDir(), "ByTypeThree/light_1.png").exists());
    }

    @Test
    public void savingWithTheTagPageOpenDrawsTheTagWhereItStandsOnTheImage() throws Exception {
        open();
        click(R.id.btn_tag);
        tapItem(editor.addTagFragment.getView().findViewById(R.id.stickers_list), 0, R.id.img);
        Tag tag = editor.stickerView.getCurrentTag();
        // The tag is dragged so that a point of its white bubble stands over the image's middle.
        float[] middle = {200, 100};
        // Maps the bitmap's middle pixel into view coordinates.
        editor.mainImageTouchView.getImageViewMatrix().mapPoints(middle);
        // The offset that carries the point at 25% of the tag's width and 30% of its height onto
        // that middle.
        float dx = middle[0] - (tag.getX() + tag.getWidth() * 0.25f);
        float dy = middle[1] - (tag.getY() + tag.getHeight() * 0.3f);
        // Coordinates are relative to the tag: a press at (0, 0) and a move to (dx, dy) drag it by
        // that offset.
        touch(tag, MotionEvent.ACTION_DOWN, 0, 0);
        touch(tag, MotionEvent.ACTION_MOVE, dx, dy);
        touch(tag, MotionEvent.ACTION_UP, dx, dy);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("edit_save_dialog_need_show", false).apply();
        Bitmap before = editor.originalBitmap;
        click(R.id.save_btn);
        settle(() -> editor.originalBitmap != before);
        // The bitmap's middle pixel must be near-white after the save.
        assertTrue(brightness(editor.originalBitmap.getPixel(200, 100)) > 700);
    }
}
