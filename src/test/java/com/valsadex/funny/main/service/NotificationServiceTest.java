/*
 * Runs the polling NotificationService with one photo from today and one from a year ago in the
 * album, and the clock at 22:30. It checks that the notification uses the singular text, that
 * another check is queued on the main looper, and that the "start_main_activity" broadcast opens
 * the camera in a fresh task. It borrows addPhoto and clockAt from NotificationJobServiceTest, so
 * buckets and time zone are set the same way.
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
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsadex.funny.editimagesingleselector.GalleryImages;
import com.valsadex.funny.main.ui.FunnyCameraActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** The polling service (below API 21): the same notification from its own evening check. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * Restored after the test, because clockAt changes the JVM's default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void postsTodaysPhotoInTheEveningAndOpensTheCameraOnRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GalleryImages.mountStorage(true);
        // This photo, taken now, is the only one that counts; the year-old one must be excluded,
        // which leaves a count of 1.
        NotificationJobServiceTest.addPhoto("funny camera", "a.jpg", System.currentTimeMillis() / 1000);
        NotificationJobServiceTest.addPhoto("funny camera", "last_year.jpg", java.time.ZonedDateTime.now().minusYears(1).toEpochSecond());
        // 22:30 is in the second hour of the evening window.
        NotificationJobServiceTest.clockAt(22);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is created, then started with flags 0 and start id 1.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        GalleryImages.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // With a count of 1 the text uses "photo", not "photos".
        assertEquals("1 New photo of today >>", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The evening check schedules the next one.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);

        // The service from the earlier start is still registered, so this broadcast reaches it on
        // the next idle.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("start_main_activity"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FunnyCameraActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }
}
