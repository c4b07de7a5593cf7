/*
 * Runs the photo cut-out editor. onCreate binds the toolbar, guide overlay and gesture view, and
 * copies widget references into DrawView's public fields so DrawView can update undo, redo and
 * auto-exclude controls itself. It then starts BitmapLoadTask to decode the image path from the
 * intent. The decoded bitmap is handed to DrawView, which receives single-finger touches. Mode
 * buttons switch DrawView's action and the gesture settings, undo and redo move bitmaps between
 * DrawView's undoList and redoList, and saving sends DrawView's drawing cache, optionally with a
 * tinted border, to SaveTask. Default shared preferences record whether the guide and zoom tip
 * have been shown, and a local "receiver_finish" broadcast closes the screen.
 */
package com.jalrevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.interfaces.GestureView;

import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.check.ScreenUtils;
import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Every mode handler below changes the same five button and text pairs, so a new mode must update
 * all five in each handler. The initial state set at the end of onCreate must also match.
 */
public class CutOutActivity extends AppCompatActivity {
    public FrameLayout topBar;
    private ImageView backBtn, saveBtn;
    private LinearLayout undoLayout, redoLayout;
    private ImageView undoBtn, redoBtn;
    private TextView undoText, redoText;
    LinearLayout autoExcludeLayout;
    ImageView autoExcludeBtn;
    TextView autoExcludeText;
    LinearLayout paintSizeLayout;
    private LinearLayout moveLayout, autoLayout, manualLayout, repairLayout, zoomLayout;
    ImageView moveBtn, autoBtn, manualBtn, repairBtn, zoomBtn;
    TextView moveText, autoText, manualText, repairText, zoomText;

    SeekBar paintSizeBar;
    TextView paintText;

    DrawView drawView;

    GestureView gestureView;

    RotateLoading loadingView;

    /**
     * Holds the one image load started in onCreate, so onDestroy can cancel it if it is still
     * running.
     */
    private BitmapLoadTask bitmapTask;

    /**
     * True only when the guide is hidden at launch. onPreExecute reads it to decide whether to
     * show the spinner.
     */
    private boolean showLoading;

    private ImageView guideBtn;
    FrameLayout guideLayout;
    TextView guideStep;
    ImageView guideImg;
    TextView guideContinue;
    TextView guideText;
    /**
     * 1-based guide step. Steps 1 to 4 are shown. The press that reaches 5 hides the overlay and
     * resets this to 1, so it is 1 whenever the overlay is hidden.
     */
    int guideStage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_cutout);

        topBar = (FrameLayout) findViewById(R.id.top_bar);
        IntentFilter filter = new IntentFilter();
        filter.addAction("receiver_finish");
        // Registered before anything else can fail and removed in onDestroy, so the finish
        // broadcast works for the whole life of the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        ScreenUtils.init(this);

        loadingView = (RotateLoading) findViewById(R.id.loading_image);

        guideLayout = (FrameLayout) findViewById(R.id.cutout_guide_layout);
        guideLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // keeps touches from reaching the editor while the guide is shown
                return true;
            }
        });
        guideStep = (TextView) findViewById(R.id.cutout_guide_step);
        guideImg = (ImageView) findViewById(R.id.cutout_guide_img);
        guideContinue = (TextView) findViewById(R.id.cutout_guide_continue);
        guideText = (TextView) findViewById(R.id.cutout_guide_text);
        // The step 1 texts come from the layout and are captured before the continue handler
        // overwrites them, so finishing the guide can restore them for the next time it opens.
        final CharSequence firstGuideStep = guideStep.getText();
        final CharSequence firstGuideText = guideText.getText();
        final CharSequence firstGuideContinue = guideContinue.getText();

        // The flag defaults to true, so the guide opens by itself only on the first launch. It is
        // set to false right away with apply(), even if the user leaves before finishing the
        // guide.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_enter_cutout", true)) {
            // With the guide covering the editor, the load task started at the end of onCreate
            // skips the spinner.
            showLoading = false;
            Glide.with(this).asGif().load(Integer.valueOf(R.drawable.cutout_guide_1)).diskCacheStrategy(DiskCacheStrategy.DATA).into(guideImg);
            guideLayout.setVisibility(View.VISIBLE);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("first_enter_cutout", false).apply();
        } else {
            showLoading = true;
            guideLayout.setVisibility(View.GONE);
        }

        guideBtn = (ImageView) findViewById(R.id.guide_btn);
        guideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // guideStage is always 1 here, because the overlay only hides at the reset step,
                // so reopening always starts at the first GIF.
                guideLayout.setVisibility(View.VISIBLE);
                showLoading = false;
                Glide.with(CutOutActivity.this).asGif().load(Integer.valueOf(R.drawable.cutout_guide_1)).diskCacheStrategy(DiskCacheStrategy.DATA).into(guideImg);
            }
        });

        guideContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: 1 to 2 and 2 to 3 show the next GIF with "Continue". 3 to 4 shows the
                // last GIF with "Next". The press after that reaches 5, which restores the step 1
                // texts and hides the overlay.
                guideStage += 1;
                guideStep.setText("Guide " + String.valueOf(guideStage));
                if (guideStage == 2) {
                    guideText.setText("2. Click to erase");
                    guideContinue.setText("Continue");
                    Glide.with(CutOutActivity.this).asGif().load(Integer.valueOf(R.drawable.cutout_guide_2)).diskCacheStrategy(DiskCacheStrategy.DATA).into(guideImg);
                }else if(guideStage == 3) {
                    guideText.setText("3. Erase the details");
                    guideContinue.setText("Continue");
                    Glide.with(CutOutActivity.this).asGif().load(Integer.valueOf(R.drawable.cutout_guide_3)).diskCacheStrategy(DiskCacheStrategy.DATA).into(guideImg);
                }else if (guideStage == 4) {
                    guideText.setText("4. Repair the details");
                    Glide.with(CutOutActivity.this).asGif().load(Integer.valueOf(R.drawable.cutout_guide_4)).diskCacheStrategy(DiskCacheStrategy.DATA).into(guideImg);
                    guideContinue.setText("Next");
                }else if (guideStage == 5) {
                    guideStage = 1;
                    guideStep.setText(firstGuideStep);
                    guideText.setText(firstGuideText);
                    guideContinue.setText(firstGuideContinue);
                    guideLayout.setVisibility(View.GONE);
                    // ScreenUtils.refresh() runs here only the first time the guide is finished.
                    // After that the flag is false, and the check before the editor setup calls
                    // refresh() at each launch instead.
                    if (PreferenceManager.getDefaultSharedPreferences(CutOutActivity.this).getBoolean("first_show_zoom_tip", true)) {
                        ScreenUtils.refresh();
                        PreferenceManager.getDefaultSharedPreferences(CutOutActivity.this).edit().putBoolean("first_show_zoom_tip", false).apply();
                    }
                }
            }
        });

        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_show_zoom_tip", true)) {
            ScreenUtils.refresh();
        }

        FrameLayout drawViewLayout = (FrameLayout) findViewById(R.id.drawViewLayout);
        // The editor's background comes from BackgroundUtils and is set on the container, so it
        // sits behind the view being edited.
        drawViewLayout.setBackground(BackgroundUtils.createBackground());

        drawView = (DrawView) findViewById(R.id.drawView);

        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishEditing() is called before finish(), matching the hardware back key
                // handling in onKeyDown.
                drawView.finishEditing();
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        });

        saveBtn = (ImageView) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCutout();
            }
        });

        undoLayout = (LinearLayout) findViewById(R.id.undo_layout);
        undoBtn = (ImageView) findViewById(R.id.undo_btn);
        undoText = (TextView) findViewById(R.id.undo_text);
        // Undo and redo start disabled. undo(), redo() and DrawView, which gets these views below,
        // enable them as the lists fill.
        undoBtn.setEnabled(false);
        undoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                undo();
            }
        });

        redoLayout = (LinearLayout) findViewById(R.id.redo_layout);
        redoBtn = (ImageView) findViewById(R.id.redo_btn);
        redoText = (TextView) findViewById(R.id.redo_text);
        redoBtn.setEnabled(false);
        redoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redo();
            }
        });

        autoExcludeLayout = (LinearLayout) findViewById(R.id.auto_exclude_layout);
        autoExcludeBtn = (ImageView) findViewById(R.id.auto_exclude_btn);
        autoExcludeBtn.setEnabled(false);
        autoExcludeText = (TextView) findViewById(R.id.auto_exclude_text);
        // DrawView gets the auto-exclude controls so it can change their state itself. The auto
        // mode handler reads DrawView.isRemoved to set them.
        drawView.autoExcludeBtn = autoExcludeBtn;
        drawView.autoExcludeText = autoExcludeText;
        autoExcludeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawView.removeData();
            }
        });

        paintSizeBar = (SeekBar) findViewById(R.id.paint_size);
        // The range is 0 to 120 and starts at 50. setProgress runs before the listener is
        // attached, so no callback fires. The later
        // drawView.setPaintSize(paintSizeBar.getProgress()) pushes the initial 50 instead.
        paintSizeBar.setMax(120);
        paintSizeBar.setProgress(50);
        paintSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each bar value is passed straight to DrawView as the brush size, with no scaling
                // here.
                drawView.setPaintSize(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        paintText = (TextView) findViewById(R.id.paint_text);

        gestureView = (GestureView) findViewById(R.id.gestureView);

        drawView.activity = this;
        // saveCutout reads drawView.getDrawingCache(), which needs the drawing cache to be
        // enabled.
        drawView.setDrawingCacheEnabled(true);
        drawView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        drawView.setPaintSize(paintSizeBar.getProgress());
        drawView.undoBtn = undoBtn;
        drawView.redoBtn = redoBtn;
        drawView.undoText = undoText;
        drawView.redoText = redoText;
        drawView.loadingView = loadingView;

        paintSizeLayout = (LinearLayout) findViewById(R.id.paint_size_layout);

        moveLayout = (LinearLayout) findViewById(R.id.move_layout);
        moveBtn = (ImageView) findViewById(R.id.move_btn);
        moveText = (TextView) findViewById(R.id.move_text);
        moveBtn.setActivated(false);
        moveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Move mode hides both option panels and turns gestures off, but leaves drawView's
                // action and drawEnabled as they were.
                paintSizeLayout.setVisibility(View.GONE);
                autoExcludeLayout.setVisibility(View.GONE);
                moveBtn.setActivated(true);
                autoBtn.setActivated(false);
                manualBtn.setActivated(false);
                repairBtn.setActivated(false);
                zoomBtn.setActivated(false);
                moveText.setTextColor(0xFFFFFFFF);
                autoText.setTextColor(0xFF4C4C4C);
                manualText.setTextColor(0xFF4C4C4C);
                repairText.setTextColor(0xFF4C4C4C);
                zoomText.setTextColor(0xFF4C4C4C);
                resetGestureSettings();
            }
        });

        autoLayout = (LinearLayout) findViewById(R.id.auto_layout);
        autoBtn = (ImageView) findViewById(R.id.auto_btn);
        autoText = (TextView) findViewById(R.id.auto_text);
        autoBtn.setActivated(false);
        autoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintSizeLayout.setVisibility(View.GONE);
                // Auto mode is the only mode that shows the auto-exclude panel. Its button is
                // enabled and its text turned white only while the static DrawView.isRemoved flag
                // is false.
                autoExcludeLayout.setVisibility(View.VISIBLE);
                moveBtn.setActivated(false);
                autoBtn.setActivated(true);
                manualBtn.setActivated(false);
                repairBtn.setActivated(false);
                zoomBtn.setActivated(false);
                moveText.setTextColor(0xFF4C4C4C);
                autoText.setTextColor(0xFFFFFFFF);
                manualText.setTextColor(0xFF4C4C4C);
                autoExcludeText.setTextColor(0xFF4C4C4C);
                repairText.setTextColor(0xFF4C4C4C);
                zoomText.setTextColor(0xFF4C4C4C);
                paintText.setText("Preserve Size");
                autoExcludeBtn.setActivated(false);
                autoExcludeBtn.setEnabled(!DrawView.isRemoved);
                if (!DrawView.isRemoved) {
                    autoExcludeText.setTextColor(0xFFFFFFFF);
                }
                // drawEnabled and activity are set again here before switching DrawView to
                // SMART_KEEP.
                drawView.drawEnabled = true;
                drawView.activity = CutOutActivity.this;
                drawView.setAction(DrawView.DrawViewAction.SMART_KEEP);
                resetGestureSettings();
            }
        });

        manualLayout = (LinearLayout) findViewById(R.id.manual_layout);
        manualBtn = (ImageView) findViewById(R.id.manual_btn);
        manualText = (TextView) findViewById(R.id.manual_text);
        manualBtn.setActivated(true);
        manualLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual mode shows the size bar, labelled "Erase Size", and sets DrawView to
                // MANUAL_CLEAR with gestures off.
                paintSizeLayout.setVisibility(View.VISIBLE);
                autoExcludeLayout.setVisibility(View.GONE);
                moveBtn.setActivated(false);
                autoBtn.setActivated(false);
                manualBtn.setActivated(true);
                repairBtn.setActivated(false);
                zoomBtn.setActivated(false);
                moveText.setTextColor(0xFF4C4C4C);
                autoText.setTextColor(0xFF4C4C4C);
                manualText.setTextColor(0xFFFFFFFF);
                repairText.setTextColor(0xFF4C4C4C);
                zoomText.setTextColor(0xFF4C4C4C);
                paintText.setText("Erase Size");
                drawView.setAction(DrawView.DrawViewAction.MANUAL_CLEAR);
                resetGestureSettings();
            }
        });

        repairLayout = (LinearLayout) findViewById(R.id.repair_layout);
        repairBtn = (ImageView) findViewById(R.id.repair_btn);
        repairText = (TextView) findViewById(R.id.repair_text);
        repairBtn.setActivated(false);
        repairLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repair mode uses the same size bar, labelled "Repair Size", and sets DrawView to
                // MANUAL_KEEP.
                paintSizeLayout.setVisibility(View.VISIBLE);
                autoExcludeLayout.setVisibility(View.GONE);
                moveBtn.setActivated(false);
                autoBtn.setActivated(false);
                manualBtn.setActivated(false);
                repairBtn.setActivated(true);
                zoomBtn.setActivated(false);
                moveText.setTextColor(0xFF4C4C4C);
                autoText.setTextColor(0xFF4C4C4C);
                manualText.setTextColor(0xFF4C4C4C);
                repairText.setTextColor(0xFFFFFFFF);
                zoomText.setTextColor(0xFF4C4C4C);
                paintText.setText("Repair Size");
                drawView.setAction(DrawView.DrawViewAction.MANUAL_KEEP);
                resetGestureSettings();
            }
        });

        zoomLayout = (LinearLayout) findViewById(R.id.zoom_layout);
        zoomBtn = (ImageView) findViewById(R.id.zoom_btn);
        zoomText = (TextView) findViewById(R.id.zoom_text);
        zoomBtn.setActivated(false);
        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zoom mode highlights both the zoom and manual buttons, keeps MANUAL_CLEAR, and
                // calls enableZoom() instead of resetGestureSettings(), so pan, pinch zoom and
                // double tap become active.
                paintSizeLayout.setVisibility(View.GONE);
                autoExcludeLayout.setVisibility(View.GONE);
                moveBtn.setActivated(false);
                autoBtn.setActivated(false);
                manualBtn.setActivated(true);
                repairBtn.setActivated(false);
                zoomBtn.setActivated(true);
                moveText.setTextColor(0xFF4C4C4C);
                autoText.setTextColor(0xFF4C4C4C);
                manualText.setTextColor(0xFFFFFFFF);
                repairText.setTextColor(0xFF4C4C4C);
                zoomText.setTextColor(0xFFFFFFFF);
                paintText.setText("Erase Size");
                drawView.setAction(DrawView.DrawViewAction.MANUAL_CLEAR);
                enableZoom();
            }
        });

        // Starts in the same state the manual handler sets. -11776948 is the signed int form of
        // 0xFF4C4C4C, the inactive color used in the handlers, and -1 is 0xFFFFFFFF, the active
        // white.
        drawView.drawEnabled = true;
        drawView.setAction(DrawView.DrawViewAction.MANUAL_CLEAR);
        paintSizeLayout.setVisibility(View.VISIBLE);
        autoExcludeLayout.setVisibility(View.GONE);
        moveBtn.setActivated(false);
        autoBtn.setActivated(false);
        manualBtn.setActivated(true);
        repairBtn.setActivated(false);
        zoomBtn.setActivated(false);
        moveText.setTextColor(-11776948);
        autoText.setTextColor(-11776948);
        manualText.setTextColor(-1);
        repairText.setTextColor(-11776948);
        zoomText.setTextColor(-11776948);
        paintText.setText("Erase Size");
        resetGestureSettings();
        // DrawView gets the size bar and gesture view so it can work with them directly.
        drawView.paintSizeBar = paintSizeBar;
        drawView.gestureView = gestureView;
        // Single-pointer DOWN, MOVE and UP events go to DrawView. Everything else, including any
        // event with two or more pointers, returns false, so the gesture view's own touch handling
        // (pinch, pan) receives it.
        findViewById(R.id.gestureView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getPointerCount() == 1) {
                        return drawView.onTouchEvent(event);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });

        // If the extra is missing, uri stays null. decodeSource then returns null and
        // onPostExecute shows the error toast.
        String uri = null;
        if (getIntent().hasExtra("CUTOUT_EXTRA_SOURCE")) {
            uri = getIntent().getStringExtra("CUTOUT_EXTRA_SOURCE");
        }

        if (bitmapTask != null) {
            bitmapTask.cancel(true);
            bitmapTask = null;
        }
        bitmapTask = new BitmapLoadTask();
        bitmapTask.execute(uri);
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * Decodes the source image on a worker thread. The result is delivered on the UI thread, where
     * it becomes DrawView's current bitmap.
     */
    final class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected final Bitmap doInBackground(String... params) {
            return decodeSource(params);
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The spinner is stopped whenever onPreExecute showed it, even if the guide has since
            // been opened.
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
            }
            // The bitmap is laid out to DrawView's current width and height. A null result means
            // decoding failed or no path was given.
            if (bitmap != null) {
                drawView.currentBitmap = bitmap;
                drawView.layoutBitmap(drawView.getWidth(), drawView.getHeight());
            } else {
                ToastUtils.makeText(CutOutActivity.this, R.string.error, 0).show();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (showLoading) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
            }
        }

        /**
         * On Android Q and later the string goes to MediaStoreUtils. Older versions decode it as a
         * file path and rotate it by its EXIF orientation. OutOfMemoryError is not an Exception,
         * so it needs its own catch to also return null.
         */
        private Bitmap decodeSource(String... params) {
            try {
                if (params[0] != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        return MediaStoreUtils.decodeBitmap(CutOutActivity.this, params[0]);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(params[0]);
                        int orientation = ExifHelper.getRotation(CutOutActivity.this, params[0]);
                        return ExifHelper.rotateBitmap(orientation, bitmap);
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only the "receiver_finish" action closes the screen, using the same exit animation
            // as the back button.
            if (intent != null && intent.getAction().equals("receiver_finish")) {
                CutOutActivity.this.finish();
                CutOutActivity.this.overridePendingTransition(0, R.anim.activity_out);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is assigned when the field is set up, so it is always unregistered here.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        // Recycles every bitmap in both history lists and removes pending what=0 messages from
        // DrawView's handler. Any exception is swallowed so the load task is still cancelled
        // below.
        DrawView view = drawView;
        try {
            if (view.undoList.size() > 0) {
                for (Bitmap bitmap : view.undoList) {
                    bitmap.recycle();
                }
            }
            if (view.redoList.size() > 0) {
                for (Bitmap bitmap : view.redoList) {
                    bitmap.recycle();
                }
            }
            view.handler.removeMessages(0);
        } catch (Exception e) {
            // cleanup failures are ignored while the activity is going away
        }
        if (bitmapTask != null) {
            bitmapTask.cancel(true);
            bitmapTask = null;
        }
        System.gc();
        System.gc();
        System.gc();
    }

    /**
     * Turns off pan, zoom and double tap so single touches act on the drawing. The zoom limits set
     * by enableZoom are left in place.
     */
    final void resetGestureSettings() {
        Settings settings = gestureView.getController().getSettings();
        settings.setPanEnabled(false);
        settings.setZoomEnabled(false);
        settings.setDoubleTapEnabled(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen like the back button. The event is then still passed to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            drawView.finishEditing();
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. Bitmap.createBitmap throws
     * if the view's width or height is 0, for example before layout.
     */
    public static Bitmap captureView(View v) {
        Bitmap screenshot;
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        v.draw(c);
        return screenshot;
    }

    private void saveCutout() {
        DrawView view = drawView;
        // The touch and draw paths are reset and pending what=0 messages removed before the
        // drawing cache is read for saving.
        view.touchPath.reset();
        view.drawPath.reset();
        view.invalidate();
        view.handler.removeMessages(0);
        SaveTask saveTask = new SaveTask(this);
        // -1 is the default and means no border. Because -1 is also opaque white, a white border
        // cannot be requested this way.
        int borderColor = getIntent().getIntExtra("CUTOUT_EXTRA_BORDER_COLOR", -1);
        if (borderColor != -1) {
            // a tinted full-size copy under a slightly shrunk copy leaves a colored border around the cutout
            Bitmap drawingCache = drawView.getDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(drawingCache.getWidth(), drawingCache.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Example: a 1080x1440 cache is scaled to 1035x1395 and drawn at offset 22.5, 22.5,
            // leaving about 22 px of tinted edge on each side. A cache narrower or shorter than 46
            // px gives a non-positive size, and createScaledBitmap throws.
            Bitmap scaled = Bitmap.createScaledBitmap(drawingCache, drawingCache.getWidth() - 45,
                    drawingCache.getHeight() - 45, true);
            Paint paint = new Paint();
            // SRC_ATOP tints only the non-transparent pixels, so the tinted full-size copy keeps
            // the cutout's shape and only its edge shows around the smaller copy.
            paint.setColorFilter(new PorterDuffColorFilter(borderColor, PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(drawingCache, 0.0F, 0.0F, paint);
            int width = drawingCache.getWidth();
            int height = drawingCache.getHeight();
            canvas.drawBitmap(scaled, (width - scaled.getWidth()) * 0.5F, (height - scaled.getHeight()) * 0.5F, null);
            saveTask.execute(new Bitmap[]{bitmap});
            return;
        }
        saveTask.execute(new Bitmap[]{drawView.getDrawingCache()});
    }

    /**
     * The last undoList entry is the state on screen. Undo moves it to redoList and shows the one
     * before it, or originalBitmap when it was the only entry. Example: undo [A,B] shows A, with
     * redo [B]. Undo again shows the original, with undo [] and redo [B,A].
     */
    private void undo() {
        DrawView view = drawView;
        if (view.undoList.size() > 0) {
            if (view.undoList.size() == 1) {
                view.currentBitmap = view.originalBitmap;
                view.redoList.add(view.undoList.get(view.undoList.size() - 1));
                view.undoList.remove(view.undoList.size() - 1);
                if (view.undoList.isEmpty()) {
                    view.undoBtn.setEnabled(false);
                    view.undoText.setTextColor(-11776948);
                    view.undoText.setText("Undo");
                } else {
                    view.undoText.setTextColor(-1);
                }
                view.redoBtn.setEnabled(true);
                view.redoText.setTextColor(-1);
                view.invalidate();
                return;
            }
            // With two or more entries, the second-to-last entry becomes the displayed bitmap
            // before the last one is moved to redoList.
            view.currentBitmap = view.undoList.get(view.undoList.size() - 2);
            view.redoList.add(view.undoList.get(view.undoList.size() - 1));
            view.undoList.remove(view.undoList.size() - 1);
            // When undoList empties, the undo control is disabled and grayed. Any undo leaves at
            // least one redo entry, so redo is always enabled.
            if (view.undoList.isEmpty()) {
                view.undoBtn.setEnabled(false);
                view.undoText.setTextColor(-11776948);
                view.undoText.setText("Undo");
            } else {
                view.undoText.setTextColor(-1);
            }
            view.redoBtn.setEnabled(true);
            view.redoText.setTextColor(-1);
            view.invalidate();
        }
    }

    /**
     * Moves the last redoList entry back onto undoList and displays it. Example: redo [B,A] shows
     * A, leaving undo [A] and redo [B]. An empty redoList does nothing.
     */
    private void redo() {
        DrawView view = drawView;
        if (view.redoList.size() > 0) {
            view.currentBitmap = view.redoList.get(view.redoList.size() - 1);
            view.undoList.add(view.redoList.get(view.redoList.size() - 1));
            view.redoList.remove(view.redoList.size() - 1);
            // The redo control is grayed once its list empties. Undo always has an entry after a
            // redo, so it is enabled.
            if (view.redoList.isEmpty()) {
                view.redoBtn.setEnabled(false);
                view.redoText.setTextColor(-11776948);
                view.redoText.setText("Redo");
            } else {
                view.redoText.setTextColor(-1);
            }
            view.undoBtn.setEnabled(true);
            view.undoText.setTextColor(-1);
            view.invalidate();
        }
    }

    /**
     * Turns pan, zoom and double tap on, with a max zoom of 2.
     */
    private void enableZoom() {
        Settings settings = gestureView.getController().getSettings();
        settings.setMinZoom(-1.0F);
        settings.setPanEnabled(true);
        settings.setZoomEnabled(true);
        settings.setDoubleTapEnabled(true);
        // A max zoom of 2.0 limits pinch and double-tap zoom to twice the fitted size. The limits
        // stay after resetGestureSettings turns zooming off.
        settings.setMaxZoom(2.0F);
    }
}
