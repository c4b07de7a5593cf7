/*
 * Robolectric tests for the video screen. open() registers two frames for a gallery clip with the
 * metadata retriever shadow, starts the activity with the clip's path and waits until the duration
 * label fills in. The tests then press buttons or call the seek bar listener, and read the player
 * state, dialogs, the media store and the local broadcasts the app sends. shootAPausedFrame
 * registers its receiver before tapping shoot, so the tests see the shot path. silentClip builds
 * an MP4 in memory from box, u32, u16, ascii and concat.
 */
package com.valsadex.funny.singleselector;

import static com.valsadex.funny.singleselector.ImageProductionActivityTest.insertMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.check.MediaStoreUtils;
import com.google.android.exoplayer2.Player;
import com.valsadex.funny.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each step sleeps 10 ms of real time and then advances the main looper by 10 ms, so the
     * player's own threads and the posted main-thread work both move forward. The step count
     * rounds up: 450 gives 45 steps and 15 gives 2.
     */
    private static void idle(long millis) throws Exception {
        for (long waited = 0; waited < millis; waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Opens a five-minute clip from the gallery; the host's frame reader gets its frames here. */
    private VideoActivity open() throws Exception {
        String clip = insertMedia(app, "clip.mp4", "Movies", true);
        Uri uri = MediaStoreUtils.findVideoUri(app, clip);
        Bitmap first = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        first.eraseColor(Color.RED);
        Bitmap later = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        later.eraseColor(Color.GREEN);
        // Frame times are in microseconds. The later frame at 500,000 µs is 0.5 s, the point
        // shootAPausedFrame seeks to, which is why the shot is checked for green.
        ShadowMediaMetadataRetriever.addFrame(app, uri, 1, first);
        ShadowMediaMetadataRetriever.addFrame(app, uri, 500_000, later);
        // setup() drives the activity through create, start and resume before the player is read.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                new Intent(app, VideoActivity.class).putExtra("saved_media_file", clip)).setup().get();
        TextView duration = activity.findViewById(R.id.video_duration_text);
        // Polls for up to 200 rounds of about 10 ms and stops once the label is non-empty. If the
        // label stays empty it returns anyway and the test's own assertions fail.
        for (int i = 0; i < 200 && duration.getText().length() == 0; i++) {
            idle(10);
        }
        return activity;
    }

    @Test
    public void playsPausesLoopsChangesSpeedAndSeeks() throws Exception {
        VideoActivity activity = open();
        assertFalse(activity.isFinishing());
        assertEquals("05:00", ((TextView) activity.findViewById(R.id.video_duration_text)).getText().toString());
        assertTrue(activity.player.getPlayWhenReady());

        ImageView play = activity.findViewById(R.id.btn_play);
        play.performClick();
        // The first tap pauses because open() leaves the player set to play; the button then shows
        // the pause drawable.
        assertFalse(activity.player.getPlayWhenReady());
        assertEquals(R.drawable.video_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(activity.player.getPlayWhenReady());

        activity.findViewById(R.id.btn_loop).performClick();
        assertTrue(activity.looping);

        TextView speed2 = activity.findViewById(R.id.speed_2);
        speed2.performClick();
        assertEquals(Color.parseColor("#F7B935"), speed2.getCurrentTextColor());
        // The speed change is only checked after 450 ms of idling, so it must reach the player
        // within that time.
        idle(450);
        assertEquals(2.0f, activity.player.getPlaybackParameters().speed, 0f);

        SeekBar seekBar = activity.findViewById(R.id.video_sb);
        // The bar's range is in milliseconds (300,000 for five minutes), so progress 500 means 0.5
        // s.
        assertEquals(300_000, seekBar.getMax());
        // Calls the listener directly with fromUser true instead of dispatching touches on the
        // bar.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        // The 50 ms tolerance covers playback that keeps running after the seek.
        assertEquals(500, activity.player.getCurrentPosition(), 50);

        // With looping on, the end starts the clip again.
        activity.onPlayerStateChanged(true, Player.STATE_ENDED);
        // With looping on, the end state does not set ended, and the position goes back to 0.
        assertFalse(activity.ended);
        assertEquals(0, activity.player.getCurrentPosition(), 50);

        activity.findViewById(R.id.btn_info).performClick();
        View details = ShadowDialog.getLatestDialog().findViewById(R.id.duration);
        assertEquals(app.getString(R.string.video_duration) + ": 00:03", ((TextView) details).getText().toString());
    }

    @Test
    public void theShootButtonSavesTheFrameToDcimAndOffersSaveOrShare() throws Exception {
        VideoActivity activity = open();
        ArrayList<String> shot = shootAPausedFrame(activity);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.shoot_image).getRootView();
        Bitmap frame = ((android.graphics.drawable.BitmapDrawable) ((ImageView) dialog.findViewById(R.id.shoot_image)).getDrawable()).getBitmap();
        // The shown frame is the green one registered at 0.5 s, not the red one at the start.
        assertEquals(Color.GREEN, frame.getPixel(10, 10));
        // Gives the save of the JPEG time to finish before the media store is queried.
        idle(250);
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH},
                MediaStore.MediaColumns.MIME_TYPE + "=?", new String[]{"image/jpeg"}, null)) {
            // At least one JPEG row must exist; its name and relative path are checked on the
            // first row.
            assertTrue(rows.moveToFirst());
            assertTrue(rows.getString(0).startsWith("IMG_"));
            assertTrue(rows.getString(1).startsWith("DCIM/"));
        }

        dialog.findViewById(R.id.shoot_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // LocalBroadcastManager delivers through the main looper, so it is drained before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one shot path has been broadcast, and it is not null.
        assertEquals(1, shot.size());
        assertNotNull(shot.get(0));
    }

    @Test
    public void saveTappedAtOnceSendsTheNewShotsPath() throws Exception {
        VideoActivity activity = open();
        ArrayList<String> shot = shootAPausedFrame(activity);
        // Save is tapped with no idling after the shoot, so the path must be sent even when the
        // tap comes straight away.
        ShadowDialog.getLatestDialog().findViewById(R.id.shoot_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shot.size());
        assertNotNull(shot.get(0));
    }

    /** Plays, stops at 0.5 s and taps the shoot button; the list gets each shot path that the app sends. */
    private ArrayList<String> shootAPausedFrame(VideoActivity activity) {
        ArrayList<String> shot = new ArrayList<>();
        // The receiver is registered before shoot is tapped, so a broadcast sent during the shoot
        // is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shot.add(intent.getStringExtra("video_shoot_image_path"));
            }
        }, new IntentFilter("refresh_video_shoot_image"));
        activity.findViewById(R.id.btn_play).performClick();
        SeekBar seekBar = activity.findViewById(R.id.video_sb);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        activity.player.setPlayWhenReady(false);

        activity.findViewById(R.id.btn_shoot).performClick();
        return shot;
    }

    /**
     * A five-minute MP4 clip whose one track is silent 16-bit PCM at 4 kHz ('sowt'), which the
     * player reads and plays without a codec; the host plays it faster than real time, so it is long.
     */
    static byte[] silentClip() {
        // A sample rate of 4000 per second over 300 s gives 1,200,000 one-channel samples.
        int rate = 4000;
        int samples = rate * 300;
        // Major brand isom, minor version 512, compatible brands isom and mp41.
        byte[] ftyp = box("ftyp", ascii("isom"), u32(512), ascii("isom"), ascii("mp41"));
        // Identity matrix: 1.0 in 16.16 fixed point on the diagonal and 1.0 in 2.30 for the last
        // entry.
        byte[] matrix = concat(u32(0x10000), u32(0), u32(0), u32(0), u32(0x10000), u32(0), u32(0), u32(0), u32(0x40000000));
        // Timescale 1000 with duration 300,000 is 300 s. Rate is 1.0 (0x10000), volume is 1.0
        // (0x100), and the next track id is 2.
        byte[] mvhd = box("mvhd", u32(0), u32(0), u32(0), u32(1000), u32(300_000), u32(0x10000), u16(0x100), new byte[10],
                matrix, new byte[24], u32(2));
        // Flags 3 mark the track as enabled and in the movie. Track id is 1, duration is in the
        // movie's 1000 timescale, and width and height are 0 for audio.
        byte[] tkhd = box("tkhd", u32(3), u32(0), u32(0), u32(1), u32(0), u32(300_000), new byte[8], u16(0), u16(0),
                u16(0x100), u16(0), matrix, u32(0), u32(0));
        // The media timescale equals the sample rate, so 1,200,000 units at 4000 per second is 300
        // s.
        byte[] mdhd = box("mdhd", u32(0), u32(0), u32(0), u32(rate), u32(samples), u16(0x55c4), u16(0));
        byte[] hdlr = box("hdlr", u32(0), u32(0), ascii("soun"), new byte[12], new byte[1]);
        // Sample entry with data reference index 1, one channel and 16-bit samples. The rate is in
        // 16.16 fixed point: 4000 << 16 is 262,144,000, which fits in an int.
        byte[] sowt = box("sowt", new byte[6], u16(1), u16(0), u16(0), u32(0), u16(1), u16(16), u16(0), u16(0), u32(rate << 16));
        byte[] stsd = box("stsd", u32(0), u32(1), sowt);
        // A single run in which every sample lasts one tick of the 4000 Hz timescale.
        byte[] stts = box("stts", u32(0), u32(1), u32(samples), u32(1));
        // Every sample sits in one chunk, so one chunk offset is enough.
        byte[] stsc = box("stsc", u32(0), u32(1), u32(1), u32(samples), u32(1));
        // Uniform sample size of 2 bytes (one 16-bit channel) for each of the samples.
        byte[] stsz = box("stsz", u32(0), u32(2), u32(samples));
        // The moov size is summed by hand because stco's offset needs it before stco exists.
        // Inside the sum, 16 is smhd, 28 is dref with its 12-byte url box, and 20 is stco itself.
        int moovSize = 8 + mvhd.length + 8 + tkhd.length + 8 + mdhd.length + hdlr.length + 8 + 16 + 8 + 28
                + 8 + stsd.length + stts.length + stsc.length + stsz.length + 20;
        // The offset skips ftyp, moov and the 8-byte mdat header, so it points at the first
        // sample.
        byte[] stco = box("stco", u32(0), u32(1), u32(ftyp.length + moovSize + 8));
        byte[] minf = box("minf", box("smhd", u32(0), u32(0)),
                box("dinf", box("dref", u32(0), u32(1), box("url ", u32(1)))),
                box("stbl", stsd, stts, stsc, stsz, stco));
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
        // Fails fast if an edited box makes the hand sum differ from the real moov, which would
        // leave the chunk offset wrong.
        if (moov.length != moovSize) {
            throw new IllegalStateException("moov is " + moov.length);
        }
        // 1,200,000 samples of 2 zero bytes each, 2,400,000 bytes of silence.
        return concat(ftyp, moov, box("mdat", new byte[samples * 2]));
    }

    /**
     * The size field counts the 8-byte header (size and type) as well as the body, so box("url ",
     * u32(1)) is 12 bytes long.
     */
    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        return concat(u32(body.length + 8), ascii(type), body);
    }

    private static byte[] u32(int value) {
        // ByteBuffer writes big-endian by default, the byte order MP4 box fields use.
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    private static byte[] u16(int value) {
        // The cast keeps the low 16 bits of the value.
        return ByteBuffer.allocate(2).putShort((short) value).array();
    }

    /**
     * Box types must be four characters, hence the trailing space in "url ".
     */
    private static byte[] ascii(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            // ByteArrayOutputStream's array write throws no checked exception, so no handling is
            // needed.
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
