/*
 * Loads one image, lets the user apply color and retouching tools to it one at a time, and saves
 * the result. onCreate wires the tool buttons, sliders and history controls; LoadImageTask fills
 * originalBitmap and a mutable currentBitmap, which each tool reads when it opens. Done stores the
 * tool's settings in the shared currentEdit record, appends it to editHistory and replays it
 * through renderStep on a background task that replaces currentBitmap. Undo moves records onto
 * redoStack and rebuilds from the last file-backed record; redo replays a popped record. Saving
 * resizes currentBitmap, writes it in SaveTask and broadcasts the finish action that closes the
 * screen.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.loading.LoadingDialog;
import com.base.common.loading.RotateLoading;
import com.base.common.save.ResolutionOption;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveDialog;
import com.base.common.save.SaveOption;
import com.base.common.toast.ToastUtils;
import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.check.TextChecks;
import com.base.common.check.ResolutionHelper;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.EditRecord;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.StepInRangeSeekBar;
import com.bramerel.seniorEditor.R;
import com.bramerel.seniorEditor.perspective.ImagePerspective;
import com.bramerel.seniorEditor.repair.PhotoRepairView;
import com.bramerel.seniorEditor.repair.PhotoStampView;
import com.bramerel.seniorEditor.view.CurveView;
import com.bramerel.seniorEditor.view.GaussSeidelSolver.Point2;
import com.bramerel.seniorEditor.view.HSLView;
import com.bramerel.seniorEditor.view.HorizontalProgressView;
import com.bramerel.seniorEditor.view.PartialPaintView;
import com.xw.repo.BubbleConfigBuilder;
import com.xw.repo.BubbleSeekBar;
import com.xw.repo.MiuiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * The inner tasks are non-static and read and replace currentBitmap, editHistory and the tool
 * views directly, so every tool, render task and save works on whichever bitmap reference is
 * current at the moment it runs.
 */
public class ColorCorrectionActivity extends AppCompatActivity {
    /** Hue wheel stops, red through magenta, blue, cyan, green, yellow and back to red. */
    static final int[] HUE_COLORS = {-65536, -65281, -16776961, -16711681, -16711936, -256, -65536};
    View func2Layout;
    TextView func1Text;
    TextView func2Text;
    BubbleSeekBar primarySeekBar;
    BubbleSeekBar secondSeekBar;
    private View functionSelectBar;
    private View doneOrCancelBar;
    TextView selectedKindText;
    private ImageButton cancelButton;
    private ImageButton doneButton;
    View cropBar;
    /**
     * Decoded, EXIF-rotated source image. Nothing in this class edits it: the compare view shows
     * it while pressed, and renderStep's NONE case copies it, so a full replay of editHistory
     * starts from the unedited image.
     */
    private Bitmap originalBitmap;
    /**
     * Result of every edit applied so far. Render tasks, resizeCurrentBitmap and loadBitmap
     * replace the reference rather than drawing into it, and each tool button hands this bitmap to
     * its view, so a tool always starts from the latest result.
     */
    Bitmap currentBitmap;
    /**
     * Options chosen in the save dialog. resizeCurrentBitmap and SaveTask.saveImage both return
     * false while it is null, so a save can only proceed after a dialog callback has set it.
     */
    SaveOption SaveOption;
    /**
     * The running save, if any; startSave cancels it before starting a new one.
     */
    SaveTask saveTask;
    RotateLoading loadingView;
    /**
     * The running image load; onCreate cancels an earlier one before starting and onDestroy
     * cancels it so a late result is not delivered.
     */
    private LoadImageTask loadTask;
    ImageButton undoButton;
    ImageButton redoButton;
    View compareView;
    /**
     * Records taken off editHistory by undo, newest on top. Done clears it, so redo can only
     * replay records undone since the last new edit.
     */
    Stack<EditRecord> redoStack;
    /**
     * Record for the tool now open. A tool button sets its type, sliders write valueA, valueB and
     * valueC, and Done reads it. showMainMenu replaces it with a fresh record, so each Done
     * appends a distinct object and later slider moves cannot change a record already in the
     * history.
     */
    EditRecord currentEdit;
    View repairBar;
    SeekBar repairPaintSize;
    ImageView repairUndoButton;
    ImageView repairRedoButton;
    TextView repairUndoText;
    TextView repairRedoText;
    private View stampButton;
    View stampBar;
    private View stampSelectButton;
    private View stampChangeButton;
    private View stampEraseButton;
    SeekBar stampPaintSize;
    SeekBar stampBlurSize;
    ImageView stampUndoButton;
    ImageView stampRedoButton;
    TextView stampSelectText;
    TextView stampChangeText;
    TextView stampEraseText;
    ImageView stampSelectImage;
    ImageView stampChangeImage;
    ImageView stampEraseImage;
    TextView stampUndoText;
    TextView stampRedoText;
    View whiteBalanceBar;
    StepInRangeSeekBar temperatureSeekBar;
    StepInRangeSeekBar tintSeekBar;
    /**
     * Applied edits in order. Index 0 is the NONE record added in onCreate; undo stops while size
     * is 1, so that record is never removed and a replay from index 0 always begins with a copy of
     * originalBitmap.
     */
    ArrayList<EditRecord> editHistory;
    PartialPaintView partialPaintView;
    GestureFrameLayout partialViewLayout;
    View partialBar;
    private View partialButton;
    private View progressDialogView;
    private HorizontalProgressView progressDialogBar;
    private View hslButton;
    View hslBar;
    RangeSeekBar hslHueSeekBar;
    RangeSeekBar hslSaturationSeekBar;
    private RangeSeekBar hslSaturationSeekBar2;
    ImageButton hslChooseRed;
    ImageButton hslChooseOrange;
    ImageButton hslChooseYellow;
    ImageButton hslChooseGreen;
    ImageButton hslChooseBlue;
    ImageButton hslChooseIndigo;
    ImageButton hslChoosePurple;
    ImageButton hslChoosePink;
    float[] hsvBuffer;
    private View repairButton;
    View repairSection;
    private View hueButton;
    View hueBar;
    RangeSeekBar hueSeekBar;
    RangeSeekBar chromaSeekBar;
    int[] gradientColors;
    CurveView curveView;
    View curveRgbBar;
    private View curveBarRgb;
    ImageView curveBarRgbSelected;
    private View curveBarRed;
    ImageView curveBarRedSelected;
    private View curveBarGreen;
    ImageView curveBarGreenSelected;
    private View curveBarBlue;
    ImageView curveBarBlueSelected;
    private ImageButton curveHideButton;
    /**
     * Source path from the intent extra "input_path"; only LoadImageTask reads it.
     */
    private String inputPath;
    /**
     * Destination path from the intent extra "output_path". The save button and SaveTask may
     * overwrite it with a DCIM path; when no folder rule matches, the intent's value is what gets
     * used.
     */
    String outputPath;
    GPUImageView gpuImageView;
    GestureFrameLayout perspectiveViewLayout;
    ImagePerspective perspectiveView;
    GestureFrameLayout stampViewLayout;
    PhotoStampView stampView;
    GestureFrameLayout repairViewLayout;
    PhotoRepairView repairView;
    GestureFrameLayout hslViewLayout;
    HSLView hslView;
    /**
     * Wraps the GPUImage filter of the open filter tool so the shared sliders can call setPrimary
     * and setSecondary without knowing the filter type. renderStep also replaces it while
     * replaying Sharpness, Tone and WhiteBalance records.
     */
    FilterAdjuster activeFilter;
    private ImageView backButton;
    TextView saveButton;
    private View skewButton;
    private View curveButton;
    private View sharpnessButton;
    private View highlightShadowButton;
    private View whiteBalanceButton;
    BubbleSeekBar horizontalSeekBar;
    BubbleSeekBar verticalSeekBar;
    BubbleSeekBar dragSeekBar;
    View func1Layout;
    /**
     * Timestamp for saved file names, to the second; two saves within the same second build the
     * same name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Which kind of screen is showing: -1 for the main menu, 0 for skew, 1 for the other tools.
     * The back button and back key cancel the tool whenever it is not -1, and only leave the
     * activity at -1.
     */
    int editMode = -1;
    byte flagOne = 0;
    byte flagTwo = 0;
    private byte flagThree = 0;
    private byte flagFour = 0;
    byte flagFive = 0;
    RenderStepTask renderTask = null;
    ApplyFiltersTask applyFiltersTask = null;
    int[] sizeBuffer = new int[2];
    /**
     * Per color range, the last released HSL slider values as {hue, saturation, lightness}. Slider
     * releases write to it, swatch clicks read it back into the bars, Done copies it into the
     * record and resetAllEdits clears it.
     */
    HashMap<HSLView.colorRange, float[]> hslValues = new HashMap<>();

    /** Finishes this activity when another screen signals exit. */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context code, Intent message) {
            // A null intent or any other action is ignored; only "receiver_finish" closes the
            // screen, using the same exit animation as the back button.
            if (message != null) {
                String action = message.getAction();
                // SaveTask sends this same action after a successful save, so the activity also
                // closes itself once its image is written.
                if (action != null && action.equals("receiver_finish")) {
                    ColorCorrectionActivity.this.finish();
                    ColorCorrectionActivity.this.overridePendingTransition(0, R.anim.activity_out);
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_correction);

        undoButton = findViewById(R.id.history_undo);
        redoButton = findViewById(R.id.history_redo);
        // Both history buttons stay disabled until a render task finishes; the tasks also disable
        // them in onPreExecute so no second render can be queued while one runs.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction("receiver_finish");
        // Registered with the local broadcast manager only, so only broadcasts sent inside this
        // app reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, exitFilter);

        loadingView = findViewById(R.id.loading_image);
        perspectiveViewLayout = findViewById(R.id.perspective_view_layout);
        perspectiveView = findViewById(R.id.perspective_view);
        stampViewLayout = findViewById(R.id.stamp_view_layout);
        stampView = findViewById(R.id.stamp_view);
        // The stamp and repair views get the gesture layout that wraps them; resetAllEdits later
        // resets each layout's controller when the tool closes.
        stampView.setGestureView(stampViewLayout);
        repairViewLayout = findViewById(R.id.repair_view_layout);
        repairView = findViewById(R.id.repair_view);
        repairView.setGestureView(repairViewLayout);
        hslViewLayout = findViewById(R.id.hsl_view_layout);
        hslView = findViewById(R.id.hsl_view);
        hslChooseRed = findViewById(R.id.hsl_choose_red);
        hslChooseOrange = findViewById(R.id.hsl_choose_orange);
        hslChooseYellow = findViewById(R.id.hsl_choose_yellow);
        hslChooseGreen = findViewById(R.id.hsl_choose_green);
        hslChooseBlue = findViewById(R.id.hsl_choose_blue);
        hslChooseIndigo = findViewById(R.id.hsl_choose_indigo);
        hslChoosePurple = findViewById(R.id.hsl_choose_purple);
        hslChoosePink = findViewById(R.id.hsl_choose_pink);
        skewButton = findViewById(R.id.skew_button);
        curveButton = findViewById(R.id.curve_button);
        sharpnessButton = findViewById(R.id.select_sharpness);
        highlightShadowButton = findViewById(R.id.select_highlight_shadow);
        whiteBalanceButton = findViewById(R.id.select_white_balance);
        whiteBalanceBar = findViewById(R.id.white_balance_bar);
        temperatureSeekBar = findViewById(R.id.temperature_seekBar);
        tintSeekBar = findViewById(R.id.tint_seekBar);
        hueButton = findViewById(R.id.hue_button);
        hueBar = findViewById(R.id.hue_bar);
        hueSeekBar = findViewById(R.id.hue_seekBar);
        chromaSeekBar = findViewById(R.id.chroma_seekBar);
        stampButton = findViewById(R.id.stamp_button);
        stampBar = findViewById(R.id.stamp_bar);
        stampSelectButton = findViewById(R.id.stamp_select_button);
        stampChangeButton = findViewById(R.id.stamp_change_button);
        stampEraseButton = findViewById(R.id.stamp_erase_button);
        stampPaintSize = findViewById(R.id.stamp_paint_size);
        stampBlurSize = findViewById(R.id.stamp_blur_size);
        stampUndoButton = findViewById(R.id.stamp_undo_btn);
        stampRedoButton = findViewById(R.id.stamp_redo_btn);
        stampUndoText = findViewById(R.id.stamp_undo_text);
        stampRedoText = findViewById(R.id.stamp_redo_text);
        stampSelectText = findViewById(R.id.stamp_select_tv);
        stampChangeText = findViewById(R.id.stamp_change_tv);
        stampEraseText = findViewById(R.id.stamp_erase_tv);
        stampSelectImage = findViewById(R.id.stamp_select_img);
        stampChangeImage = findViewById(R.id.stamp_change_img);
        stampEraseImage = findViewById(R.id.stamp_erase_img);
        hslButton = findViewById(R.id.hsl_button);
        hslBar = findViewById(R.id.hsl_bar);
        hslHueSeekBar = findViewById(R.id.hsl_control_hue_seekBar);
        hslSaturationSeekBar = findViewById(R.id.hsl_control_saturation_seekBar);
        hslSaturationSeekBar2 = findViewById(R.id.hsl_control_lightness_seekBar);
        repairButton = findViewById(R.id.repair_button);
        repairBar = findViewById(R.id.repair_bar);
        repairPaintSize = findViewById(R.id.repair_paint_size);
        repairUndoButton = findViewById(R.id.repair_undo_btn);
        repairRedoButton = findViewById(R.id.repair_redo_btn);
        repairUndoText = findViewById(R.id.repair_undo_text);
        repairRedoText = findViewById(R.id.repair_redo_text);
        horizontalSeekBar = findViewById(R.id.horizontalSeekBar);
        verticalSeekBar = findViewById(R.id.verticalSeekBar);
        dragSeekBar = findViewById(R.id.dragSeekBar);
        func1Layout = findViewById(R.id.func_1_ll);
        func2Layout = findViewById(R.id.func_2_ll);
        func1Text = findViewById(R.id.func_1_tv);
        func2Text = findViewById(R.id.func_2_tv);
        primarySeekBar = findViewById(R.id.seekBar);
        secondSeekBar = findViewById(R.id.secondSeekBar);
        curveView = findViewById(R.id.curve_view);
        curveRgbBar = findViewById(R.id.curve_rgb_bar);
        curveBarRgb = findViewById(R.id.curve_bar_rgb);
        curveBarRgbSelected = findViewById(R.id.curve_bar_rgb_selected);
        curveBarRed = findViewById(R.id.curve_bar_red);
        curveBarRedSelected = findViewById(R.id.curve_bar_red_selected);
        curveBarGreen = findViewById(R.id.curve_bar_green);
        curveBarGreenSelected = findViewById(R.id.curve_bar_green_selected);
        curveBarBlue = findViewById(R.id.curve_bar_blue);
        curveBarBlueSelected = findViewById(R.id.curve_bar_blue_selected);
        curveHideButton = findViewById(R.id.curve_bar_hideBtn);
        functionSelectBar = findViewById(R.id.function_select_bar);
        doneOrCancelBar = findViewById(R.id.done_or_cancel);
        selectedKindText = findViewById(R.id.selected_kind_tv);
        cancelButton = findViewById(R.id.cancelBtn);
        doneButton = findViewById(R.id.doneBtn);
        cropBar = findViewById(R.id.crop_seekBar);
        backButton = findViewById(R.id.back_button);
        saveButton = findViewById(R.id.save_button);
        compareView = findViewById(R.id.compare_view);
        gpuImageView = findViewById(R.id.gpuimage);
        // CENTER_INSIDE fits the whole image in the preview; renderWithFilter uses the same scale
        // type for its off-screen render.
        gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // The shared first slider drives whichever filter tool is open. configureSeekBar calls
        // this listener with fromUser false when it resets the bar, so a reset does not write into
        // currentEdit or the filter.
        primarySeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public final void onProgressChanged(int progress, float progressF, boolean fromUser) {
                if (fromUser) {
                    // The whole-number progress is kept as valueA, and renderStep passes valueA
                    // back to setPrimary on replay, so the saved result uses the same number as
                    // the preview. activeFilter must already be set by a filter tool button; only
                    // those buttons show this bar.
                    float value = currentEdit.valueA = progress;
                    ColorCorrectionActivity.this.activeFilter.setPrimary(value);
                    ColorCorrectionActivity.this.gpuImageView.requestRender();
                }
            }
        });
        secondSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public final void onProgressChanged(int progress, float progressF, boolean fromUser) {
                if (fromUser) {
                    // Same as the first slider, but into valueB and setSecondary; Tone replay
                    // reads valueB as its second setting.
                    float value = currentEdit.valueB = progress;
                    ColorCorrectionActivity.this.activeFilter.setSecondary(value);
                    ColorCorrectionActivity.this.gpuImageView.requestRender();
                }
            }
        });
        partialButton = findViewById(R.id.partial_button);
        partialPaintView = findViewById(R.id.partial_view);
        partialViewLayout = findViewById(R.id.partial_view_layout);
        // The paint view is given the GPU preview as well as its gesture layout before any tool
        // opens.
        partialPaintView.setGpuImageView(gpuImageView);
        partialPaintView.setGestureView(partialViewLayout);
        partialBar = findViewById(R.id.partial_bar);
        final StepInRangeSeekBar adjustSeekBar = findViewById(R.id.partial_adjust_seekBar);
        ImageView undoIcon = findViewById(R.id.partial_undo_btn);
        ImageView redoIcon = findViewById(R.id.partial_redo_btn);
        TextView undoText = findViewById(R.id.partial_undo_text);
        TextView redoText = findViewById(R.id.partial_redo_text);
        // The partial tool's undo and redo start disabled with grey labels and are handed to the
        // paint view by the four setters that follow.
        undoIcon.setEnabled(false);
        redoIcon.setEnabled(false);
        undoText.setTextColor(Color.rgb(76, 76, 76));
        redoText.setTextColor(Color.rgb(76, 76, 76));
        partialPaintView.setUndoBtn(undoIcon);
        partialPaintView.setRedoBtn(redoIcon);
        partialPaintView.setUndoTv(undoText);
        partialPaintView.setRedoTv(redoText);
        // Opens the partial tool: it swaps the GPU preview for the paint view loaded with
        // currentBitmap, hides compare and save, shows the confirm bar and sets editMode to 1 so
        // back cancels.
        partialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorCorrectionActivity.this.currentEdit.type = functionName.Partial;
                ColorCorrectionActivity.this.partialBar.setVisibility(View.VISIBLE);
                ColorCorrectionActivity.this.gpuImageView.setVisibility(View.GONE);
                ColorCorrectionActivity.this.partialPaintView.setBitmap(ColorCorrectionActivity.this.currentBitmap);
                ColorCorrectionActivity.this.partialPaintView.setVisibility(View.VISIBLE);
                ColorCorrectionActivity.this.partialViewLayout.setVisibility(View.VISIBLE);
                ColorCorrectionActivity.this.compareView.setVisibility(View.GONE);
                ColorCorrectionActivity.this.saveButton.setVisibility(View.GONE);
                ColorCorrectionActivity.this.showConfirmBar();
                ColorCorrectionActivity.this.editMode = 1;
                // The tab opens with Brightness picked, as its own button picks it.
                findViewById(R.id.partial_brightness).performClick();
            }
        });
        // Format "0" shows the slider's indicator as a whole number.
        adjustSeekBar.setIndicatorTextDecimalFormat("0");
        adjustSeekBar.setProgress(0.0f);
        adjustSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, float leftValue, float rightValue, boolean isFromUser) {
                if (isFromUser) {
                    // Only moves made by the user reach the paint view, so the setProgress(0)
                    // calls on each effect switch move the bar without applying an effect.
                    ColorCorrectionActivity.this.partialPaintView.setProgress(leftValue);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        });
        findViewById(R.id.partial_undo_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorCorrectionActivity.this.partialPaintView.undo();
            }
        });
        findViewById(R.id.partial_redo_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorCorrectionActivity.this.partialPaintView.redo();
            }
        });
        final ImageView brightnessIcon = findViewById(R.id.partial_brightness_iv);
        final ImageView temperatureIcon = findViewById(R.id.partial_temperature_iv);
        final ImageView saturationIcon = findViewById(R.id.partial_saturation_iv);
        final TextView brightnessLabel = findViewById(R.id.partial_brightness_tv);
        final TextView temperatureLabel = findViewById(R.id.partial_temperature_tv);
        final TextView saturationLabel = findViewById(R.id.partial_saturation_tv);
        // Each of the three effect buttons marks its own icon and label as selected and clears the
        // other two, keeping exactly one effect highlighted.
        findViewById(R.id.partial_brightness).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustSeekBar.setVisibility(View.VISIBLE);
                brightnessIcon.setSelected(true);
                brightnessLabel.setSelected(true);
                temperatureIcon.setSelected(false);
                temperatureLabel.setSelected(false);
                saturationIcon.setSelected(false);
                saturationLabel.setSelected(false);
                // The effect matches the highlighted label. The slider returns to 0 on each switch.
                ColorCorrectionActivity.this.partialPaintView.setEffect(PartialPaintView.PartialEffect.Brightness);
                adjustSeekBar.setProgress(0.0f);
            }
        });
        findViewById(R.id.partial_temperature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustSeekBar.setVisibility(View.VISIBLE);
                brightnessIcon.setSelected(false);
                brightnessLabel.setSelected(false);
                temperatureIcon.setSelected(true);
                temperatureLabel.setSelected(true);
                saturationIcon.setSelected(false);
                saturationLabel.setSelected(false);
                ColorCorrectionActivity.this.partialPaintView.setEffect(PartialPaintView.PartialEffect.Temperature);
                adjustSeekBar.setProgress(0.0f);
            }
        });
        findViewById(R.id.partial_saturation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustSeekBar.setVisibility(View.VISIBLE);
                brightnessIcon.setSelected(false);
                brightnessLabel.setSelected(false);
                temperatureIcon.setSelected(false);
                temperatureLabel.setSelected(false);
                saturationIcon.setSelected(true);
                saturationLabel.setSelected(true);
                ColorCorrectionActivity.this.partialPaintView.setEffect(PartialPaintView.PartialEffect.Saturation);
                adjustSeekBar.setProgress(0.0f);
            }
        });
        // The progress dialog view is inflated once here and shared with repairView, together with
        // loadingView, in the setters below.
        progressDialogView = View.inflate(this, R.layout.progress_dialog_layout, null);
        progressDialogBar = (HorizontalProgressView) progressDialogView
                .findViewById(R.id.progress_dialog_progress);
        gradientColors = new int[] {-1, -65536};
        hsvBuffer = new float[3];
        // Opens the HSL tool on currentBitmap with the red range selected; the sliders stay where
        // they were, and resetAllEdits returns them to 0 when a tool closes.
        hslButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentEdit.type = functionName.HSL;
                ColorCorrectionActivity.this.hslBar.setVisibility(View.VISIBLE);
                gpuImageView.setVisibility(View.GONE);
                hslView.setVisibility(View.VISIBLE);
                hslViewLayout.setVisibility(View.VISIBLE);
                hslView.setBitmap(currentBitmap);
                // Red is the range the sliders act on until another swatch is picked.
                clearHslChooseAlpha();
                hslChooseRed.setImageAlpha(255);
                hslView.setCurrentRange(HSLView.colorRange.red);
                compareView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                showConfirmBar();
                editMode = 1;
            }
        });
        // Each swatch button hides every marker, shows its own, sets the view's range, then
        // restores the sliders from hslValues or to 0, 0, 0 if no slider has been released on that
        // range. For example, releasing hue at 20 on red, picking green and picking red again puts
        // the hue bar back to 20.
        hslChooseRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHslChooseAlpha();
                hslChooseRed.setImageAlpha(255);
                ColorCorrectionActivity.this.hslView.setCurrentRange(HSLView.colorRange.red);
                float[] saveValue = ColorCorrectionActivity.this.hslValues.get(HSLView.colorRange.red);
                if (saveValue == null) {
                    // setHslSliders only moves the bars; the listeners ignore these changes
                    // because they are not from the user, so the view is not adjusted again.
                    setHslSliders(0.0f, 0.0f, 0.0f);
                } else {
                    setHslSliders(saveValue[0], saveValue[1], saveValue[2]);
                }
            }
        });
        hslChooseOrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHslChooseAlpha();
                hslChooseOrange.setImageAlpha(255);
                ColorCorrectionActivity.this.hslView.setCurrentRange(HSLView.colorRange.orange);
                float[] saveValue = ColorCorrectionActivity.this.hslValues.get(HSLView.colorRange.orange);
                if (saveValue == null) {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                } else {
                    setHslSliders(saveValue[0], saveValue[1], saveValue[2]);
                }
            }
        });
        hslChooseYellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHslChooseAlpha();
                hslChooseYellow.setImageAlpha(255);
                ColorCorrectionActivity.this.hslView.setCurrentRange(HSLView.colorRange.yellow);
                float[] saveValue = ColorCorrectionActivity.this.hslValues.get(HSLView.colorRange.yellow);
                if (saveValue == null) {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                } else {
                    setHslSliders(saveValue[0], saveValue[1], saveValue[2]);
                }
            }
        });
        hslChooseGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHslChooseAlpha();
                hslChooseGreen.setImageAlpha(255);
                ColorCorrectionActivity.this.hslView.setCurrentRange(HSLView.colorRange.green);
                float[] saveValue = ColorCorrectionActivity.this.hslValues.get(HSLView.colorRange.green);
                if (saveValue == null) {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                } else {
                    setHslSliders(saveValue[0], saveValue[1], saveValue[2]);
                }
            }
        });
        hslChooseBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHslChooseAlpha();
                hslChooseBlue.setImageAlpha(255);
                ColorCorrectionActivity.this.hslView.setCurrentRange(HSLView.colorRange.blue);
                float[] saveValue = ColorCorrectionActivity.this.hslValues.get(HSLView.colorRange.blue);
                if (saveValue == null) {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                } else {
                    setHslSliders(saveValue[0], saveValue[1], saveValue[2]);
                }
            }
        });
        hslChooseIndigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHslChooseAlpha();
                hslChooseIndigo.setImageAlpha(255);
                ColorCorrectionActivity.this.hslView.setCurrentRange(HSLView.colorRange.indigo);
                float[] saveValue = ColorCorrectionActivity.this.hslValues.get(HSLView.colorRange.indigo);
                if (saveValue == null) {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                } else {
                    setHslSliders(saveValue[0], saveValue[1], saveValue[2]);
                }
            }
        });
        hslChoosePurple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHslChooseAlpha();
                hslChoosePurple.setImageAlpha(255);
                ColorCorrectionActivity.this.hslView.setCurrentRange(HSLView.colorRange.purple);
                float[] saveValue = ColorCorrectionActivity.this.hslValues.get(HSLView.colorRange.purple);
                if (saveValue == null) {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                } else {
                    setHslSliders(saveValue[0], saveValue[1], saveValue[2]);
                }
            }
        });
        hslChoosePink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHslChooseAlpha();
                hslChoosePink.setImageAlpha(255);
                ColorCorrectionActivity.this.hslView.setCurrentRange(HSLView.colorRange.pink);
                float[] saveValue = ColorCorrectionActivity.this.hslValues.get(HSLView.colorRange.pink);
                if (saveValue == null) {
                    setHslSliders(0.0f, 0.0f, 0.0f);
                } else {
                    setHslSliders(saveValue[0], saveValue[1], saveValue[2]);
                }
            }
        });
        hslHueSeekBar.setProgress(0.0f);
        hslHueSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if (isFromUser) {
                    // Channel 0 is hue, 1 saturation and 2 lightness; each slider updates the view
                    // live while dragging.
                    ColorCorrectionActivity.this.hslView.adjustChannel(0, leftValue);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // The value is stored only on release, keyed by the range selected at that moment.
                // A range seen for the first time gets a new zeroed array, so releasing hue at 15
                // on orange stores {15, 0, 0}.
                float[] values = ColorCorrectionActivity.this.hslValues.get(hslView.getCurrentRange());
                if (values == null) {
                    values = new float[3];
                }
                values[0] = view.getLeftSeekBar().getProgress();
                ColorCorrectionActivity.this.hslValues.put(ColorCorrectionActivity.this.hslView.getCurrentRange(), values);
            }
        });
        hslSaturationSeekBar.setProgress(0.0f);
        hslSaturationSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if (isFromUser) {
                    ColorCorrectionActivity.this.hslView.adjustChannel(1, leftValue);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                float[] values = ColorCorrectionActivity.this.hslValues.get(hslView.getCurrentRange());
                if (values == null) {
                    values = new float[3];
                }
                values[1] = view.getLeftSeekBar().getProgress();
                ColorCorrectionActivity.this.hslValues.put(ColorCorrectionActivity.this.hslView.getCurrentRange(), values);
            }
        });
        hslSaturationSeekBar2.setProgress(0.0f);
        // This third bar is bound to the lightness view id and drives channel 2, which renderStep
        // replays from index 2 of the stored array.
        hslSaturationSeekBar2.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if (isFromUser) {
                    ColorCorrectionActivity.this.hslView.adjustChannel(2, leftValue);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                float[] values = ColorCorrectionActivity.this.hslValues.get(hslView.getCurrentRange());
                if (values == null) {
                    values = new float[3];
                }
                values[2] = view.getLeftSeekBar().getProgress();
                ColorCorrectionActivity.this.hslValues.put(ColorCorrectionActivity.this.hslView.getCurrentRange(), values);
            }
        });
        // The repair view receives the loading spinner and progress dialog to show while it works.
        repairView.setSpinKitView(loadingView);
        repairView.setProgressDialogView(progressDialogView);
        repairView.setPdProgress(progressDialogBar);
        // Opens the repair tool on currentBitmap in place of the GPU preview; Done later stores
        // the view's result file path.
        repairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentEdit.type = functionName.Repair;
                ColorCorrectionActivity.this.repairBar.setVisibility(View.VISIBLE);
                gpuImageView.setVisibility(View.GONE);
                ColorCorrectionActivity.this.repairView.setBitmap(ColorCorrectionActivity.this.currentBitmap);
                ColorCorrectionActivity.this.repairView.setVisibility(View.VISIBLE);
                ColorCorrectionActivity.this.repairViewLayout.setVisibility(View.VISIBLE);
                compareView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                showConfirmBar();
                editMode = 1;
            }
        });
        // The repair brush width is progress + 30, 30..120; the default of 30 gives the view's
        // width of 60 and is also what resetAllEdits restores.
        repairPaintSize.setMax(90);
        repairPaintSize.setProgress(30);
        repairPaintSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The width is set on every change, including setProgress calls, so resetAllEdits'
                // setProgress(30) puts the brush back to 60.
                ColorCorrectionActivity.this.repairView.setLineWidth(progress + 30);
                if (fromUser) {
                    // Previews the brush as a dot in the middle of the view while the bar moves.
                    PhotoRepairView view = ColorCorrectionActivity.this.repairView;
                    // A path from the center to the same point draws a single dot at the current
                    // stroke width, previewing the brush size.
                    view.displayPath.reset();
                    view.displayPath.moveTo(view.getWidth() / 2f, view.getHeight() / 2f);
                    view.displayPath.lineTo(view.getWidth() / 2f, view.getHeight() / 2f);
                    view.setDrawPath(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The preview dot disappears when the finger lifts.
                ColorCorrectionActivity.this.repairView.setDrawPath(false);
            }
        });
        repairView.setUndoBtn(repairUndoButton);
        repairView.setUndoTv(repairUndoText);
        repairView.setRedoBtn(repairRedoButton);
        repairView.setRedoTv(repairRedoText);
        repairUndoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorCorrectionActivity.this.repairView.undo();
            }
        });
        repairRedoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorCorrectionActivity.this.repairView.redo();
            }
        });
        // Opens the clone stamp tool on currentBitmap; Done stores the view's result file path.
        stampButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentEdit.type = functionName.Stamp;
                ColorCorrectionActivity.this.stampViewLayout.setVisibility(View.VISIBLE);
                ColorCorrectionActivity.this.stampView.setVisibility(View.VISIBLE);
                ColorCorrectionActivity.this.stampBar.setVisibility(View.VISIBLE);
                gpuImageView.setVisibility(View.GONE);
                ColorCorrectionActivity.this.stampView.setBitmap(ColorCorrectionActivity.this.currentBitmap);
                compareView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                showConfirmBar();
                editMode = 1;
            }
        });
        stampUndoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorCorrectionActivity.this.stampView.undo();
            }
        });
        stampRedoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorCorrectionActivity.this.stampView.redo();
            }
        });
        stampView.setUndoBtn(stampUndoButton);
        stampView.setUndoTv(stampUndoText);
        stampView.setRedoBtn(stampRedoButton);
        stampView.setRedoTv(stampRedoText);
        stampSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select mode hides both size bars and turns clone and erase off.
                ColorCorrectionActivity.this.stampSelectImage.setSelected(true);
                ColorCorrectionActivity.this.stampChangeImage.setSelected(false);
                ColorCorrectionActivity.this.stampEraseImage.setSelected(false);
                ColorCorrectionActivity.this.stampSelectText.setSelected(true);
                ColorCorrectionActivity.this.stampChangeText.setSelected(false);
                ColorCorrectionActivity.this.stampEraseText.setSelected(false);
                ColorCorrectionActivity.this.stampPaintSize.setVisibility(View.GONE);
                ColorCorrectionActivity.this.stampBlurSize.setVisibility(View.GONE);
                ColorCorrectionActivity.this.stampView.setCloneMode(false);
                ColorCorrectionActivity.this.stampView.setEraseMode(false);
            }
        });
        stampChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorCorrectionActivity.this.stampSelectImage.setSelected(false);
                ColorCorrectionActivity.this.stampChangeImage.setSelected(true);
                ColorCorrectionActivity.this.stampEraseImage.setSelected(false);
                ColorCorrectionActivity.this.stampSelectText.setSelected(false);
                ColorCorrectionActivity.this.stampChangeText.setSelected(true);
                ColorCorrectionActivity.this.stampEraseText.setSelected(false);
                ColorCorrectionActivity.this.stampPaintSize.setVisibility(View.GONE);
                ColorCorrectionActivity.this.stampBlurSize.setVisibility(View.GONE);
                ColorCorrectionActivity.this.stampView.setEraseMode(false);
                // Each click flips the view's follow setting and shows the label for the new
                // state. LoadImageTask clicks this button once after loading, so the first state
                // the user sees is the flipped default.
                ColorCorrectionActivity.this.stampView.setFollow(!ColorCorrectionActivity.this.stampView.followEnabled);
                ColorCorrectionActivity.this.stampChangeText.setText(ColorCorrectionActivity.this.stampView.followEnabled
                        ? R.string.stamp_follow : R.string.stamp_unfollow);
            }
        });
        stampEraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorCorrectionActivity.this.stampSelectImage.setSelected(false);
                ColorCorrectionActivity.this.stampChangeImage.setSelected(false);
                ColorCorrectionActivity.this.stampEraseImage.setSelected(true);
                ColorCorrectionActivity.this.stampSelectText.setSelected(false);
                ColorCorrectionActivity.this.stampChangeText.setSelected(false);
                ColorCorrectionActivity.this.stampEraseText.setSelected(true);
                // Only erase mode shows the brush and blur bars.
                ColorCorrectionActivity.this.stampPaintSize.setVisibility(View.VISIBLE);
                ColorCorrectionActivity.this.stampBlurSize.setVisibility(View.VISIBLE);
                ColorCorrectionActivity.this.stampView.setEraseMode(true);
            }
        });
        // Stamp radius is progress + 60, from 60 to 320; the bar starts at the view's current
        // radius minus 60, and resetAllEdits' progress of 120 sets a radius of 180.
        stampPaintSize.setMax(260);
        stampPaintSize.setProgress((int) (stampView.paintRadius - 60.0f));
        stampPaintSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ColorCorrectionActivity.this.stampView.setPaintRadius(((float) progress) + 60.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The blur radius is progress + 5, 5..60, as a blur needs a radius above 0; the default of
        // 5 gives the view's radius of 10 and is also what resetAllEdits restores.
        stampBlurSize.setMax(55);
        stampBlurSize.setProgress(5);
        stampBlurSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The listener applies the blur radius for programmatic changes as well, so
                // resetAllEdits' setProgress(5) gives a radius of 10.
                ColorCorrectionActivity.this.stampView.setBlurRadius((float) progress + 5.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Opens perspective correction on currentBitmap with all three bars at 0, matching a view
        // that has not been tilted or bent yet.
        skewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentEdit.type = functionName.Skew;
                ColorCorrectionActivity.this.perspectiveView.setBitmap(ColorCorrectionActivity.this.currentBitmap);
                ColorCorrectionActivity.this.horizontalSeekBar.setProgress(0.0f);
                ColorCorrectionActivity.this.verticalSeekBar.setProgress(0.0f);
                ColorCorrectionActivity.this.dragSeekBar.setProgress(0.0f);
                compareView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                enterSkewMode();
            }
        });
        horizontalSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressF, boolean fromUser) {
                if (fromUser) {
                    // valueA holds horizontal tilt, valueB vertical tilt and valueC bend;
                    // renderStep's Skew case applies them in that same order.
                    float value = currentEdit.valueA = progress;
                    ColorCorrectionActivity.this.perspectiveView.setHorizontalTilt(value);
                }
            }
        });
        verticalSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressF, boolean fromUser) {
                if (fromUser) {
                    float value = currentEdit.valueB = progress;
                    ColorCorrectionActivity.this.perspectiveView.setVerticalTilt(value);
                }
            }
        });
        dragSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressF, boolean fromUser) {
                if (fromUser) {
                    // The bar's whole steps are half-hundredths of bend, as applyBend needs fractions.
                    float value = currentEdit.valueC = progress * 0.005f;
                    ColorCorrectionActivity.this.perspectiveView.applyBend(value);
                }
            }
        });
        temperatureSeekBar.setProgress(0.0f);
        tintSeekBar.setProgress(0.0f);
        // One listener serves both white balance bars and tells them apart by reference.
        OnRangeChangedListener whiteBalanceListener = new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Temperature feeds valueA and tint valueB, as the shared sliders do.
                if (isFromUser && view == temperatureSeekBar) {
                    activeFilter.setPrimary(currentEdit.valueA = leftValue);
                } else if (isFromUser) {
                    activeFilter.setSecondary(currentEdit.valueB = leftValue);
                }
                // The preview re-renders on every change, including programmatic resets.
                gpuImageView.requestRender();
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        };
        temperatureSeekBar.setOnRangeChangedListener(whiteBalanceListener);
        tintSeekBar.setOnRangeChangedListener(whiteBalanceListener);
        // Opens white balance. configureSeekBar still resets both shared bars, which keeps their
        // values and the filter in step even though this tool hides them.
        whiteBalanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GPUImageWhiteBalanceFilter filter = new GPUImageWhiteBalanceFilter();
                ColorCorrectionActivity.this.activeFilter = new WhiteBalanceAdjuster(filter);
                ColorCorrectionActivity.this.currentEdit.type = functionName.WhiteBalance;
                configureSeekBar(ColorCorrectionActivity.this.primarySeekBar);
                configureSeekBar(ColorCorrectionActivity.this.secondSeekBar);
                // The white-balance bar's temperature and tint take the place of the shared sliders.
                ColorCorrectionActivity.this.func1Layout.setVisibility(View.GONE);
                ColorCorrectionActivity.this.func2Layout.setVisibility(View.GONE);
                ColorCorrectionActivity.this.whiteBalanceBar.setVisibility(View.VISIBLE);
                selectedKindText.setText("White balance");
                ColorCorrectionActivity.this.func1Text.setText("Temperature");
                ColorCorrectionActivity.this.func2Text.setText("Tint");
                compareView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                ColorCorrectionActivity.this.gpuImageView.setFilter(filter);
                enterFilterMode();
            }
        });
        gradientColors = new int[] {-1, -65536};
        hueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new filter is built on every click and the two listeners are replaced so they
                // capture that filter. valueA 0 and valueB 1 are stored at once, so Done without
                // touching a bar still records a shift of 0 and a saturation of 1.
                final HueFilter filter = new HueFilter();
                ColorCorrectionActivity.this.currentEdit.type = functionName.HUE;
                ColorCorrectionActivity.this.currentEdit.valueA = 0.0f;
                ColorCorrectionActivity.this.currentEdit.valueB = 1.0f;
                filter.setHueShift(0.0f);
                filter.setSaturation(1.0f);
                ColorCorrectionActivity.this.hueSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                        if (isFromUser) {
                            ColorCorrectionActivity.this.currentEdit.valueA = leftValue;
                            // Left values go straight to the filter and to currentEdit, and
                            // renderStep's HUE case applies the same two numbers.
                            filter.setHueShift(leftValue);
                            ColorCorrectionActivity.this.gpuImageView.requestRender();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    }

                    @Override
                    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    }
                });
                ColorCorrectionActivity.this.chromaSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                        if (isFromUser) {
                            ColorCorrectionActivity.this.currentEdit.valueB = leftValue;
                            filter.setSaturation(leftValue);
                            ColorCorrectionActivity.this.gpuImageView.requestRender();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    }

                    @Override
                    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    }
                });
                ColorCorrectionActivity.this.hueBar.setVisibility(View.VISIBLE);
                selectedKindText.setText("HUE");
                compareView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                ColorCorrectionActivity.this.gpuImageView.setFilter(filter);
                enterFilterMode();
            }
        });
        curveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentEdit.type = functionName.Curve;
                // Each channel starts as the diagonal from the lower-left to the upper-right corner;
                // point 0 repeats point 1. The filter follows the curves on the preview.
                CurveFilter filter = new CurveFilter();
                // The same filter goes to the preview and to the curve view, so edits in the curve
                // view are visible on the preview.
                gpuImageView.setFilter(filter);
                curveView.setCurveFilter(filter);
                curveView.setGpuImageView(gpuImageView);
                Point2 start = new Point2(curveView.curveBounds.left, curveView.curveBounds.bottom);
                Point2 middle = new Point2(curveView.curveBounds.centerX(), curveView.curveBounds.centerY());
                Point2 end = new Point2(curveView.curveBounds.right, curveView.curveBounds.top);
                // activePoints must point at rgbPoints before addPoint, because addPoint writes
                // into whatever list is active.
                curveView.activePoints = curveView.rgbPoints;
                curveView.addPoint(start);
                curveView.addPoint(start);
                curveView.addPoint(middle);
                curveView.addPoint(end);
                // The red, green and blue lists get the same diagonal through start, middle and
                // end.
                CurveView.addSegment(curveView.redPoints, start, middle, end);
                CurveView.addSegment(curveView.greenPoints, start, middle, end);
                CurveView.addSegment(curveView.bluePoints, start, middle, end);
                // The combined curve is selected, and the combined bar's marker is the only one
                // shown.
                ColorCorrectionActivity.this.curveView.setCurrentMode(0);
                selectedKindText.setText("curve");
                compareView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                enterCurveMode();
            }
        });
        // Mode 0 selects the combined curve; the channel buttons pick a single channel.
        curveBarRgb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorCorrectionActivity.this.curveView.setCurrentMode(0);
                ColorCorrectionActivity.this.curveBarRgbSelected.setVisibility(View.VISIBLE);
                ColorCorrectionActivity.this.curveBarRedSelected.setVisibility(View.INVISIBLE);
                ColorCorrectionActivity.this.curveBarGreenSelected.setVisibility(View.INVISIBLE);
                ColorCorrectionActivity.this.curveBarBlueSelected.setVisibility(View.INVISIBLE);
            }
        });
        curveBarRed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorCorrectionActivity.this.curveBarRedSelected.setVisibility(View.VISIBLE);
                ColorCorrectionActivity.this.curveBarRgbSelected.setVisibility(View.INVISIBLE);
                ColorCorrectionActivity.this.curveBarGreenSelected.setVisibility(View.INVISIBLE);
                ColorCorrectionActivity.this.curveBarBlueSelected.setVisibility(View.INVISIBLE);
                // Channel indices follow CurveView's numbering: red 1, green 2, blue 3.
                ColorCorrectionActivity.this.curveView.setCurrentMode(1);
            }
        });
        curveBarGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorCorrectionActivity.this.curveBarGreenSelected.setVisibility(View.VISIBLE);
                ColorCorrectionActivity.this.curveBarRgbSelected.setVisibility(View.INVISIBLE);
                ColorCorrectionActivity.this.curveBarRedSelected.setVisibility(View.INVISIBLE);
                ColorCorrectionActivity.this.curveBarBlueSelected.setVisibility(View.INVISIBLE);
                ColorCorrectionActivity.this.curveView.setCurrentMode(2);
            }
        });
        curveBarBlue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorCorrectionActivity.this.curveBarBlueSelected.setVisibility(View.VISIBLE);
                ColorCorrectionActivity.this.curveBarRgbSelected.setVisibility(View.INVISIBLE);
                ColorCorrectionActivity.this.curveBarRedSelected.setVisibility(View.INVISIBLE);
                ColorCorrectionActivity.this.curveBarGreenSelected.setVisibility(View.INVISIBLE);
                ColorCorrectionActivity.this.curveView.setCurrentMode(3);
            }
        });
        // While the button is held, the curve overlay and channel bar disappear so the preview is
        // unobscured; returning true consumes the down event so the up event also arrives here.
        curveHideButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ColorCorrectionActivity.this.curveView.setVisibility(View.GONE);
                        ColorCorrectionActivity.this.curveRgbBar.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_UP:
                        ColorCorrectionActivity.this.curveView.setVisibility(View.VISIBLE);
                        ColorCorrectionActivity.this.curveRgbBar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Redo appends the popped record and renders only that record on currentBitmap, which
        // after an undo holds the state before it. With history NONE, A, B, an undo leaves NONE,
        // A; redo puts B back and renders B on A's result.
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!redoStack.empty()) {
                    EditRecord record = redoStack.pop();
                    editHistory.add(record);
                    ColorCorrectionActivity.this.renderTask = new RenderStepTask();
                    ColorCorrectionActivity.this.renderTask.execute(new EditRecord[] {record});
                }
            }
        });
        // The NONE record at index 0 is never removed. After removing the last record,
        // ApplyFiltersTask rebuilds currentBitmap from history instead of reverting it in place.
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editHistory.size() > 1) {
                    EditRecord record = editHistory.remove(editHistory.size() - 1);
                    redoStack.push(record);
                    ColorCorrectionActivity.this.applyFiltersTask = new ApplyFiltersTask();
                    ColorCorrectionActivity.this.applyFiltersTask.execute();
                }
            }
        });
        // Sharpness uses only the first slider, so the second bar stays hidden.
        sharpnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GPUImageSharpenFilter filter = new GPUImageSharpenFilter();
                ColorCorrectionActivity.this.activeFilter = new SharpnessAdjuster(filter);
                ColorCorrectionActivity.this.currentEdit.type = functionName.Sharpness;
                configureSeekBar(ColorCorrectionActivity.this.primarySeekBar);
                ColorCorrectionActivity.this.func1Layout.setVisibility(View.VISIBLE);
                ColorCorrectionActivity.this.func2Layout.setVisibility(View.GONE);
                selectedKindText.setText("Sharpness");
                ColorCorrectionActivity.this.func1Text.setText("Sharpness");
                compareView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                ColorCorrectionActivity.this.gpuImageView.setFilter(filter);
                enterFilterMode();
            }
        });
        // Highlight/shadow uses both shared bars: the first as highlight (valueA) and the second
        // as shadow (valueB).
        highlightShadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GPUImageHighlightShadowFilter filter = new GPUImageHighlightShadowFilter();
                ColorCorrectionActivity.this.activeFilter = new ToneAdjuster(filter);
                ColorCorrectionActivity.this.currentEdit.type = functionName.Tone;
                configureSeekBar(ColorCorrectionActivity.this.primarySeekBar);
                configureSeekBar(ColorCorrectionActivity.this.secondSeekBar);
                ColorCorrectionActivity.this.func1Layout.setVisibility(View.VISIBLE);
                ColorCorrectionActivity.this.func2Layout.setVisibility(View.VISIBLE);
                selectedKindText.setText("Highlight/Shadow");
                ColorCorrectionActivity.this.func1Text.setText("Highlight");
                ColorCorrectionActivity.this.func2Text.setText("Shadow");
                compareView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                ColorCorrectionActivity.this.gpuImageView.setFilter(filter);
                enterFilterMode();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel drops the tool's work: nothing is appended, and the preview goes back to
                // currentBitmap.
                ColorCorrectionActivity.this.resetAllEdits();
            }
        });
        // History starts with a NONE record, then currentEdit becomes a record with no type set
        // here; Done appends it only after a tool button has set a type.
        redoStack = new Stack<>();
        editHistory = new ArrayList<>();
        currentEdit = new EditRecord(functionName.NONE);
        editHistory.add(currentEdit);
        currentEdit = new EditRecord();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tool results are read into the record before resetAllEdits, which clears the
                // views, the HSL map and the curve lists.
                EditRecord record = ColorCorrectionActivity.this.currentEdit;
                if (record.type == functionName.Partial) {
                    // Partial, repair and stamp results are file paths; renderStep decodes these
                    // files on replay instead of recomputing the edit.
                    record.partialPath = ColorCorrectionActivity.this.partialPaintView.getResultPath();
                } else if (record.type == functionName.HSL) {
                    // A copy, because resetAllEdits clears hslValues right after.
                    record.hslMap = new HashMap<>(ColorCorrectionActivity.this.hslValues);
                } else if (record.type == functionName.Repair) {
                    record.repairPath = ColorCorrectionActivity.this.repairView.getRepairPath();
                } else if (record.type == functionName.Stamp) {
                    record.stampPath = ColorCorrectionActivity.this.stampView.getPath();
                } else if (record.type == functionName.Curve) {
                    // Copies, because resetAllEdits clears the view's lists.
                    record.curveA = new ArrayList<>(curveView.rgbPoints);
                    record.curveB = new ArrayList<>(curveView.redPoints);
                    record.curveC = new ArrayList<>(curveView.greenPoints);
                    record.curveD = new ArrayList<>(curveView.bluePoints);
                    record.curveE = new RectF(curveView.curveBounds);
                }
                // resetAllEdits also replaces currentEdit through showMainMenu; the local record
                // still points at the finished one.
                ColorCorrectionActivity.this.resetAllEdits();
                if (record.type != null) {
                    editHistory.add(record);
                    // A new edit starts a new branch, so records undone earlier can no longer be
                    // redone.
                    redoStack.clear();
                    ColorCorrectionActivity.this.renderTask = new RenderStepTask();
                    ColorCorrectionActivity.this.renderTask.execute(new EditRecord[] {record});
                }
            }
        });
        // Inside a tool, back only cancels it. On the main menu it writes currentBitmap as a
        // quality-100 JPEG named "edit_pro.jpg" in app storage, stores that path under
        // "edit_pro_result_file_path" and closes; a failed write is ignored and the activity still
        // closes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ColorCorrectionActivity.this.editMode != -1) {
                    ColorCorrectionActivity.this.resetAllEdits();
                    return;
                }
                try {
                    Bitmap result = Bitmap.createBitmap(currentBitmap);
                    File output = new File(getFilesDir(), "edit_pro.jpg");
                    FileOutputStream fos = new FileOutputStream(output);
                    try {
                        result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        PreferenceManager.getDefaultSharedPreferences(ColorCorrectionActivity.this).edit()
                                .putString("edit_pro_result_file_path", output.getAbsolutePath()).apply();
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } catch (Exception e) {
                }
                ColorCorrectionActivity.this.finish();
                ColorCorrectionActivity.this.overridePendingTransition(0, R.anim.activity_out);
            }
        });
        // Saving needs a live, not recycled bitmap; otherwise the click does nothing.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    try {
                        String packageName = getPackageName();
                        // The DCIM subfolder is chosen by the first check that accepts the package
                        // name, with the camera folder check first. If none accepts it, outputPath
                        // keeps the value from the intent.
                        if (ExifHelper.useCameraFolder()) {
                            ColorCorrectionActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "Camera" + File.separator + "IMG_"
                                    + ColorCorrectionActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isInvalid(packageName)) {
                            ColorCorrectionActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "one s20 camera" + File.separator + "IMG_"
                                    + ColorCorrectionActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isAlwaysTrue(packageName)) {
                            ColorCorrectionActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "funny camera" + File.separator + "IMG_"
                                    + ColorCorrectionActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isAlwaysValid(packageName)) {
                            ColorCorrectionActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "cool mi camera" + File.separator + "IMG_"
                                    + ColorCorrectionActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isBlank(packageName)) {
                            ColorCorrectionActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "one s10 camera" + File.separator + "IMG_"
                                    + ColorCorrectionActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isHidden(packageName)) {
                            ColorCorrectionActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "s20 camera" + File.separator + "IMG_"
                                    + ColorCorrectionActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isDefault(packageName)) {
                            ColorCorrectionActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "s camera 2" + File.separator + "IMG_"
                                    + ColorCorrectionActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isEmpty(packageName)) {
                            ColorCorrectionActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "funny camera" + File.separator + "IMG_"
                                    + ColorCorrectionActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isUnset(packageName)) {
                            ColorCorrectionActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "one hw camera" + File.separator + "IMG_"
                                    + ColorCorrectionActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isPending(packageName)) {
                            ColorCorrectionActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "photo editor" + File.separator + "IMG_"
                                    + ColorCorrectionActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isLocked(packageName)) {
                            ColorCorrectionActivity.this.outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "funny camera" + File.separator + "IMG_"
                                    + ColorCorrectionActivity.this.dateFormat.format(new Date()) + ".jpg").getPath();
                        }
                        // The preference defaults to true, so the first save shows the dialog;
                        // once the user unticks it there, later saves go through
                        // saveWithoutDialog.
                        if (!PreferenceManager.getDefaultSharedPreferences(ColorCorrectionActivity.this.getApplicationContext())
                                .getBoolean("editpro_save_dialog_need_show", true)) {
                            ColorCorrectionActivity.this.saveWithoutDialog();
                            return;
                        }
                        ColorCorrectionActivity.this.showSaveDialog();
                        return;
                    } catch (Exception ee) {
                        return;
                    }
                }
            }
        });
        // Holding the compare view shows originalBitmap on the preview; releasing shows
        // currentBitmap again. Returning true consumes the down event so the matching up event is
        // delivered.
        compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (ColorCorrectionActivity.this.gpuImageView != null && ColorCorrectionActivity.this.originalBitmap != null) {
                            gpuImageView.setImage(originalBitmap);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (ColorCorrectionActivity.this.gpuImageView != null && ColorCorrectionActivity.this.currentBitmap != null) {
                            gpuImageView.setImage(currentBitmap);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // The two extras are the keys written by start().
        Intent intent = getIntent();
        if (intent != null) {
            inputPath = intent.getStringExtra("input_path");
            outputPath = intent.getStringExtra("output_path");
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadImageTask();
        // A null input path reaches loadBitmap, which returns null, and onPostExecute then shows
        // the error toast.
        loadTask.execute(new String[] {inputPath});
        // With no window background, only the layout's own views are drawn behind the content.
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * Replays one edit-history record on the current bitmap.
     *
     * @param record the edit record to re-render
     * @return the resulting bitmap
     */
    private Bitmap renderStep(EditRecord record) {
        Bitmap resultBitmap;
        // Each case returns a whole new bitmap for the record. File-backed cases decode their
        // stored file and ignore currentBitmap; filter cases render on currentBitmap. This is why
        // ApplyFiltersTask can start a replay at the last Repair, Stamp, HDR or Optimized record.
        switch (record.type) {
            case NONE:
                // A mutable ARGB_8888 copy, so the original stays unchanged for the compare view
                // and later replays.
                resultBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                break;
            case Partial:
                // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                // decoded, and that null becomes currentBitmap.
                resultBitmap = BitmapFactory.decodeFile(record.partialPath);
                break;
            case HDR:
                resultBitmap = BitmapFactory.decodeFile(record.hdrPath);
                break;
            case Optimized:
                resultBitmap = BitmapFactory.decodeFile(record.optimizedPath);
                break;
            case HSL: {
                // The HSL view is loaded with currentBitmap, and then each stored range is
                // selected in turn and its nonzero channel values applied.
                hslView.setBitmap(currentBitmap);
                for (Map.Entry<HSLView.colorRange, float[]> entry : record.hslMap.entrySet()) {
                    hslView.setCurrentRange(entry.getKey());
                    float[] values = entry.getValue();
                    int ch = 0;
                    // Waits until the view has finished applying the previous channel, and the last
                    // one before the range changes.
                    while (ch < 3 || hslView.applying) {
                        if (!hslView.applying) {
                            switch (ch) {
                                case 0:
                                    if (values[0] != 0.0f) {
                                        hslView.adjustChannel(0, values[0]);
                                    }
                                    break;
                                case 1:
                                    if (values[1] != 0.0f) {
                                        hslView.adjustChannel(1, values[1]);
                                    }
                                    break;
                                case 2:
                                    if (values[2] != 0.0f) {
                                        hslView.adjustChannel(2, values[2]);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            ch++;
                        }
                    }
                }
                // The result is copied from the view.
                resultBitmap = hslView.copyBitmap();
                break;
            }
            case Repair:
                resultBitmap = BitmapFactory.decodeFile(record.repairPath);
                break;
            case Stamp:
                resultBitmap = BitmapFactory.decodeFile(record.stampPath);
                break;
            case Skew:
                // Same setter order as the three skew sliders: horizontal, vertical, then bend.
                perspectiveView.setBitmap(currentBitmap);
                perspectiveView.setHorizontalTilt(record.valueA);
                perspectiveView.setVerticalTilt(record.valueB);
                perspectiveView.applyBend(record.valueC);
                resultBitmap = perspectiveView.createResultBitmap();
                break;
            case Curve: {
                // The curve is rebuilt from the point lists and bounds copied on Done, not from
                // the curve view, which resetAllEdits has cleared.
                CurveFilter curveFilter = new CurveFilter();
                curveFilter.setCurve(
                    record.curveA, record.curveB, record.curveC, record.curveD, record.curveE
                );
                resultBitmap = renderWithFilter(curveFilter);
                break;
            }
            case HUE: {
                HueFilter hueFilter = new HueFilter();
                hueFilter.setHueShift(record.valueA);
                hueFilter.setSaturation(record.valueB);
                resultBitmap = renderWithFilter(hueFilter);
                break;
            }
            case Sharpness: {
                GPUImageSharpenFilter sharpnessFilter = new GPUImageSharpenFilter();
                // activeFilter is replaced here with an adjuster for the replay filter, and
                // setPrimary receives the stored valueA as it did from the slider.
                activeFilter = new SharpnessAdjuster(sharpnessFilter);
                activeFilter.setPrimary(record.valueA);
                resultBitmap = renderWithFilter(sharpnessFilter);
                break;
            }
            case Tone: {
                GPUImageHighlightShadowFilter toneFilter = new GPUImageHighlightShadowFilter();
                activeFilter = new ToneAdjuster(toneFilter);
                activeFilter.setPrimary(record.valueA);
                activeFilter.setSecondary(record.valueB);
                resultBitmap = renderWithFilter(toneFilter);
                break;
            }
            case WhiteBalance: {
                GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                activeFilter = new WhiteBalanceAdjuster(whiteBalanceFilter);
                activeFilter.setPrimary(record.valueA);
                activeFilter.setSecondary(record.valueB);
                resultBitmap = renderWithFilter(whiteBalanceFilter);
                break;
            }
            // Any other type yields null, which then becomes currentBitmap.
            default:
                resultBitmap = null;
                break;
        }
        return resultBitmap;
    }

    /**
     * Applies a single filter to the current bitmap off-screen and returns the filtered result.
     */
    private Bitmap renderWithFilter(GPUImageFilter filter) {
        // Renders currentBitmap through the filter into an off-screen buffer and returns that
        // buffer's pixels.
        filter.destroy();
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        // The preview renderer's flip flags are copied, so the result matches what the preview
        // showed.
        renderer.setRotation(
            Rotation.NORMAL,
            gpuImageView.getGPUImage().getRenderer().isFlippedHorizontally(),
            gpuImageView.getGPUImage().getRenderer().isFlippedVertically()
        );
        renderer.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        // The buffer has currentBitmap's size, so the result keeps its dimensions: a 4000 by 3000
        // input gives a 4000 by 3000 output.
        PixelBuffer buffer = new PixelBuffer(
            currentBitmap.getWidth(), currentBitmap.getHeight()
        );
        buffer.setRenderer(renderer);
        renderer.setImageBitmap(currentBitmap);
        Bitmap resultBitmap = buffer.getBitmap();
        // After reading the pixels, the filter, the renderer's image and the buffer are released.
        filter.destroy();
        renderer.deleteImage();
        buffer.destroy();
        return resultBitmap;
    }

    /**
     * Returns the layout to the function selector, sets editMode to -1 and gives currentEdit a
     * fresh record. It hides bars but leaves the tool views to resetAllEdits.
     */
    final void showMainMenu() {
        editMode = -1;
        partialBar.setVisibility(View.GONE);
        hslBar.setVisibility(View.GONE);
        repairBar.setVisibility(View.GONE);
        stampBar.setVisibility(View.GONE);
        stampView.setVisibility(View.GONE);
        stampViewLayout.setVisibility(View.GONE);
        whiteBalanceBar.setVisibility(View.GONE);
        hueBar.setVisibility(View.GONE);
        cropBar.setVisibility(View.GONE);
        func1Layout.setVisibility(View.GONE);
        func2Layout.setVisibility(View.GONE);
        doneOrCancelBar.setVisibility(View.GONE);
        hideCurveViews();
        functionSelectBar.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.VISIBLE);
        redoButton.setVisibility(View.VISIBLE);
        currentEdit = new EditRecord();
    }

    final void hideCurveViews() {
        curveView.setVisibility(View.GONE);
        curveRgbBar.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the undo and redo buttons' layout space while the Done/Cancel bar replaces
     * the function selector.
     */
    final void showConfirmBar() {
        undoButton.setVisibility(View.INVISIBLE);
        redoButton.setVisibility(View.INVISIBLE);
        functionSelectBar.setVisibility(View.GONE);
        doneOrCancelBar.setVisibility(View.VISIBLE);
    }

    /**
     * Closes any tool without keeping its work: it shows the main menu, restores the preview with
     * a no-op filter on currentBitmap, hides and resets every tool view and gesture layout, and
     * returns each slider to its starting value.
     */
    final void resetAllEdits() {
        compareView.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        editMode = -1;
        showMainMenu();
        gpuImageView.setVisibility(View.VISIBLE);
        // A plain GPUImageFilter passes the image through unchanged.
        gpuImageView.setFilter(new GPUImageFilter());
        // setImage is posted so it runs after the visibility change above has been handled by the
        // UI thread.
        gpuImageView.post(new Runnable() {
            @Override
            public void run() {
                gpuImageView.setImage(currentBitmap);
            }
        });
        partialPaintView.setVisibility(View.GONE);
        partialViewLayout.getController().resetState();
        partialViewLayout.setVisibility(View.GONE);
        partialPaintView.reset();
        perspectiveView.setVisibility(View.GONE);
        perspectiveViewLayout.getController().resetState();
        perspectiveViewLayout.setVisibility(View.GONE);
        stampView.setVisibility(View.GONE);
        stampView.resetState();
        stampViewLayout.getController().resetState();
        stampViewLayout.setVisibility(View.GONE);
        repairView.setVisibility(View.GONE);
        repairViewLayout.getController().resetState();
        repairViewLayout.setVisibility(View.GONE);
        hslView.reset();
        hslView.setVisibility(View.GONE);
        hslViewLayout.getController().resetState();
        hslViewLayout.setVisibility(View.GONE);
        repairBar.setVisibility(View.GONE);
        repairView.clearAll();
        curveView.clear();
        // Sliders are zeroed before the map is cleared; the listeners ignore non-user changes, so
        // neither step writes back into hslValues.
        setHslSliders(0.0f, 0.0f, 0.0f);
        hslValues.clear();
        repairPaintSize.setProgress(30);
        // Progress 120 gives a stamp radius of 180, and blur 5 gives 10 through the listeners
        // above.
        stampPaintSize.setProgress(120);
        stampBlurSize.setProgress(5);
        hueSeekBar.setProgress(0.0f);
        // Chroma returns to 1, matching the saturation that the hue button stores when it opens.
        chromaSeekBar.setProgress(1.0f);
        horizontalSeekBar.setProgress(0.0f);
        verticalSeekBar.setProgress(0.0f);
        dragSeekBar.setProgress(0.0f);
        temperatureSeekBar.setProgress(0.0f);
        tintSeekBar.setProgress(0.0f);
    }

    /**
     * The back key behaves exactly like the back button: it cancels an open tool, or on the main
     * menu writes "edit_pro.jpg", stores its path and closes. It consumes the key in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (editMode != -1) {
            resetAllEdits();
        } else {
            try {
                Bitmap result = Bitmap.createBitmap(currentBitmap);
                File output = new File(getFilesDir(), "edit_pro.jpg");
                FileOutputStream fos = new FileOutputStream(output);
                try {
                    result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("edit_pro_result_file_path", output.getAbsolutePath()).apply();
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
            }
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        }
        return true;
    }

    /**
     * Moves the three HSL bars only; none of them calls the view, because their listeners act only
     * on user changes.
     */
    private void setHslSliders(float hueValue, float saturationValue, float lightnessValue) {
        if (hslHueSeekBar != null) {
            hslHueSeekBar.setProgress(hueValue);
        }
        if (hslSaturationSeekBar != null) {
            hslSaturationSeekBar.setProgress(saturationValue);
        }
        if (hslSaturationSeekBar2 != null) {
            hslSaturationSeekBar2.setProgress(lightnessValue);
        }
    }

    /**
     * Linear blend of one color channel, rounded. From 0 to 255 at f 0.5 gives 0 + round(127.5) =
     * 128.
     */
    private static int lerpChannel(int from, int to, float f) {
        return from + Math.round(f * (to - from));
    }

    /**
     * Opens this screen with the source and destination paths as extras. An empty or null source
     * path starts nothing.
     */
    public static void start(Activity sourceActivity, String sourcePath,
                             String destinationPath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }
        Intent intent = new Intent(sourceActivity, ColorCorrectionActivity.class);
        intent.setAction("null");
        intent.putExtra("input_path", sourcePath);
        intent.putExtra("output_path", destinationPath);
        sourceActivity.startActivity(intent);
        sourceActivity.overridePendingTransition(R.anim.activity_in, 0);
    }

    @Override
    public void onDestroy() {
        // The finish receiver is unregistered and a pending load is cancelled so it cannot deliver
        // to a destroyed activity.
        super.onDestroy();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Removes the intermediate bitmaps that edits stored on disk.
        for (EditRecord record : editHistory) {
            if (record.type == functionName.Repair) {
                new File(record.repairPath).delete();
                continue;
            }
            if (record.type == functionName.Stamp) {
                new File(record.stampPath).delete();
                continue;
            }
            if (record.type == functionName.HDR) {
                new File(record.hdrPath).delete();
                continue;
            }
            if (record.type == functionName.Optimized) {
                new File(record.optimizedPath).delete();
            }
        }
    }

    /**
     * Offers resolutions built from the current bitmap size, with "Original" and ".jpg"
     * preselected and outputPath as the destination.
     */
    private void showSaveDialog() {
        ArrayList<ResolutionOption> resolutionOptions = ResolutionHelper.buildResolutionOptions(getResources(),
                currentBitmap.getWidth(), currentBitmap.getHeight());
        new SaveDialog(this, "Original", ".jpg", outputPath, resolutionOptions, new SaveCallback() {
            @Override
            public final void onSaved(SaveOption saveOptions, boolean showNextTime) {
                // When the user unticks showing the dialog again, the chosen resolution label and
                // format are stored, and the flag is cleared so saveWithoutDialog can reuse them
                // next time.
                if (!showNextTime) {
                    PreferenceManager.getDefaultSharedPreferences(ColorCorrectionActivity.this.getApplicationContext())
                            .edit().putBoolean("editpro_save_dialog_need_show", false).apply();
                    String quality = ResolutionHelper.getResolutionLabel(saveOptions);
                    PreferenceManager.getDefaultSharedPreferences(ColorCorrectionActivity.this.getApplicationContext())
                            .edit().putString("editpro_save_quality_without_show_save_dialog", quality)
                            .putString("editpro_save_format_without_show_save_dialog", saveOptions.format).apply();
                }
                // The options are stored before startSave, because resizeCurrentBitmap and
                // saveImage both read them.
                ColorCorrectionActivity.this.SaveOption = saveOptions;
                ColorCorrectionActivity.this.startSave();
            }

            @Override
            public final void onError() {
                ToastUtils.makeText(ColorCorrectionActivity.this, R.string.error, 0).show();
            }
        }).show();
    }

    /**
     * Scales currentBitmap to the chosen width with one factor on both axes, so the aspect ratio
     * is kept: a target width of 1080 from 4320 by 3240 gives 0.25 and 1080 by 810. currentBitmap
     * is replaced, so any later edit also uses the resized image.
     */
    final boolean resizeCurrentBitmap() {
        if (SaveOption == null) {
            return false;
        }
        ResolutionOption option = SaveOption.resolution;
        // A missing resolution, null options or a failure, including running out of memory,
        // returns false, and startSave then shows the error toast.
        if (option != null) {
            int width = option.width;
            try {
                int sourceWidth = currentBitmap.getWidth();
                int sourceHeight = currentBitmap.getHeight();
                float scaleRatio = (float) width * 1.0f / (float) sourceWidth;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleRatio, scaleRatio);
                currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
                return true;
            } catch (Exception | OutOfMemoryError e) {
            }
        }
        return false;
    }

    /**
     * Writes a quality-100 JPEG to the path, deleting any existing file first. It returns true
     * once compress, flush and close finish without an exception, and false for a null or recycled
     * bitmap.
     */
    public static boolean saveJpeg(Bitmap bitmap, String outputPath) {
        boolean success;
        if (bitmap != null && !bitmap.isRecycled()) {
            File outputFile = new File(outputPath);
            if (outputFile.exists()) {
                outputFile.delete();
            }
            try {
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                success = true;
            } catch (Exception e) {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Same as saveJpeg but writes PNG; PNG is lossless, so the quality argument has no effect.
     */
    public static boolean savePng(Bitmap bitmap, String filePath) {
        boolean success;
        if (bitmap != null && !bitmap.isRecycled()) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                success = true;
            } catch (Exception e) {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /** Saves with the quality and format remembered from an earlier save dialog. */
    private void saveWithoutDialog() {
        String selectResolutionLabel = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("editpro_save_quality_without_show_save_dialog", null);
        String selectFormat = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("editpro_save_format_without_show_save_dialog", null);
        // Both stored values must exist. The dialog is built with them preselected and its save
        // button clicked in code without showing it, so the same callback path runs as for a
        // visible dialog.
        if (selectResolutionLabel != null && selectFormat != null) {
            ArrayList<ResolutionOption> resolutionOptions = ResolutionHelper.buildResolutionOptions(getResources(),
                    currentBitmap.getWidth(), currentBitmap.getHeight());
            new SaveDialog(this, selectResolutionLabel, selectFormat, outputPath, resolutionOptions,
                    new SaveCallback() {
                        @Override
                        public void onSaved(SaveOption saveOptions, boolean showNextTime) {
                            ColorCorrectionActivity.this.SaveOption = saveOptions;
                            ColorCorrectionActivity.this.startSave();
                        }

                        @Override
                        public void onError() {
                            ToastUtils.makeText(ColorCorrectionActivity.this, R.string.error, 0).show();
                        }
                    }).saveButton.performClick();
            return;
        }
        // With either value missing, the normal dialog is shown instead.
        showSaveDialog();
    }

    /**
     * Resets a shared slider to the range 0 to 10 with 10 sections, so each step is 1, and sets
     * the progress to 0 with this activity's colors and sizes. The builder values are copied onto
     * the bar, the layout is rebuilt, and the listener is called with fromUser false so the
     * adjusters are not updated.
     */
    private void configureSeekBar(BubbleSeekBar bar) {
        BubbleConfigBuilder configBuilder = bar.getConfigBuilder();
        configBuilder.min = 0.0F;
        configBuilder.progress = 0.0F;
        configBuilder.max = 10.0F;
        configBuilder.progress = 0.0F;
        configBuilder.sectionCount = 10;
        configBuilder.sectionTextColor = configBuilder.trackColor = ContextCompat.getColor(this, R.color.track_color);
        int color = ContextCompat.getColor(this, R.color.second_track_color);
        configBuilder.progressTrackColor = color;
        configBuilder.thumbColor = color;
        configBuilder.thumbTextColor = color;
        configBuilder.bubbleColor = color;
        configBuilder.thumbColor = ContextCompat.getColor(this, R.color.second_track_color);
        configBuilder.bubbleColor = ContextCompat.getColor(this, R.color.bubble_color);
        configBuilder.bubbleTextSize = MiuiUtils.spToPx(12);
        configBuilder.trackSize = MiuiUtils.dpToPx(1);
        configBuilder.progressTrackSize = MiuiUtils.dpToPx(1);
        configBuilder.thumbRadius = MiuiUtils.dpToPx(8);
        configBuilder.thumbRadiusOnDragging = MiuiUtils.dpToPx(8);
        configBuilder.showBubbleWhileDragging = true;
        configBuilder.touchToSeek = true;
        BubbleSeekBar target = configBuilder.seekBar;
        target.min = configBuilder.min;
        target.max = configBuilder.max;
        target.progress = configBuilder.progress;
        target.floatType = configBuilder.floatType;
        target.trackSize = configBuilder.trackSize;
        target.progressTrackSize = configBuilder.progressTrackSize;
        target.thumbRadius = configBuilder.thumbRadius;
        target.thumbRadiusOnDragging = configBuilder.thumbRadiusOnDragging;
        target.trackColor = configBuilder.trackColor;
        target.progressTrackColor = configBuilder.progressTrackColor;
        target.thumbColor = configBuilder.thumbColor;
        target.sectionCount = configBuilder.sectionCount;
        target.showSectionMark = configBuilder.showSectionMark;
        target.autoAdjustSectionMark = configBuilder.autoAdjustSectionMark;
        target.showSectionText = configBuilder.showSectionText;
        target.sectionTextSize = configBuilder.sectionTextSize;
        target.sectionTextColor = configBuilder.sectionTextColor;
        target.showThumbText = configBuilder.showThumbText;
        target.thumbTextSize = configBuilder.thumbTextSize;
        target.sectionTextInterval = configBuilder.sectionTextInterval;
        target.seekBySection = configBuilder.seekBySection;
        target.thumbTextColor = configBuilder.thumbTextColor;
        target.alwaysShowBubble = configBuilder.alwaysShowBubble;
        target.A = configBuilder.x;
        target.touchToSeek = configBuilder.touchToSeek;
        target.showBubbleWhileDragging = configBuilder.showBubbleWhileDragging;
        target.z = configBuilder.A;
        target.bubbleColor = configBuilder.bubbleColor;
        target.bubbleTextSize = configBuilder.bubbleTextSize;
        target.bubbleTextColor = configBuilder.bubbleTextColor;
        target.B = configBuilder.E;
        target.C = configBuilder.F;
        target.D = configBuilder.G;
        target.E = configBuilder.H;
        // Applying the copied fields and rebuilding the section texts must come after the copy
        // above, or the bar keeps its old range.
        target.applyConfig();
        target.buildSectionTexts();
        if (target.onProgressChangedListener != null) {
            target.onProgressChangedListener.onProgressChanged(target.getProgress(), target.getProgressFloat(), false);
            target.getProgress();
            target.getProgressFloat();
        }
        target.sectionTextSource = null;
        target.requestLayout();
    }

    /**
     * Shared entry for the GPU filter tools. Callers set the preview's filter first; the posted
     * setImage then shows currentBitmap through it once the preview is visible. Perspective and
     * curve views are hidden in case the previous tool left them on.
     */
    private void enterFilterMode() {
        editMode = 1;
        gpuImageView.setVisibility(View.VISIBLE);
        gpuImageView.post(new Runnable() {
            @Override
            public void run() {
                gpuImageView.setImage(currentBitmap);
            }
        });
        perspectiveView.setVisibility(View.GONE);
        perspectiveViewLayout.setVisibility(View.GONE);
        cropBar.setVisibility(View.GONE);
        hideCurveViews();
        showConfirmBar();
    }

    /**
     * Alpha 0 hides every swatch's marker image; the chosen swatch then sets its own back to 255.
     */
    private void clearHslChooseAlpha() {
        hslChooseRed.setImageAlpha(0);
        hslChooseOrange.setImageAlpha(0);
        hslChooseYellow.setImageAlpha(0);
        hslChooseGreen.setImageAlpha(0);
        hslChooseBlue.setImageAlpha(0);
        hslChooseIndigo.setImageAlpha(0);
        hslChoosePurple.setImageAlpha(0);
        hslChoosePink.setImageAlpha(0);
    }

    /** Maps an angle in radians onto the hue wheel colors. */
    private static int hueToColor(float angle) {
        // Divides by 2π to get a fraction of a full turn, and negative fractions wrap up by one
        // turn. For example, π/2 gives 0.25, position 1.5 and a halfway blend between the second
        // and third stops; -π/2 wraps to 0.75 and position 4.5.
        float unit = (float) (angle / 6.283185307179586);
        if (unit < 0.0F) {
            unit += 1.0F;
        }
        // A fraction at or below 0, which includes angles below -2π since they stay negative after
        // one wrap, gives the first stop; 1 and above give the last.
        if (unit <= 0.0F) {
            return HUE_COLORS[0];
        }
        if (unit >= 1.0F) {
            return HUE_COLORS[HUE_COLORS.length - 1];
        }
        float position = unit * (HUE_COLORS.length - 1);
        int index = (int) position;
        float fraction = position - index;
        int from = HUE_COLORS[index];
        int to = HUE_COLORS[index + 1];
        return Color.argb(lerpChannel(Color.alpha(from), Color.alpha(to), fraction),
                lerpChannel(Color.red(from), Color.red(to), fraction),
                lerpChannel(Color.green(from), Color.green(to), fraction),
                lerpChannel(Color.blue(from), Color.blue(to), fraction));
    }

    /**
     * Like enterFilterMode, but it also shows the curve overlay and channel bar on top of the
     * preview.
     */
    private void enterCurveMode() {
        editMode = 1;
        gpuImageView.setVisibility(View.VISIBLE);
        gpuImageView.post(new Runnable() {
            @Override
            public void run() {
                gpuImageView.setImage(currentBitmap);
            }
        });
        curveView.setVisibility(View.VISIBLE);
        curveRgbBar.setVisibility(View.VISIBLE);
        cropBar.setVisibility(View.GONE);
        perspectiveView.setVisibility(View.GONE);
        perspectiveViewLayout.setVisibility(View.GONE);
        showConfirmBar();
    }

    /**
     * Sets editMode to 0 and swaps the GPU preview for the perspective view and its slider bar.
     */
    private void enterSkewMode() {
        editMode = 0;
        perspectiveView.setVisibility(View.VISIBLE);
        perspectiveViewLayout.setVisibility(View.VISIBLE);
        cropBar.setVisibility(View.VISIBLE);
        gpuImageView.setVisibility(View.GONE);
        hideCurveViews();
        showConfirmBar();
    }

    /**
     * Resizing must succeed before a save starts; otherwise an error toast is shown and nothing is
     * written. A running save is cancelled, and the new task receives the resized currentBitmap.
     */
    private void startSave() {
        if (!resizeCurrentBitmap()) {
            ToastUtils.makeText(this, R.string.error, 0).show();
            return;
        }
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        saveTask = new SaveTask();
        saveTask.execute(new Bitmap[] {currentBitmap});
    }

    /**
     * Shows a loading dialog, writes the bitmap on a background thread, then after 200 ms either
     * broadcasts the finish action on success or shows an error toast.
     */
    final class SaveTask extends AsyncTask {
        private Dialog loadingDialog;

        @Override
        protected final Object doInBackground(Object[] p1) {
            return saveImage((Bitmap[]) p1);
        }

        @Override
        protected final void onPostExecute(Object p8) {
            final Boolean result = (Boolean) p8;
            super.onPostExecute(result);
            loadingDialog.dismiss();
            // The Handler is created in onPostExecute, on the main thread, so the delayed runnable
            // runs there too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (result != null && result) {
                        LocalBroadcastManager.getInstance(ColorCorrectionActivity.this)
                                .sendBroadcast(new Intent("receiver_finish"));
                    } else {
                        ToastUtils.makeText(ColorCorrectionActivity.this, R.string.error, 0).show();
                    }
                }
            }, 200L);
        }

        /**
         * Returns false without an output path or save options. On API 29 and above it saves
         * through the media store into a DCIM subfolder chosen as the save button chooses it, and
         * updates outputPath to match. Below 29 it writes directly to outputPath.
         */
        private Boolean saveImage(Bitmap... params) {
            if (TextUtils.isEmpty(outputPath)) {
                return Boolean.FALSE;
            }
            if (SaveOption == null) {
                return Boolean.FALSE;
            }
            try {
                if (Build.VERSION.SDK_INT >= 29) {
                    String format = SaveOption.format;
                    String folder = null;
                    String packageName = getPackageName();
                    // Only ".png" and ".jpg" are handled; any other format returns false.
                    if (".png".equals(format)) {
                        if (ExifHelper.useCameraFolder()) {
                            String name = "IMG_" + dateFormat.format(new Date()) + ".png";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "Camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".png").getPath();
                            return MediaStoreUtils.savePngToGallery(ColorCorrectionActivity.this, params[0], name, "Camera");
                        }
                        // If no folder check accepts the package name, folder stays null and is
                        // passed as is to the gallery helper.
                        String name = "IMG_" + dateFormat.format(new Date()) + ".png";
                        if (TextChecks.isInvalid(packageName)) {
                            folder = "one s20 camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "one s20 camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".png").getPath();
                        } else if (TextChecks.isAlwaysTrue(packageName)) {
                            folder = "funny camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "funny camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".png").getPath();
                        } else if (TextChecks.isAlwaysValid(packageName)) {
                            folder = "cool mi camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "cool mi camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".png").getPath();
                        } else if (TextChecks.isBlank(packageName)) {
                            folder = "one s10 camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "one s10 camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".png").getPath();
                        } else if (TextChecks.isHidden(packageName)) {
                            folder = "s20 camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "s20 camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".png").getPath();
                        } else if (TextChecks.isDefault(packageName)) {
                            folder = "s camera 2";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "s camera 2" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".png").getPath();
                        } else if (TextChecks.isEmpty(packageName)) {
                            folder = "funny camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "funny camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".png").getPath();
                        } else if (TextChecks.isUnset(packageName)) {
                            folder = "one hw camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "one hw camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".png").getPath();
                        } else if (TextChecks.isPending(packageName)) {
                            folder = "photo editor";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "photo editor" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".png").getPath();
                        } else if (TextChecks.isLocked(packageName)) {
                            folder = "funny camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "funny camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".png").getPath();
                        }
                        return MediaStoreUtils.savePngToGallery(ColorCorrectionActivity.this, params[0], name, folder);
                    }
                    if (".jpg".equals(format)) {
                        if (ExifHelper.useCameraFolder()) {
                            String name = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "Camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".jpg").getPath();
                            return MediaStoreUtils.saveJpegToGallery(ColorCorrectionActivity.this, params[0], name, "Camera");
                        }
                        String name = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                        if (TextChecks.isInvalid(packageName)) {
                            folder = "one s20 camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "one s20 camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isAlwaysTrue(packageName)) {
                            folder = "funny camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "funny camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isAlwaysValid(packageName)) {
                            folder = "cool mi camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "cool mi camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isBlank(packageName)) {
                            folder = "one s10 camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "one s10 camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isHidden(packageName)) {
                            folder = "s20 camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "s20 camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isDefault(packageName)) {
                            folder = "s camera 2";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "s camera 2" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isEmpty(packageName)) {
                            folder = "funny camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "funny camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isUnset(packageName)) {
                            folder = "one hw camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "one hw camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isPending(packageName)) {
                            folder = "photo editor";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "photo editor" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".jpg").getPath();
                        } else if (TextChecks.isLocked(packageName)) {
                            folder = "funny camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                    + File.separator + "funny camera" + File.separator + "IMG_"
                                    + dateFormat.format(new Date()) + ".jpg").getPath();
                        }
                        return MediaStoreUtils.saveJpegToGallery(ColorCorrectionActivity.this, params[0], name, folder);
                    }
                    return Boolean.FALSE;
                }
                // Below API 29 a PNG save swaps ".jpg" in the path for ".png", so "IMG_x.jpg"
                // becomes "IMG_x.png"; a JPEG save uses the path unchanged.
                String format = SaveOption.format;
                if (".png".equals(format)) {
                    outputPath = outputPath.replace(".jpg", ".png");
                    return savePng(params[0], outputPath);
                }
                if (".jpg".equals(format)) {
                    return saveJpeg(params[0], outputPath);
                }
                return Boolean.FALSE;
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new LoadingDialog(ColorCorrectionActivity.this);
            loadingDialog.show();
        }
    }

    /** Rebuilds the current bitmap after an undo, starting from the last record that stored a full image. */
    final class ApplyFiltersTask extends AsyncTask {
        @Override
        protected final void onPostExecute(Object p2) {
            super.onPostExecute((Void) p2);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            gpuImageView.setFilter(new GPUImageFilter());
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView.setImage(currentBitmap);
            redoButton.setEnabled(true);
            if (editHistory.size() > 1) {
                undoButton.setEnabled(true);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
        }

        @Override
        protected final Object doInBackground(Object[] p1) {
            // Finds the last record that is Repair, Stamp, HDR or Optimized and replays from
            // there, since those decode a complete image from their file. With history NONE,
            // Sharpness, Repair, HUE it starts at index 2: Repair loads its file, then HUE filters
            // it. With none of those types it starts at 0, where NONE copies originalBitmap.
            int from = 0;
            for (int i = 0; i < editHistory.size(); i++) {
                if (editHistory.get(i).type == functionName.Repair
                        || editHistory.get(i).type == functionName.Stamp
                        || editHistory.get(i).type == functionName.HDR
                        || editHistory.get(i).type == functionName.Optimized) {
                    from = i;
                }
            }
            for (; from < editHistory.size(); from++) {
                currentBitmap = renderStep(editHistory.get(from));
            }
            return null;
        }
    }

    /**
     * Renders a single record, the first element of the array, on top of the current bitmap, and
     * shows it when done.
     */
    final class RenderStepTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] p1) {
            EditRecord[] records = (EditRecord[]) p1;
            currentBitmap = renderStep(records[0]);
            return null;
        }

        @Override
        protected final void onPostExecute(Object p1) {
            super.onPostExecute((Void) p1);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView.setImage(currentBitmap);
            // Undo is enabled because a record was just added; redo only while redoStack still
            // holds records.
            undoButton.setEnabled(true);
            if (!redoStack.empty()) {
                redoButton.setEnabled(true);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
        }
    }

    /**
     * Decodes the input in the background, then shows it, or shows an error toast when decoding
     * returned null.
     */
    final class LoadImageTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] p1) {
            return loadBitmap((String[]) p1);
        }

        @Override
        protected final void onPostExecute(Object p4) {
            Bitmap bmp = (Bitmap) p4;
            super.onPostExecute(bmp);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            if (bmp != null) {
                gpuImageView.setImage(bmp);
                // Clicking the stamp change button flips the stamp view's follow setting once and
                // sets its label.
                if (stampChangeButton != null) {
                    stampChangeButton.performClick();
                }
                // Flags in the default preferences can open a tool as soon as the image is loaded.
                // They are checked in the order repair, curve, HSL, partial. The click is posted, so
                // the tool reads its view's size after the first layout.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ColorCorrectionActivity.this);
                if (sp.getBoolean("edit_pro_open_repair", false) && repairButton != null) {
                    repairButton.post(repairButton::performClick);
                }
                if (sp.getBoolean("edit_pro_open_curve", false) && curveButton != null) {
                    curveButton.post(curveButton::performClick);
                }
                if (sp.getBoolean("edit_pro_open_hsl", false) && hslButton != null) {
                    hslButton.post(hslButton::performClick);
                }
                if (sp.getBoolean("edit_pro_open_partial", false) && partialButton != null) {
                    partialButton.post(partialButton::performClick);
                }
            } else {
                ToastUtils.makeText(ColorCorrectionActivity.this, R.string.error, 0).show();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        /**
         * Three routes: a path inside this app's package is decoded as a file and rotated by its
         * EXIF orientation; on API 29 and above any other path goes through the media store
         * helper; older versions decode the file and rotate it. currentBitmap is always a mutable
         * ARGB_8888 copy, so originalBitmap stays unchanged.
         */
        private Bitmap loadBitmap(String... paths) {
            int rotation;
            if (paths[0] != null) {
                try {
                    if (paths[0].contains(getPackageName())) {
                        originalBitmap = BitmapFactory.decodeFile(paths[0]);
                        rotation = ExifHelper.getRotation(ColorCorrectionActivity.this, paths[0]);
                        originalBitmap = ExifHelper.rotateBitmap(rotation, originalBitmap);
                        currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        return currentBitmap;
                    }
                    if (Build.VERSION.SDK_INT >= 29) {
                        originalBitmap = MediaStoreUtils.decodeBitmap(ColorCorrectionActivity.this, paths[0]);
                        currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        return currentBitmap;
                    }
                    originalBitmap = BitmapFactory.decodeFile(paths[0]);
                    rotation = ExifHelper.getRotation(ColorCorrectionActivity.this, paths[0]);
                    originalBitmap = ExifHelper.rotateBitmap(rotation, originalBitmap);
                    currentBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    return currentBitmap;
                } catch (Exception ignored) {
                    return null;
                } catch (OutOfMemoryError ignored) {
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Kind of each EditRecord. renderStep switches on it; Repair, Stamp, HDR and Optimized records
     * keep a file that onDestroy deletes and that ApplyFiltersTask uses as a replay starting
     * point.
     */
    public enum functionName {
        NONE,
        Partial,
        HDR,
        Optimized,
        HSL,
        Repair,
        Stamp,
        HUE,
        Skew,
        Curve,
        Sharpness,
        Tone,
        WhiteBalance
    }
}
