/*
 * open() saves a painted picture to the media store, launches the editor through a plain caller
 * and waits for its first bitmap. The helpers turn picture pixels into screen or tool-view
 * coordinates for synthetic touches; the tests commit and then read originalBitmap. Face tests
 * first register answerFacePoints, which publishes points through BeautyActivity.setSharedResults
 * and then raises ExifHelper.faceDetectFinished, in that order. close() removes every receiver
 * added through listen and ends the activity's lifecycle.
 */
package image.beauty.com.imagebeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ShareActivity;
import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.save.SaveDialog;
import com.bramerel.adjustbody.AdjustLegActivity;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;

import image.beauty.com.imagebeauty.region.FaceData;
import image.beauty.com.imagebeauty.view.sticker.Sticker;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The beauty editor, opened with start on a 160 x 240 picture the test paints; its tools are used
 * by clicks and touches, and the results read from the pixels. The home screen's face detection is
 * played by a receiver that runs the detector stand-in as the home screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyActivityTest {
    /**
     * Untouched areas are recognised by being within a small slack of 128 in each channel.
     */
    private static final int GRAY = Color.rgb(128, 128, 128);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so close() and the body-shape test can drive pause, resume and destroy.
     */
    private ActivityController<BeautyActivity> controller;
    private BeautyActivity activity;
    /**
     * The file path read back from the media store's DATA column, passed to BeautyActivity.start.
     */
    private String path;
    /**
     * Holds every receiver added through listen so close() can unregister each one.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    /** The local broadcast manager outlives the test: what the test registered goes with it. */
    @After
    public void close() {
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
        controller.pause().stop().destroy();
    }

    /**
     * Always register through here so the receiver is removed in close().
     */
    private void listen(String action, BroadcastReceiver receiver) {
        receivers.add(receiver);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
    }

    /** A picture of one colour with the given black dots (x, y, radius). */
    private void open(int background, float... dots) throws Exception {
        open("", background, dots);
    }

    private void open(String fromWhere, int background, float... dots) throws Exception {
        // Pixel positions in the tests refer to this 160 x 240 picture, not to the screen.
        Bitmap image = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888);
        image.eraseColor(background);
        Paint black = new Paint();
        // dots must come in (x, y, radius) triples. open(GRAY, 40, 60, 3) draws one circle of
        // radius 3 at (40, 60). A Paint's default colour is opaque black.
        for (int i = 0; i < dots.length; i += 3) {
            new Canvas(image).drawCircle(dots[i], dots[i + 1], dots[i + 2], black);
        }
        // A photo of the gallery, as the gallery hands it on: the media store's file.
        assertTrue(MediaStoreUtils.savePngToGallery(app, image, "photo.png", "Camera"));
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // The first row of the image query is taken as the photo just saved.
            assertTrue(row.moveToFirst());
            path = row.getString(0);
        }
        // A bare activity acts as the caller, so start has something to launch from and its
        // intents can be read back.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BeautyActivity.start(caller, path, "out.jpg", fromWhere);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        // The launch is recorded in the plain started-activity list as well, with the same intent.
        assertEquals(started.intent, shadowOf(caller).getNextStartedActivity());
        controller = Robolectric.buildActivity(BeautyActivity.class, started.intent).setup();
        activity = controller.get();
        // The picture loads asynchronously, so the tools are only usable once backupBitmap is set.
        await(() -> activity.backupBitmap != null);
        frame();
    }

    /** Answers the face-point request as the home screen does, with the detector stand-in, or with none. */
    private void answerFacePoints(boolean face) {
        listen("beauty_function_face_detect_points", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent request) {
                ArrayList<FaceData> points = new ArrayList<>();
                if (face) {
                    // The request must carry a positive width and height, because missing extras
                    // read as 0 and createScaledBitmap cannot make a 0-size bitmap.
                    Bitmap scaled = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(request.getStringExtra("beauty_face_detect_file_path")),
                            Math.round(request.getFloatExtra("beauty_face_detect_image_width", 0)),
                            Math.round(request.getFloatExtra("beauty_face_detect_image_height", 0)), true);
                    float left = request.getFloatExtra("beauty_face_detect_image_left", 0);
                    float top = request.getFloatExtra("beauty_face_detect_image_top", 0);
                    FirebaseVision.getInstance().getVisionFaceDetector(new FirebaseVisionFaceDetectorOptions.Builder().build())
                            .detectInImage(FirebaseVisionImage.fromBitmap(scaled)).addOnSuccessListener(faces -> {
                                // Takes contour 1 of the first face and shifts each point by the
                                // left and top offsets, so the points are in the same screen space
                                // as the request's image position.
                                for (FirebaseVisionPoint point : ((List<FirebaseVisionFace>) faces).get(0).getContour(1).points) {
                                    points.add(new FaceData(point.x + left, point.y + top));
                                }
                                BeautyActivity.setSharedResults(points);
                                ExifHelper.faceDetectFinished = true;
                            });
                } else {
                    // With no face, an empty list is still published and the flag still raised, so
                    // the editor stops waiting.
                    BeautyActivity.setSharedResults(points);
                    ExifHelper.faceDetectFinished = true;
                }
            }
        });
    }

    private static void frame() {
        // Advances the main looper 50 ms so posted work and short delays finish after a click or
        // touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Up to 1000 rounds of 10 ms of both looper and real time, about 10 s. The loop stops
        // early once done holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A timeout fails here instead of letting the test go on with stale state.
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        frame();
    }

    private static void drag(View view, float... points) {
        long t = SystemClock.uptimeMillis();
        // points holds x, y pairs; last is the index of the last pair's x.
        int last = points.length - 2;
        for (int i = 0; i <= last; i += 2) {
            // The first pair is DOWN and the rest are MOVE. Event times step by the array index,
            // so three pairs go out at t, t+2 and t+4, and UP follows at t+6.
            MotionEvent event = MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // UP lands on the last pair. Passing the same point twice makes a tap.
        MotionEvent up = MotionEvent.obtain(t, t + points.length, MotionEvent.ACTION_UP, points[last], points[last + 1], 0);
        view.dispatchTouchEvent(up);
        up.recycle();
        frame();
    }

    /** Where the picture's pixel (x, y) is on the screen, in the main image view. */
    private float[] onScreen(float x, float y) {
        RectF shown = activity.mainImageTouchView.getBitmapRect();
        // Scale comes from the width of the shown bitmap. If it is drawn 320 wide, scale is 2 and
        // pixel (40, 60) maps to (left + 80, top + 120).
        float scale = shown.width() / activity.originalBitmap.getWidth();
        return new float[]{shown.left + x * scale, shown.top + y * scale};
    }

    /** Where the picture's pixel (x, y) is in a tool view, which fits the picture in its middle. */
    private float[] inView(View view, float x, float y) {
        Bitmap picture = activity.originalBitmap;
        // Fit-centre mapping. For a 480 x 480 view, scale is min(3, 2) = 2, the picture fills 320
        // x 480, and pixel (20, 120) lands at (80 + 40, 0 + 240) = (120, 240).
        float scale = Math.min(view.getWidth() / (float) picture.getWidth(), view.getHeight() / (float) picture.getHeight());
        return new float[]{(view.getWidth() - picture.getWidth() * scale) / 2 + x * scale, (view.getHeight() - picture.getHeight() * scale) / 2 + y * scale};
    }

    /** Drags a tool view from the picture's pixel (x0, y0) to (x1, y1). */
    private void dragOnPicture(View view, float x0, float y0, float x1, float y1) {
        float[] from = inView(view, x0, y0);
        float[] to = inView(view, x1, y1);
        // The added midpoint guarantees at least one MOVE between DOWN and UP.
        drag(view, from[0], from[1], (from[0] + to[0]) / 2, (from[1] + to[1]) / 2, to[0], to[1]);
    }

    private void slide(SeekBar bar, float to) {
        // Starts at the bar's centre and drags to the fraction to of its width. With to = 0.5 both
        // ends coincide, giving a tap at the middle.
        float y = bar.getHeight() / 2f;
        drag(bar, bar.getWidth() / 2f, y, bar.getWidth() * to, y);
    }

    private Bitmap shown() {
        return ((FastBitmapDrawable) activity.mainImageTouchView.getDrawable()).getBitmap();
    }

    private View pageItem(int list, int index) {
        ViewGroup group = activity.findViewById(list);
        // index counts laid-out children of the list, not adapter positions.
        return group.getChildAt(index);
    }

    private static boolean near(int color, int r, int g, int b, int slack) {
        // Compares red, green and blue only, ignoring alpha. The slack is inclusive.
        return Math.abs(Color.red(color) - r) <= slack && Math.abs(Color.green(color) - g) <= slack && Math.abs(Color.blue(color) - b) <= slack;
    }

    private static int darkCount(Bitmap bitmap, int y) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Red below 60 marks a pixel as dark, which holds for the black dots and lines on
            // gray.
            count += Color.red(bitmap.getPixel(x, y)) < 60 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void hairColourPaintsEraseUndoRedoAndLipstickTakesTheChosenShade() throws Exception {
        open(GRAY);
        click(R.id.ll_hair_color);
        // Mode 1 is hair colour; commit returns the mode to 0.
        assertEquals(1, activity.currentMode);
        View brush = activity.hairLipView;
        dragOnPicture(brush, 20, 120, 140, 120);
        // A change of more than 10 in any channel shows the stroke painted there.
        assertFalse(near(activity.hairLipView.getSaveBitmap().getPixel(80, 120), 128, 128, 128, 10));
        click(R.id.iv_eraser);
        dragOnPicture(brush, 20, 120, 140, 120);
        assertTrue(near(activity.hairLipView.getSaveBitmap().getPixel(80, 120), 128, 128, 128, 2));
        click(R.id.undo);
        assertFalse(near(activity.hairLipView.getSaveBitmap().getPixel(80, 120), 128, 128, 128, 10));
        click(R.id.redo);
        assertTrue(near(activity.hairLipView.getSaveBitmap().getPixel(80, 120), 128, 128, 128, 2));
        // Undo, redo, then undo again leaves the painted state, and that is what gets committed.
        click(R.id.undo);
        click(R.id.btn_commit);
        assertEquals(0, activity.currentMode);
        int hair = activity.originalBitmap.getPixel(80, 120);
        assertTrue(Color.red(hair) < 120 && Color.blue(hair) < Color.red(hair));
        // Row 40 was not stroked, so it keeps the exact gray.
        assertEquals(GRAY, activity.originalBitmap.getPixel(80, 40));
        assertFalse(ExifHelper.isSaved);

        click(R.id.ll_lip_color);
        assertEquals(2, activity.currentMode);
        // Chooses the second lip shade before stroking row 200.
        pageItem(R.id.rv_lip, 1).performClick();
        frame();
        dragOnPicture(brush, 60, 200, 100, 200);
        click(R.id.btn_commit);
        int lip = activity.originalBitmap.getPixel(80, 200);
        assertTrue(Color.red(lip) > 140 && Color.green(lip) < 110);
    }

    @Test
    public void teethSkinColourAndRetouchChangeThePictureWhileBrightSkinAndSmootherReportNoLibrary() throws Exception {
        // The dot at (40, 60) is left for the retouch step further down.
        open(GRAY, 40, 60, 3);
        click(R.id.ll_teeth_white);
        assertEquals(3, activity.currentMode);
        dragOnPicture(activity.hairLipView, 60, 180, 100, 180);
        // After an edit the compare button becomes visible.
        assertEquals(View.VISIBLE, activity.compareButton.getVisibility());
        click(R.id.btn_commit);
        assertTrue(Color.red(activity.originalBitmap.getPixel(80, 180)) > 150);

        click(R.id.ll_skin_color);
        // Sliding to the right edge sets the skin colour to full strength.
        slide(activity.skinColorFragment.seekBar, 1);
        // Held, the compare button shows the original photo; let go, the edit.
        int original = activity.originalBitmap.getPixel(120, 120);
        com.base.common.UiSteps.touch(activity.compareButton, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(original, shown().getPixel(120, 120));
        com.base.common.UiSteps.touch(activity.compareButton, MotionEvent.ACTION_UP, 5, 5);
        assertNotEquals(original, shown().getPixel(120, 120));
        click(R.id.btn_commit);
        int skin = activity.originalBitmap.getPixel(120, 120);
        assertTrue(Color.red(skin) > 140 && Color.blue(skin) < 110);

        // The dot is still dark before retouch, so the later check shows retouch lightened it.
        assertTrue(Color.red(activity.originalBitmap.getPixel(40, 60)) < 60);
        click(R.id.ll_retouch);
        float[] spot = onScreen(40, 60);
        // A tap on the dot's screen position: DOWN, MOVE and UP at one spot.
        drag(activity.mainImageTouchView, spot[0], spot[1], spot[0], spot[1]);
        click(R.id.btn_commit);
        assertTrue(Color.red(activity.originalBitmap.getPixel(40, 60)) > 120);

        click(R.id.ll_bright_skin);
        assertEquals(app.getString(R.string.unsupport), ShadowToast.getTextOfLatestToast());
        click(R.id.ll_smoother);
        // Smoother opens no tool, so the mode stays 0.
        assertEquals(0, activity.currentMode);
    }

    @Test
    public void bigEyesWarpRoundTheFacePoints() throws Exception {
        // Dots at the template's eye centres (0.38, 0.42 and 0.62, 0.42).
        open(GRAY, 61, 101, 8, 99, 101, 8);
        answerFacePoints(true);
        int eyeBefore = darkCount(activity.originalBitmap, 101);
        // Slim face finds the face first; big eyes then has it at once.
        click(R.id.ll_slim_face);
        await(() -> activity.compareButton.getVisibility() == View.VISIBLE);
        click(R.id.btn_exit);
        click(R.id.ll_big_eyes);
        await(() -> activity.bigEyesView.history.size() == 2);
        click(R.id.btn_commit);
        // Enlarged eyes widen the dark run along row 101 by more than 4 pixels.
        assertTrue(darkCount(activity.originalBitmap, 101) > eyeBefore + 4);
        // A point well below the eyes stays within 4 of gray.
        assertTrue(near(activity.originalBitmap.getPixel(80, 200), 128, 128, 128, 4));
    }

    @Test
    public void slimFaceDrawsBothCheeksInAndLeavesTheMiddleAndTheEdges() throws Exception {
        // Lines on the template oval's sides (x 32 and 128) and down its middle.
        open(GRAY);
        answerFacePoints(true);
        // A mutable copy is needed to draw on. The rectangles cover x 30–34, 78–82 and 126–130.
        Bitmap lines = activity.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (int x : new int[]{30, 78, 126}) {
            new Canvas(lines).drawRect(x, 0, x + 4, 240, new Paint());
        }
        // Replaces the working picture with the lined one before any tool opens.
        activity.onBitmapLoaded(lines);
        frame();
        // Big eyes finds the face first; slim face then has it at once.
        click(R.id.ll_big_eyes);
        await(() -> activity.bigEyesView.history.size() == 2);
        click(R.id.btn_exit);
        click(R.id.ll_slim_face);
        await(() -> activity.compareButton.getVisibility() == View.VISIBLE);
        click(R.id.btn_commit);
        Bitmap slim = activity.originalBitmap;
        for (int y = 0; y < 240; y += 10) {
            // On every tenth row the middle line stays dark at x 80 with gray at 74 and 86, and
            // both outer columns stay gray.
            assertTrue(Color.red(slim.getPixel(80, y)) < 60 && near(slim.getPixel(74, y), 128, 128, 128, 4) && near(slim.getPixel(86, y), 128, 128, 128, 4));
            assertTrue(near(slim.getPixel(0, y), 128, 128, 128, 4) && near(slim.getPixel(159, y), 128, 128, 128, 4));
        }
        assertTrue(near(slim.getPixel(32, 150), 128, 128, 128, 4) && Color.red(slim.getPixel(38, 150)) < 60);
        assertTrue(near(slim.getPixel(127, 150), 128, 128, 128, 4) && Color.red(slim.getPixel(121, 150)) < 60);
    }

    @Test
    public void withNoFaceBigEyesWaitsForATap() throws Exception {
        open(GRAY, 80, 120, 8);
        answerFacePoints(false);
        int before = darkCount(activity.originalBitmap, 120);
        click(R.id.ll_big_eyes);
        // Waits until detection has ended without finding a face.
        await(() -> !activity.detecting && !activity.faceFound);
        // An empty history means nothing was applied automatically.
        assertEquals(0, activity.bigEyesView.history.size());
        dragOnPicture(activity.bigEyesView, 80, 120, 80, 120);
        click(R.id.btn_commit);
        // The tap at the dot's centre widens the dark run by more than 2 pixels.
        assertTrue(darkCount(activity.originalBitmap, 120) > before + 2);
    }

    @Test
    public void filterLaysTheLutOverThePictureAtTheSliderStrength() throws Exception {
        open(Color.rgb(200, 100, 50));
        click(R.id.ll_beauty_filter);
        View mono = null;
        ViewGroup list = activity.findViewById(R.id.beauty_color_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Looks for the item labelled mono; if it is missing, mono stays null and the click
            // throws.
            if ("mono".equals(((TextView) list.getChildAt(i)).getText().toString())) {
                mono = list.getChildAt(i);
            }
        }
        mono.performClick();
        frame();
        assertEquals(View.VISIBLE, activity.toolbarContainer.getVisibility());
        slide(activity.opacitySeekBar, 0.5f);
        click(R.id.btn_commit);
        int pixel = activity.originalBitmap.getPixel(80, 120);
        // At half strength, if mono made the colour a gray of 124, red would be (200 + 124) / 2 =
        // 162 and blue (50 + 124) / 2 = 87, both inside the ranges.
        assertTrue(Color.red(pixel) > 140 && Color.red(pixel) < 190 && Color.blue(pixel) > 70 && Color.blue(pixel) < 110);
    }

    @Test
    public void decorPlacesBodyAndFaceStickersAndAPaidItemStaysBehindThePrimeGate() throws Exception {
        open(GRAY);
        answerFacePoints(true);
        click(R.id.ll_abs);
        // Mode 12 is the decor tool.
        assertEquals(12, activity.currentMode);
        RecyclerView items = activity.findViewById(R.id.rv_beauty_decor);
        items.getChildAt(0).performClick();
        frame();
        assertEquals(1, activity.stickerView3.getStickerCount());
        click(R.id.btn_commit);
        // The placed sticker's pixels appear at (40, 75) within 12 per channel of the expected
        // colour, while the corner stays gray.
        assertTrue(near(activity.originalBitmap.getPixel(40, 75), 0xA1, 0x88, 0x7F, 12));
        assertEquals(GRAY, activity.originalBitmap.getPixel(5, 5));

        click(R.id.ll_eye_lash);
        // Face decor waits until the decor fragment has face data before items are tapped.
        await(() -> activity.decorFragment.hasFaceData);
        items = activity.findViewById(R.id.rv_beauty_decor);
        items.getChildAt(0).performClick();
        frame();
        List<Sticker> stickers = activity.stickerView3.getStickers();
        assertEquals(2, stickers.size());
        float[] left = onScreen(61, 101);
        // The first sticker lands within 10 screen pixels of the left eye's screen point; the
        // second lies more than 20 pixels to its right.
        assertTrue(Math.abs(stickers.get(0).center()[0] - left[0]) < 10 && Math.abs(stickers.get(0).center()[1] - left[1]) < 10);
        assertTrue(stickers.get(1).center()[0] > stickers.get(0).center()[0] + 20);

        // A one-element array lets the anonymous receiver set the flag.
        boolean[] prime = new boolean[1];
        listen("show_prime_view", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                prime[0] = true;
            }
        });
        // The paid item goes in for the selected sticker, where it was.
        float[] selected = activity.stickerView3.getCurrentSticker().center();
        items.getChildAt(1).performClick();
        frame();
        assertEquals(2, activity.stickerView3.getStickerCount());
        assertEquals(1, activity.stickerView3.getCurrentSticker().itemIndex);
        // The replacement keeps the selected sticker's x within 1 pixel.
        assertEquals(selected[0], activity.stickerView3.getCurrentSticker().center()[0], 1);
        click(R.id.btn_commit);
        // Committing a paid item sends show_prime_view and keeps the decor mode open, so exit is
        // needed to get back to mode 0.
        assertTrue(prime[0]);
        assertEquals(12, activity.currentMode);
        click(R.id.btn_exit);
        assertEquals(0, activity.currentMode);
        // The default true means a missing key also fails the check.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_prime_beauty_item", true));
    }

    /** Where the second sticker of a face decor's first item lands on the screen, across. */
    private float secondStickerX(int decor) throws Exception {
        click(decor);
        await(() -> activity.decorFragment.hasFaceData);
        ((RecyclerView) activity.findViewById(R.id.rv_beauty_decor)).getChildAt(0).performClick();
        frame();
        float x = activity.stickerView3.getStickers().get(1).center()[0];
        click(R.id.btn_exit);
        return x;
    }

    @Test
    public void eyebrowAndContactsDecorLandOnTheSecondBrowAndEye() throws Exception {
        open(GRAY);
        answerFacePoints(true);
        // The template's second brow runs over x 0.55-0.70 of the picture; its second eye is round 0.62.
        assertEquals(onScreen(100, 0)[0], secondStickerX(R.id.ll_eye_brow), 3);
        assertEquals(onScreen(99.2f, 0)[0], secondStickerX(R.id.ll_contacts), 2);
    }

    @Test
    public void bodyShapeResultComesBackAndSaveGoesToDcimAndShare() throws Exception {
        open(GRAY);
        click(R.id.goto_bodyshape);
        Intent body = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdjustLegActivity.class.getName(), body.getComponent().getClassName());
        // The picture reaches the body-shape screen either as a file or through the intent's
        // extras.
        assertTrue(new File(app.getFilesDir(), "beauty.jpg").exists() || body.getExtras() != null);

        Bitmap shaped = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888);
        shaped.eraseColor(Color.BLUE);
        File file = new File(app.getFilesDir(), "shaped.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shaped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("body_shape_result_file_path", file.getPath()).apply();
        // The result path is stored in preferences, and a pause and resume makes the editor load
        // it.
        controller.pause().resume();
        assertEquals(Color.BLUE, activity.originalBitmap.getPixel(80, 120));

        click(R.id.save_btn);
        ((SaveDialog) ShadowDialog.getLatestDialog()).saveButton.performClick();
        // The share screen is started from the application, so it is read from the application's
        // shadow.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String output = share.getStringExtra("extra_output");
        assertTrue(output, output.contains("DCIM"));
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + "=?",
                new String[]{new File(output).getName()}, null)) {
            assertTrue(row.moveToFirst());
            try (InputStream in = app.getContentResolver().openInputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0)))) {
                // Reads the saved image back through the media store. The slack of 8 allows for
                // JPEG loss in the blue.
                assertTrue(near(BitmapFactory.decodeStream(in).getPixel(80, 120), 0, 0, 255, 8));
            }
        }
        assertTrue(ExifHelper.isSaved);
    }

    @Test
    public void holdingCompareShowsTheOriginalAndBackAfterAnEditAsksThenReturnsTheOutput() throws Exception {
        open("single_image_to_beauty", GRAY);
        click(R.id.ll_skin_color);
        slide(activity.skinColorFragment.seekBar, 1);
        click(R.id.btn_commit);
        View compare = activity.findViewById(R.id.compare_view);
        long t = SystemClock.uptimeMillis();
        // Holding the compare view shows the unedited gray, and releasing it shows the skin edit
        // again.
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(GRAY, shown().getPixel(80, 120));
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNotEquals(GRAY, shown().getPixel(80, 120));

        // After an edit, back opens a dialog instead of finishing; its exit button finishes with
        // RESULT_OK.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // extra_output returns the output name given to start.
        assertEquals("out.jpg", shadowOf(activity).getResultIntent().getStringExtra("extra_output"));
    }

    @Test
    public void handingBackTheWorkingPictureKeepsIt() throws Exception {
        // As a decor commit does when it has no sticker picture.
        open(GRAY);
        Bitmap working = activity.originalBitmap;
        // Passing in the bitmap that is already the working picture must not recycle it.
        activity.onBitmapLoaded(working);
        assertFalse(working.isRecycled());
        assertEquals(GRAY, shown().getPixel(5, 5));
    }

    @Test
    public void undoStopsAfterTenSteps() throws Exception {
        open(GRAY);
        click(R.id.ll_hair_color);
        // Twelve strokes, at rows 10, 30, …, 230.
        for (int y = 10; y <= 230; y += 20) {
            dragOnPicture(activity.hairLipView, 20, y, 140, y);
        }
        for (int i = 0; i < 10; i++) {
            // Undo stays enabled for each of ten steps and is disabled after the tenth.
            assertTrue(activity.leftIcon.isEnabled());
            click(R.id.undo);
        }
        assertFalse(activity.leftIcon.isEnabled());
        // Twelve strokes minus ten undone leaves two paths, the strokes at rows 10 and 30.
        assertEquals(2, activity.hairLipView.paths.size());
        // The last stroke, at row 230, was undone and is gray again; the row-30 stroke remains
        // painted.
        assertTrue(near(activity.hairLipView.getSaveBitmap().getPixel(80, 230), 128, 128, 128, 2));
        assertFalse(near(activity.hairLipView.getSaveBitmap().getPixel(80, 30), 128, 128, 128, 10));
    }
}
