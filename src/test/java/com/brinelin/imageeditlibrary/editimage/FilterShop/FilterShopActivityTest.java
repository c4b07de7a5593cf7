/*
 * Robolectric tests drive FilterShopActivity through the rows of its group list, setting
 * preferences and the data directory's free space first where a case needs them. Each test opens
 * the activity, lays the list out at a fixed size so that every row has a view holder, then clicks
 * rows and checks row visibility, files under the app's files directory, the local broadcasts
 * caught, and the activity's result. A receiver registered before each test appends the action of
 * each broadcast it catches to one list, which the tests compare whole and in order. The await
 * helper both sleeps and advances the main looper, so work that ends on another thread and the
 * callbacks it posts can both finish.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinelin.imageeditlibrary.R;
import com.base.common.easylut.BitmapLutFilter;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ServedFiles;

/**
 * The filter store, started as the home screen and the collage start it: it lists the LUT groups,
 * downloads one from the download server on loopback, and hands the chosen group back.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterShopActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in the order the main looper delivers the broadcasts; it is never cleared, so a
     * second apply in the same test appends to the first.
     */
    private final List<String> broadcasts = new ArrayList<>();
    /**
     * Both are replaced on every open() call.
     */
    private FilterShopActivity activity;
    private RecyclerView list;

    @Before
    public void listen() {
        // Only these three actions are recorded; any other local broadcast is ignored.
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"show_prime_view", "filter_apply", "mix_finish_homepage_activity"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    /**
     * The tests that expect a download to succeed call files.serve() first.
     */
    @Rule
    public final ServedFiles files = new ServedFiles();

    private void open() {
        // setup() takes the activity through create, start and resume, so the list is already
        // bound to its adapter.
        ActivityController<FilterShopActivity> controller = Robolectric.buildActivity(FilterShopActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.filter_group_lists);
        // An exact 480 x 4000 size is tall enough for all eleven rows to be laid out;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private View row(int position, int id) {
        // Throws a NullPointerException if the row is not laid out, so tests call list.layout
        // again after the adapter changes, to rebind the rows.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 20 ms real sleep plus 20 ms of looper time, about six seconds of
        // real time before the final assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The test alone plays a paid user; the app itself never writes this preference. */
    private void paid() {
        // Gives the data directory 1000 blocks with 500 free and 500 available, so a group's size
        // passes the free-space check.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_remove_ad", true).apply();
    }

    @Test
    public void listsTheElevenGroupsAndAnUnpaidTapAsksForPrime() {
        open();
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Retro", ((TextView) row(0, R.id.tv_filter_group_name)).getText().toString());
        assertEquals("(0.1M)", ((TextView) row(0, R.id.tv_filter_group_size)).getText().toString());
        assertEquals(View.VISIBLE, row(0, R.id.free).getVisibility());

        // No is_remove_ad preference is set here, so the tap only asks for the paid view: one
        // broadcast and no file written.
        row(0, R.id.background).performClick();
        // LocalBroadcastManager delivers through a handler on the main looper, so nothing reaches
        // the receiver until the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("show_prime_view"), broadcasts);
        assertFalse(new File(app.getFilesDir(), "outside_r/1.png").exists());
    }

    @Test
    public void downloadsAGroupAndApplyReturnsItAsResultOne() throws Exception {
        files.serve();
        paid();
        open();
        row(3, R.id.background).performClick();
        // The download indicator shows as soon as the tap starts the download, before any file
        // arrives.
        assertEquals(View.VISIBLE, row(3, R.id.download).getVisibility());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        await(() -> new File(app.getFilesDir(), "portrait_b/3.png").exists()
                && PreferenceManager.getDefaultSharedPreferences(app).getInt("portrait_b", 0) == 1);
        assertFalse(progress.isShowing());
        // Lays the list out again so that row 3 is rebound with its downloaded state.
        list.layout(0, 0, 480, 4000);
        assertEquals(View.VISIBLE, row(3, R.id.apply).getVisibility());
        assertEquals(View.GONE, row(3, R.id.download).getVisibility());

        // The pack holds LUT images that the editor's filters read: 1.png turns red to grey.
        String[] luts = FilterShop.getLutPaths(app.getFilesDir().getPath(), "portrait_b");
        assertEquals(3, luts.length);
        BitmapLutFilter.Builder builder = new BitmapLutFilter.Builder();
        builder.lutBitmap = BitmapFactory.decodeFile(luts[0]);
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        int grey = builder.build().apply(red).getPixel(0, 0);
        // A pure red pixel would have green 0, so equal red and green channels show that the LUT
        // was applied.
        assertEquals(Color.red(grey), Color.green(grey));

        row(3, R.id.apply).performClick();
        assertTrue(activity.isFinishing());
        // Apply ends the activity with result code 1 and the group's name as the apply_filter
        // extra.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("portrait_b", shadowOf(activity).getResultIntent().getStringExtra("apply_filter"));
    }

    @Test
    public void applyGoesBackByTheFlagTheOpenerSet() {
        // A group preference of 1 makes row 10 show apply at once, with no download.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("season", 1)
                .putBoolean("editor_to_filter_store", true).apply();
        open();
        row(10, R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("filter_apply"), broadcasts);
        assertEquals("season", FilterShopActivity.selectedFilter);
        // The default passed here is true, so reading false proves that the flag was written back
        // as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("editor_to_filter_store", true));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mix_open_filter_store", true).apply();
        open();
        row(10, R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The flag cleared by the first apply is no longer set, so this apply sends only the
        // finish broadcast, which the list appends after the first.
        assertEquals(List.of("filter_apply", "mix_finish_homepage_activity"), broadcasts);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDownloadFromAClosedPortShowsTheErrorAndUnlocksTheList() throws Exception {
        int port;
        // Port 0 picks a free port; once the try block closes the socket, nothing listens there
        // and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(OkGo.DOWNLOAD_ADDRESS, "http://127.0.0.1:" + port);
        paid();
        open();
        row(0, R.id.background).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        list.layout(0, 0, 480, 4000);
        assertEquals(app.getString(com.base.common.R.string.error), ShadowToast.getTextOfLatestToast());
        // After the failure, row 0 goes back to its free state: download indicator hidden and the
        // free badge visible again.
        assertEquals(View.GONE, row(0, R.id.download).getVisibility());
        assertNotNull(row(0, R.id.free));
        assertEquals(View.VISIBLE, row(0, R.id.free).getVisibility());
        assertFalse(new File(app.getFilesDir(), "outside_r/1.png").exists());
    }

    @Test
    public void aGroupLargerThanTheFreeSpaceIsNotDownloaded() throws Exception {
        files.serve();
        paid();
        // This registration replaces the one from paid(), leaving one free block, too little for
        // the group.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
        open();
        row(0, R.id.background).performClick();
        // Only looper time passes here, with no real sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The check comes before the group's folder is made and its download starts.
        assertFalse(new File(app.getFilesDir(), "outside_r").exists());
    }
}
