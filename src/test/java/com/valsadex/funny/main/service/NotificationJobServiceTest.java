/*
 * Tests the notification job service under Robolectric. setUp fills the media store with photos of
 * several ages, some in the album folder and one in another folder. clockAt shifts the default
 * time zone so that the local hour falls inside or outside the evening window. Each test starts
 * the service, then polls the shadow notification manager and the default preferences until the
 * background run shows its result. The preference "is_send_notification" links runs: it is set
 * after a post, it blocks a second post, and a run outside the window clears it.
 */
package com.valsadex.funny.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsadex.funny.editimagesingleselector.GalleryImages;
import com.valsadex.funny.main.ui.FunnyCameraActivity;
import com.valsadex.funny.singleselector.ImageProductionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The "new photos of today" notification: counted from the album folder (DCIM/funny camera while
 * DCIM/Camera is absent), posted once in the evening window (21:00-22:59), opening the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobServiceTest {

    /**
     * Captured when the test object is built, so restoreZone can undo clockAt; TimeZone.setDefault
     * is JVM-wide, and later tests would otherwise run in the shifted zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        GalleryImages.mountStorage(true);
        long now = System.currentTimeMillis() / 1000;
        // Only the two album photos from now and a minute ago should count, which gives the
        // expected "2". The three-day-old photo, the year-old photo and the Screenshots photo must
        // all be left out; the year-old one catches a date test that compares month and day but
        // not the year.
        addPhoto("funny camera", "a.jpg", now);
        addPhoto("funny camera", "b.jpg", now - 60);
        addPhoto("funny camera", "old.jpg", now - 3 * 24 * 3600);
        addPhoto("funny camera", "last_year.jpg", java.time.ZonedDateTime.now().minusYears(1).toEpochSecond());
        addPhoto("Screenshots", "c.jpg", now);
    }

    /**
     * A photo in DCIM/folder. A device's media store names its bucket after its folder; the host's
     * names it after the path's first segment, so the bucket is set as a device sets it.
     */
    static void addPhoto(String folder, String name, long addedSeconds) throws Exception {
        // GalleryImages.add returns the file path. The query uses that path to find the row's _ID,
        // and the _ID builds the item URI for the update. moveToFirst is not checked, so a missing
        // row fails at getLong.
        String path = GalleryImages.add(folder, name, Color.RED, addedSeconds);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor row = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            row.moveToFirst();
            ContentValues bucket = new ContentValues();
            bucket.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
            resolver.update(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getLong(0)), bucket, null, null);
        }
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** A time zone in which the local time now is hour:30. */
    static void clockAt(int hour) {
        // Minutes since midnight UTC; the offset wraps hour:30 minus that into -720..719 minutes.
        // Example: 10:00 UTC is 600, hour 21 gives 1290 - 600 + 720 = 1410, which minus 720 is
        // 690, so +11:30 and a local time of 21:30.
        long minuteOfDay = System.currentTimeMillis() / 60_000 % 1440;
        long offset = Math.floorMod(hour * 60 + 30 - minuteOfDay + 720, 1440) - 720;
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60_000, "test"));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void postsTodaysPhotosOfTheAlbumInTheEveningOnce() throws Exception {
        // At 21:30 the local time is inside the window, with 30 minutes of slack on either side of
        // the hour.
        clockAt(21);
        NotificationJobService service = Robolectric.setupService(NotificationJobService.class);
        // The job parameters are null, so the run cannot depend on them.
        service.onStartJob(null);
        // The count and the post happen off the test thread, so the test polls for them.
        GalleryImages.waitFor(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals("2 New photos of today >>", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ImageProductionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("notification", open.getStringExtra("notification"));
        // The sent flag is written after the post, so the test waits for it separately.
        GalleryImages.waitFor(() -> prefs.getBoolean("is_send_notification", false));

        // The next hourly run in the same window posts nothing more.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // cancelAll empties the shadow list, so any repost would show up. With nothing to wait on,
        // the loop pumps the main looper for about half a second before checking that the list is
        // empty.
        service.onStartJob(null);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void postsNothingOutsideTheWindowAndResetsTheSentFlag() throws Exception {
        clockAt(15);
        // The flag is preset to true so that its clearing marks the end of the run; only after
        // that is the empty notification list meaningful.
        prefs.edit().putBoolean("is_send_notification", true).apply();
        Robolectric.setupService(NotificationJobService.class).onStartJob(null);
        GalleryImages.waitFor(() -> !prefs.getBoolean("is_send_notification", true));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void startMainActivityOpensTheCameraInANewTask() {
        // Creating the service is what lets the local "start_main_activity" broadcast be handled
        // and start the camera.
        Robolectric.setupService(NotificationJobService.class);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("start_main_activity"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FunnyCameraActivity.class.getName(), started.getComponent().getClassName());
        // The flags must equal NEW_TASK | CLEAR_TASK exactly; any other flag set makes this
        // assertion fail.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }
}
