/*
 * Robolectric tests of the share screen opened for a freshly saved image. Setup saves a red 40 x
 * 30 PNG through MediaStoreUtils, reads its file path back from the media store and starts
 * ShareActivity with that path. The tests check three things: the preview loads and the share
 * button sends the file through a chooser, the thumbnail opens PicViewActivity on the same file,
 * and the home button sends the "receiver_finish" local broadcast and finishes.
 */
package com.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.check.MediaStoreUtils;
import com.base.common.imageanim.PicViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String path;
    private ShareActivity activity;

    /**
     * Saves a red PNG to the gallery as the editors do from API 29 on, and opens the share screen
     * for it as they do after saving.
     */
    @Before
    public void openShareScreenForSavedImage() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        assertTrue(MediaStoreUtils.savePngToGallery(app, bitmap, "saved.png", "Camera"));
        // The query has no selection; the first row is taken as the image that was just saved.
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            path = row.getString(0);
        }
        Intent intent = new Intent(app, ShareActivity.class)
                .putExtra("extra_output", path)
                .putExtra("enter_from_camera", false);
        activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheImageAndSharesItsFile() throws Exception {
        ImageView preview = activity.findViewById(R.id.profile_image);
        // The preview loads asynchronously, so this polls up to 300 times at 10 ms, idling the
        // main looper each time so posted results are delivered.
        for (int i = 0; i < 300 && preview.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The centre pixel is checked, so the result does not depend on how the preview scaled the
        // bitmap.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        activity.findViewById(R.id.more_share).performClick();

        // The share button starts a chooser that wraps an ACTION_SEND intent; its EXTRA_STREAM URI
        // has to be readable through the content resolver.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            // (20, 15) is the centre of the 40 x 30 source.
            assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(20, 15));
        }
    }

    @Test
    public void thumbnailOpensTheImageFullScreen() {
        ImageView preview = activity.findViewById(R.id.profile_image);
        preview.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("image_file"));
        // The viewer is handed the preview's scale type as a serializable extra.
        assertEquals(preview.getScaleType(), intent.getSerializableExtra("scaleType"));
        PicViewActivity viewer = Robolectric.buildActivity(PicViewActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.pic_view_image)).getDrawable()).getBitmap();
        // A width of 40 shows that the viewer decoded the file at its full size.
        assertEquals(40, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(20, 15));
    }

    @Test
    public void homeClosesTheEditorsThroughItsBroadcast() {
        final List<String> received = new ArrayList<>();
        // The receiver is registered before the click so that it sees the broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("receiver_finish"));

        activity.findViewById(R.id.back_to_home).performClick();
        // LocalBroadcastManager delivers through the main looper, so idling is needed before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertTrue(activity.isFinishing());
    }
}
