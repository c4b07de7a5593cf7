/*
 * Runs the camera screen: onCreate binds the views, clears the shared IndicatorState flags,
 * restores the saved flash, ratio and grid choices, starts a worker HandlerThread and wires each
 * control to a FunnyCameraActivity$N or helper listener before the camera is opened. Camera calls
 * are posted to mainHandler on that worker, while UI work comes back through runOnUiThread or
 * uiHandler, whose handleMessage serves burst shots, tips and the start of recordings. A photo
 * goes from takePicture through an optional countdown to onPictureTaken and a renderer task;
 * showBitmapToUi crops, collages and saves, and finishPhotoMode opens or repeats.
 */
package com.valsadex.funny.main.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.base.common.check.MediaStoreUtils;
import com.base.common.toast.ToastUtils;
import com.bramerel.posture.PostureChangeImg;
import com.bramerel.posture.PostureKindAdapter;
import com.bramerel.posture.PostureSelectAdapter;
import com.valsadex.funny.R;
import com.valsadex.funny.main.filter.helper.FilterFactory;
import com.valsadex.funny.main.filter.helper.FilterType;
import com.valsadex.funny.main.glessential.CameraSession;
import com.valsadex.funny.main.glessential.GLRender;
import com.valsadex.funny.main.glessential.GLRootView;
import com.valsadex.funny.main.indicator.IndicatorState;
import com.valsadex.funny.main.openglfilter.effect.EffectCatalog;
import com.valsadex.funny.main.indicator.IndicatorView;
import com.valsadex.funny.main.media.RecordingController;
import com.valsadex.funny.main.sticker.StickerView;
import com.valsadex.funny.main.ui.adapter.ColorAdapter;
import com.valsadex.funny.main.ui.adapter.FocusAdapter;
import com.valsadex.funny.main.ui.adapter.ISOAdapter;
import com.valsadex.funny.main.ui.adapter.MoreAdapter;
import com.valsadex.funny.main.ui.adapter.SceneAdapter;
import com.valsadex.funny.main.ui.adapter.WhiteBalanceAdapter;
import com.valsadex.funny.main.ui.module.ColorTemperatureSeekBar;
import com.valsadex.funny.main.ui.module.TakePhotoButton;
import com.valsadex.funny.main.util.AlbumPathResolver;
import com.xw.repo.BubbleSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The camera screen: a preview from android.hardware.Camera through the renderer, the mode
 * indicator (record, video, photo, square, food, pro), the shutter, and the bars and panels around
 * them. Its listeners are the FunnyCameraActivity$N files beside it, created here; what they call
 * is declared here.
 */
public class FunnyCameraActivity extends AppCompatActivity implements Handler.Callback, Camera.PictureCallback,
        View.OnClickListener, PostureKindAdapter.OnItemClickListener, PostureSelectAdapter.OnItemClickListener {

    /**
     * Each label's index is the mode number used throughout: applyModeFlags treats 0 and 1 as
     * video modes, 4 as Food and 5 as Pro, isSquare tests 3 and refreshControls shows the ratio
     * button only at 2, so reordering this array changes all of them.
     */
    static final String[] MODES = {"Record", "Video", "Photo", "Square", "Food", "Pro"};
    static final String[] MORE_ITEMS = {"Settings", "Filter", "Beauty", "Timer", "HDR", "Grid", "Mirror", "Sound",
            "Location", "Help", "About", "Gallery", "Share", "Feedback"};
    /**
     * requestAction asks for the camera with this code and for the microphone with REQUEST_CAMERA
     * + 1; onRequestPermissionsResult acts only on this code, and toggleVideoSession checks the
     * microphone grant again on the next tap.
     */
    static final int REQUEST_CAMERA = 10001;

    // Screen and mode state read by the listener files.
    static float screenAspectRatio;
    /**
     * volatile makes each write visible to readers on other threads. It goes false at once in
     * releaseCamera and setCameraMode, before the worker closes or switches the camera, and true
     * only in onCameraAttached; isCameraReady() also needs an open controller.
     */
    static volatile boolean isCameraReady;
    static boolean isFullScreenRatio;
    static boolean isSupported = true;
    /**
     * True for the length of a Video-mode tapped session: toggleVideoSession sets it, and
     * resetRecordState clears it together with isVideoPaused, also when startVideoRecording fails.
     */
    static boolean isVideoSession;
    static boolean isVideoPaused;
    static boolean useRenderRecorder;
    static boolean useSwitchAnimation = true;
    /**
     * startVideoRecording tests slow before fast: slow gives speed 0.5, fast 2 and neither 1, so
     * slow wins if both were set.
     */
    static boolean speedSlowSelected;
    static boolean speedNormalSelected = true;
    static boolean speedFastSelected;
    static float touchLeft;
    static float touchTop;
    static float touchRight;
    static float touchBottom;

    View mainView;
    GLRootView previewLayout;
    LinearLayout topBar;
    LinearLayout bottomBar;
    IndicatorView modeIndicator;
    TakePhotoButton shutterButton;
    ImageView flashButton;
    ImageView frontFlashButton;
    ImageView ratioButton;
    ImageView moreMenuButton;
    ImageView beautyButton;
    ImageView filterButton;
    ImageView switchCameraButton;
    ImageView compareButton;
    ImageView galleryButton;
    ImageButton postureButton;
    ImageView colorTempButton;
    ImageView collageButton;
    ImageView videoSizeIcon;
    ImageView zoomButton;
    ImageView frontCameraButton;
    LinearLayout zoomBar;
    StickerView stickerView;
    FrameLayout stickerContainer;
    View blurView;
    ImageView overlayView;
    TextView burstCountText;
    LinearLayout speedPanel;
    TextView speedSlowButton;
    TextView speedNormalButton;
    TextView speedFastButton;
    LinearLayout videoTimeLayout;
    View colorTempBar;
    LinearLayout proSettingsBar;
    LinearLayout proOptionsLayout;
    View proOverlay;
    LinearLayout proPanel;
    HorizontalScrollView proScrollView;
    ImageView proModeIcon;
    FrameLayout optionPanel;
    TextView valueText;
    LinearLayout sceneLayout;
    LinearLayout sceneButton;
    ImageView sceneIcon;
    TextView sceneText;
    RecyclerView sceneList;
    LinearLayout whiteBalanceLayout;
    LinearLayout whiteBalanceButton;
    ImageView whiteBalanceIcon;
    TextView whiteBalanceText;
    RecyclerView whiteBalanceList;
    LinearLayout colorLayout;
    LinearLayout colorButton;
    ImageView colorIcon;
    TextView colorText;
    RecyclerView colorList;
    LinearLayout isoLayout;
    LinearLayout isoButton;
    ImageView isoIcon;
    TextView isoText;
    RecyclerView isoList;
    LinearLayout focusLayout;
    LinearLayout focusButton;
    ImageView focusIcon;
    TextView focusText;
    TextView focusModeText;
    RecyclerView focusList;
    LinearLayout exposureButton;
    ImageView exposureIcon;
    TextView exposureText;
    BubbleSeekBar exposureSeekBar;
    View exposureIndicator;
    TextView temperatureText;
    LinearLayout videoSizePanel;
    ImageView uhdIcon;
    TextView uhdLabel;
    ImageView fhdIcon;
    TextView fhdLabel;
    ImageView hdIcon;
    TextView hdLabel;
    ImageView oneToOneIcon;
    TextView oneToOneLabel;
    ImageView vgaIcon;
    TextView vgaLabel;
    LinearLayout filterPanel;
    RecyclerView filterRecycler;
    LinearLayout effectPanel;
    PostureChangeImg cameraPreview;
    FrameLayout beautyPanel;
    LinearLayout stickerPanel;
    TextView tipView;
    View bottomMenu;
    View bottomSheet;
    View cancelButton;
    View captureBar;
    View confirmButton;
    TextView countdownView;
    View effectBar;
    View effectStrip;
    View effectTab;
    View effectTabs;
    View expandButton;
    SeekBar exposureBar;
    View exposureContainer;
    View exposureHint;
    View exposureLabel;
    ImageView exposureLockButton;
    View exposureView;
    View filterBar;
    View filterCover;
    View flashBar;
    View focusView;
    View gridBar;
    View hintView;
    View leftButton;
    View leftControl;
    View modeBar;
    View modeSelector;
    View nightButton;
    View normalModeView;
    View osdPanel;
    View overlayBottomView;
    View overlayTopView;
    View pendingClickView;
    ImageView processingOverlay;
    ImageView recordButton;
    View recordIndicator;
    View recordRing;
    View rightButton;
    View rightControl;
    View settingsButton;
    View shutterBar;
    View shutterOverlay;
    View shutterView;
    View stickerTab;
    View thumbnailView;
    View timeLayout;
    View timerBar;
    View timerPanel;
    View timerView;
    ImageView videoControlButton;
    ViewPager viewPager;
    TextView zoomView;

    // The camera, its renderer and the handlers.
    GLRender renderer;
    CameraSession cameraSession;
    /**
     * Runs on the camera worker thread that onCreate starts; submit, startCamera and the camera
     * calls post here.
     */
    FunnyCameraHandler mainHandler;
    Handler uiHandler;
    CameraLayoutHelper layoutHelper;
    CollageHelper collageHelper;
    CoolFilterAdapter filterAdapter;
    PostureSelectAdapter filterSelector;
    RecyclerView.Adapter<?> beautyAdapter;
    MoreAdapter optionsAdapter;
    SceneAdapter sceneAdapter;
    WhiteBalanceAdapter whiteBalanceAdapter;
    ColorAdapter colorAdapter;
    ISOAdapter isoAdapter;
    FocusAdapter focusAdapter;
    ObjectAnimator blinkAnimator;
    Runnable pendingCallback;
    final ArrayList<View> extraRotateViews = new ArrayList<>();
    final RectF touchArea = new RectF();
    /**
     * Fixed slots: togglePreference, toggleTimer and turnOffNight rewrite 1 hdr, 2 grid, 4 timer,
     * 5 mirror, 6 sound, 7 location and 12 night by index, so the order of this list must not
     * change.
     */
    final List<String> settingValues = new ArrayList<>(Arrays.asList("settings", "hdr_off", "grid_off", "touch_off",
            "timer_off", "mirror_off", "sound_on", "location_off", "help", "collage_off", "about", "share", "night_off",
            "speed_off"));
    final List<String> sceneItems = new ArrayList<>();
    final List<String> whiteBalanceItems = new ArrayList<>();
    final List<String> colorItems = new ArrayList<>();
    final List<String> isoItems = new ArrayList<>();
    final List<String> focusItems = new ArrayList<>();
    final List<String> favoriteNames = new ArrayList<>();
    final List<String> filterTypeNames = new ArrayList<>();
    /** The effect thumbnails: "delete", the downloaded effects, then "null" up to 20. */
    final List<String> thumbList = new ArrayList<>();

    // Values.
    Bitmap blurSource;
    Bitmap cachedFilterBitmap;
    Bitmap cachedPreviewBitmap;
    Size previewSize;
    int cameraId;
    int collageMode;
    /**
     * Loaded from preference_flash in onCreate and written back by saveCurrentSettings; applyFlash
     * looks its icon up in getFlashIconMap.
     */
    String flashValue = "flash_off";
    String frontFlashValue = "front_flash_off";
    String flashClickKey = "flash";
    String settingsValue = "settings";
    /**
     * Path of the last saved picture, or null: showBitmapToUi clears it before each save so a
     * failed save leaves null, and finishPhotoMode and showCapturedPhoto go no further then.
     */
    String savedImagePath;
    /**
     * The taking camera's sensor orientation, sent with the picture to CameraShowPictureActivity;
     * 0 when the JPEG could not be decoded.
     */
    int savedImageRotation;
    View clickView;
    long lastClickTime;
    long recordStartTime;
    long captureStartTime;
    Setting currentSetting;

    // Flags.
    boolean isCapturing;
    boolean isRecording;
    boolean isVideoMode;
    boolean isPhotoMode = true;
    boolean isFoodMode;
    boolean isProMode;
    boolean isSceneMode;
    boolean isPortrait = true;
    boolean isLocked;
    boolean isFocusLocked;
    boolean isResumed;
    boolean isPaused;
    boolean isInitialized;
    boolean isReady;
    boolean pendingRefresh;
    boolean exposureEnabled = true;
    boolean isZoom1x = true;
    boolean isZoom2x;
    boolean isZoom3x;
    boolean isFrontNormal = true;
    boolean isFrontAlt;
    boolean isFirstTab = true;
    boolean isSecondTab;
    boolean isThirdTab;
    boolean isFourthTab;
    boolean isGridShown;
    boolean isCountdown;
    boolean isBurstMode;
    boolean isBurstShooting;
    boolean isCollageMode;
    boolean isCompareAvailable;
    boolean hasCustomFilter;
    boolean isFilterActive;
    boolean isFilterPanelShown;
    boolean needsScrollReset;
    boolean isMoreMenuShown;
    boolean isTipShowing;
    boolean isHintShowing;
    boolean isDialogShowing;
    boolean isSwitchingCamera;
    boolean isSwitchingMode;
    boolean isFlingSwitch;
    boolean isSwipeLocked;
    boolean isHoldActive;
    boolean isTouchLocked;
    boolean isAnimatingOut;
    boolean isNightAllowed = true;
    boolean isProPanelShown;
    boolean proPanelExpanded;
    boolean modeChangePending;
    boolean autoClickPending;
    boolean awaitingCountdown;
    boolean hasPendingCapture;
    boolean shouldShowTip;
    boolean skipNextClick;
    boolean keepFilterOpen;
    boolean hasIndicator = true;
    boolean hasBackAndFront;
    boolean videoSizeChanged;
    boolean exposureScrolled;
    boolean whiteBalanceScrolled;
    boolean frontLocked;
    boolean backLocked;
    boolean fsSet;
    boolean oneToOneSet;
    boolean fourThreeSet;
    boolean proSet;

    /** A pro-mode option being changed: it marks its button and shows its value. */
    abstract class Setting {
        /**
         * Each subclass below returns its own pro-mode button, which is all that sets them apart.
         */
        abstract View button();

        void apply() {
            valueText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * None of the six subclasses overrides apply, so every one only shows valueText.
     */
    final class SceneSetting extends Setting {
        View button() {
            return sceneButton;
        }
    }

    final class WhiteBalanceSetting extends Setting {
        View button() {
            return whiteBalanceButton;
        }
    }

    final class ColorSetting extends Setting {
        View button() {
            return colorButton;
        }
    }

    final class IsoSetting extends Setting {
        View button() {
            return isoButton;
        }
    }

    final class FocusSetting extends Setting {
        View button() {
            return focusButton;
        }
    }

    final class ExposureSetting extends Setting {
        View button() {
            return exposureButton;
        }
    }

    /** Shows the exposure value after the slider moved. */
    final class ExposureRefresh implements Runnable {
        @Override
        public void run() {
            // run may be called off the UI thread; the copy is posted there and takes whatever
            // exposureText shows at that moment.
            runOnUiThread(() -> valueText.setText(exposureText.getText()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Long side over short side, so the value does not depend on orientation: 2340 by 1080
        // pixels gives 2340 / 1080 ≈ 2.17.
        screenAspectRatio = Math.max(dm.heightPixels, dm.widthPixels) / (float) Math.min(dm.heightPixels, dm.widthPixels);
        setContentView(R.layout.activity_camera);
        bindViews();
        // These are static and outlive an activity instance within the process, so a new instance
        // starts not ready, not enabled, not changing and not locked, whatever the last one left.
        isCameraReady = false;
        IndicatorState.isEnabled = false;
        IndicatorState.isChanging = false;
        IndicatorState.locked = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        flashValue = prefs.getString("preference_flash", "flash_off");
        frontFlashValue = prefs.getString("preference_front_flash", "front_flash_off");
        // Restores whether full-screen ratio was last chosen; setUpControls picks the ratio icon
        // from it.
        isFullScreenRatio = prefs.getBoolean("is_ratio_fs_when_exit_app", false);
        isGridShown = prefs.getBoolean("preference_grid", false);
        findViewById(R.id.grid_view).setVisibility(isGridShown ? View.VISIBLE : View.GONE);

        // Camera work posted to mainHandler runs on this thread, off the UI thread; onDestroy
        // quits its looper.
        HandlerThread worker = new HandlerThread("camera");
        worker.start();
        mainHandler = new FunnyCameraHandler(this, worker.getLooper());
        // Bound to the main looper with this activity as its Callback, so its messages land in
        // handleMessage.
        uiHandler = new Handler(Looper.getMainLooper(), this);
        renderer = new GLRender(this);
        cameraSession = new CameraSession(this, renderer, false);
        previewLayout.setSession(cameraSession);
        layoutHelper = new CameraLayoutHelper(this);
        collageHelper = new CollageHelper(renderer);
        // Kept so restartPreview hands the same completion callback to tryAttach every time.
        pendingCallback = this::onCameraAttached;

        // The mode saved at the last exit, Photo (2) by default. This call sets listeners on
        // cameraSession and previewLayout, so it has to follow their creation above, and it sets
        // the mode flags that refreshControls reads below.
        setUpIndicator(prefs.getInt("indicator_select_index_when_finish", 2));
        setUpControls(prefs);
        setUpPanels(prefs);
        refreshControls();
        // Without the permission the camera starts only from onRequestPermissionsResult, once the
        // user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            requestAction(REQUEST_CAMERA);
        }
    }

    /**
     * Looks up every view in activity_camera; findViewById gives null for an id the layout lacks,
     * and the setUp methods call methods on many of these fields, so each id must stay in the
     * layout.
     */
    void bindViews() {
        mainView = findViewById(R.id.root_view);
        previewLayout = findViewById(R.id.preview);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        modeIndicator = findViewById(R.id.mode_indicator);
        shutterButton = findViewById(R.id.tpb);
        flashButton = findViewById(R.id.ib_flash);
        frontFlashButton = findViewById(R.id.ib_led);
        ratioButton = findViewById(R.id.ib_ratio);
        moreMenuButton = findViewById(R.id.ib_more);
        beautyButton = findViewById(R.id.ib_beauty);
        filterButton = findViewById(R.id.ib_filter);
        switchCameraButton = findViewById(R.id.switch_camera);
        compareButton = findViewById(R.id.ib_compare);
        galleryButton = findViewById(R.id.civ_gallery);
        postureButton = findViewById(R.id.ib_posture);
        colorTempButton = findViewById(R.id.ib_color_temperature);
        collageButton = findViewById(R.id.ib_auto_collage);
        videoSizeIcon = findViewById(R.id.ib_video_size);
        zoomButton = findViewById(R.id.rear_zoom);
        frontCameraButton = findViewById(R.id.front_zoom);
        zoomBar = findViewById(R.id.zoom_lens_layout);
        stickerView = findViewById(R.id.sticker_view);
        stickerContainer = findViewById(R.id.sticker_container);
        blurView = findViewById(R.id.blur_view);
        overlayView = findViewById(R.id.iv_blur_mask);
        burstCountText = findViewById(R.id.take_photo_count);
        speedPanel = findViewById(R.id.video_speed_layout);
        speedSlowButton = findViewById(R.id.speed_slow);
        speedNormalButton = findViewById(R.id.speed_normal);
        speedFastButton = findViewById(R.id.speed_fast);
        videoTimeLayout = findViewById(R.id.ll_video_time);
        colorTempBar = findViewById(R.id.color_temp_bar);
        proSettingsBar = findViewById(R.id.pro_settings_bar);
        proOptionsLayout = findViewById(R.id.pro_options_layout);
        proOverlay = findViewById(R.id.pro_overlay);
        proPanel = findViewById(R.id.pro_panel);
        proScrollView = findViewById(R.id.pro_scroll_view);
        proModeIcon = findViewById(R.id.pro_mode_icon);
        optionPanel = findViewById(R.id.option_panel);
        valueText = findViewById(R.id.value_text);
        sceneLayout = findViewById(R.id.scene_layout);
        sceneButton = findViewById(R.id.scene_button);
        sceneIcon = findViewById(R.id.scene_icon);
        sceneText = findViewById(R.id.scene_text);
        sceneList = findViewById(R.id.scene_list);
        whiteBalanceLayout = findViewById(R.id.white_balance_layout);
        whiteBalanceButton = findViewById(R.id.white_balance_button);
        whiteBalanceIcon = findViewById(R.id.white_balance_icon);
        whiteBalanceText = findViewById(R.id.white_balance_text);
        whiteBalanceList = findViewById(R.id.white_balance_list);
        colorLayout = findViewById(R.id.color_layout);
        colorButton = findViewById(R.id.color_button);
        colorIcon = findViewById(R.id.color_icon);
        colorText = findViewById(R.id.color_text);
        colorList = findViewById(R.id.color_list);
        isoLayout = findViewById(R.id.iso_layout);
        isoButton = findViewById(R.id.iso_button);
        isoIcon = findViewById(R.id.iso_icon);
        isoText = findViewById(R.id.iso_text);
        isoList = findViewById(R.id.iso_list);
        focusLayout = findViewById(R.id.focus_layout);
        focusButton = findViewById(R.id.focus_button);
        focusIcon = findViewById(R.id.focus_icon);
        focusText = findViewById(R.id.focus_text);
        focusModeText = findViewById(R.id.focus_mode_text);
        focusList = findViewById(R.id.focus_list);
        exposureButton = findViewById(R.id.exposure_button);
        exposureIcon = findViewById(R.id.exposure_icon);
        exposureText = findViewById(R.id.exposure_text);
        exposureSeekBar = findViewById(R.id.exposure_seek_bar);
        exposureIndicator = findViewById(R.id.exposure_indicator);
        temperatureText = findViewById(R.id.temperature_text);
        videoSizePanel = findViewById(R.id.vidoe_size_uhd_layout);
        uhdIcon = findViewById(R.id.uhd_icon);
        uhdLabel = findViewById(R.id.uhd_label);
        fhdIcon = findViewById(R.id.fhd_icon);
        fhdLabel = findViewById(R.id.fhd_label);
        hdIcon = findViewById(R.id.hd_icon);
        hdLabel = findViewById(R.id.hd_label);
        oneToOneIcon = findViewById(R.id.one_to_one_icon);
        oneToOneLabel = findViewById(R.id.one_to_one_label);
        vgaIcon = findViewById(R.id.vga_icon);
        vgaLabel = findViewById(R.id.vga_label);
        filterPanel = findViewById(R.id.filter_panel);
        filterRecycler = findViewById(R.id.filter_list);
        effectPanel = findViewById(R.id.posture_panel);
        cameraPreview = findViewById(R.id.posture_image);
        beautyPanel = findViewById(R.id.beauty_layout);
        stickerPanel = findViewById(R.id.sticker_panel);
        tipView = findViewById(R.id.tip_view);
        bottomMenu = findViewById(R.id.bottom_menu);
        bottomSheet = findViewById(R.id.bottom_sheet);
        cancelButton = findViewById(R.id.cancel_button);
        captureBar = findViewById(R.id.capture_bar);
        confirmButton = findViewById(R.id.confirm_button);
        countdownView = findViewById(R.id.countdown_view);
        effectBar = findViewById(R.id.effect_bar);
        effectStrip = findViewById(R.id.effect_strip);
        effectTab = findViewById(R.id.effect_tab);
        effectTabs = findViewById(R.id.effect_tabs);
        expandButton = findViewById(R.id.expand_button);
        exposureBar = findViewById(R.id.exposure_bar);
        exposureContainer = findViewById(R.id.exposure_container);
        exposureHint = findViewById(R.id.exposure_hint);
        exposureLabel = findViewById(R.id.exposure_label);
        exposureLockButton = findViewById(R.id.exposure_lock_button);
        exposureView = findViewById(R.id.exposure_view);
        filterBar = findViewById(R.id.filter_bar);
        filterCover = findViewById(R.id.filter_cover);
        flashBar = findViewById(R.id.flash_bar);
        focusView = findViewById(R.id.focus_view);
        gridBar = findViewById(R.id.grid_bar);
        hintView = findViewById(R.id.hint_view);
        leftButton = findViewById(R.id.left_button);
        leftControl = findViewById(R.id.left_control);
        modeBar = findViewById(R.id.mode_bar);
        modeSelector = findViewById(R.id.mode_selector);
        nightButton = findViewById(R.id.night_button);
        normalModeView = findViewById(R.id.normal_mode_view);
        osdPanel = findViewById(R.id.osd_panel);
        overlayBottomView = findViewById(R.id.overlay_bottom_view);
        overlayTopView = findViewById(R.id.overlay_top_view);
        pendingClickView = findViewById(R.id.pending_click_view);
        processingOverlay = findViewById(R.id.processing_overlay);
        recordButton = findViewById(R.id.record_button);
        recordIndicator = findViewById(R.id.record_indicator);
        recordRing = findViewById(R.id.record_ring);
        rightButton = findViewById(R.id.right_button);
        rightControl = findViewById(R.id.right_control);
        settingsButton = findViewById(R.id.settings_button);
        shutterBar = findViewById(R.id.shutter_bar);
        shutterOverlay = findViewById(R.id.shutter_overlay);
        shutterView = findViewById(R.id.shutter_view);
        stickerTab = findViewById(R.id.sticker_tab);
        thumbnailView = findViewById(R.id.thumbnail_view);
        timeLayout = findViewById(R.id.time_layout);
        timerBar = findViewById(R.id.timer_bar);
        timerPanel = findViewById(R.id.timer_panel);
        timerView = findViewById(R.id.timer_view);
        videoControlButton = findViewById(R.id.video_control_button);
        viewPager = findViewById(R.id.view_pager);
        zoomView = findViewById(R.id.zoom_view);
    }

    private void setUpIndicator(int selected) {
        // setModes only stores the index and centres it, so neither listener set below hears of
        // the initial mode; applyModeFlags sets its flags directly instead.
        modeIndicator.setModes(MODES, selected);
        modeIndicator.setModeListener(new FunnyCameraActivity$80(this));
        modeIndicator.setScrollListener(new FunnyCameraActivity$81(this));
        applyModeFlags(selected);
        cameraSession.glEventListener = new FunnyCameraActivity$109(this);
        cameraSession.touchListener = new SessionTouchListener(this);
        previewLayout.offsetListener = new FunnyCameraActivity$117(this);
        // The mode-switch mask hides when it has faded out; the start cover likewise.
        overlayView.animate().setListener(new FunnyCameraActivity$144(this));
        blurView.animate().setListener(new FunnyCameraActivity$142(this));
    }

    private void setUpControls(SharedPreferences prefs) {
        shutterButton.setOnTapListener(new FunnyCameraActivity$118(this));
        shutterButton.setOnZoomListener(new FunnyCameraActivity$119(this));
        shutterButton.setOnRecordListener(new FunnyCameraActivity$120(this));
        shutterButton.setTakePhotoListener(new FunnyCameraActivity$121(this));
        flashButton.setOnClickListener(new FunnyCameraActivity$110(this));
        frontFlashButton.setOnClickListener(new FunnyCameraActivity$111(this));
        ratioButton.setOnClickListener(new FunnyCameraActivity$113(this));
        // The icon follows isFullScreenRatio as restored in onCreate.
        ratioButton.setImageResource(isFullScreenRatio ? R.drawable.ic_ratio_fs : R.drawable.ic_ratio_4x3);
        zoomButton.setOnClickListener(new FunnyCameraActivity$12(this));
        frontCameraButton.setOnClickListener(new FunnyCameraActivity$23(this));
        switchCameraButton.setOnClickListener(new SwitchCameraListener(this));
        beautyButton.setOnClickListener(new FunnyCameraActivity$115(this));
        filterButton.setOnClickListener(new FilterButtonListener(this));
        findViewById(R.id.ib_random_filter).setOnClickListener(new FunnyCameraActivity$126(this));
        compareButton.setOnTouchListener(new FunnyCameraActivity$125(this));
        findViewById(R.id.filter_close).setOnClickListener(new FunnyCameraActivity$123(this));
        findViewById(R.id.posture_close).setOnClickListener(new FunnyCameraActivity$124(this));
        colorTempButton.setOnClickListener(new ColorTempListener(this));
        ColorTemperatureSeekBar temperature = findViewById(R.id.sb_color_temperature);
        // The saved colour temperature, 50 when none was stored, is set before the listener is
        // attached, so restoring it never reaches $27.
        temperature.setProgress(prefs.getInt("preference_color_temperature_value", 50));
        temperature.setOnTemperatureChangeListener(new FunnyCameraActivity$27(this));
        collageButton.setOnClickListener(new CollageModeListener(this));
        exposureLockButton.setOnClickListener(new FunnyCameraActivity$129(this));
        // These views, the size panel, the more button, the gallery and posture_hide all share
        // onClick(View), which picks its branch by id.
        videoSizeIcon.setOnClickListener(this);
        // This is the same view as videoSizePanel; onClick has no branch for its id, so a click on
        // the panel itself is taken and does nothing.
        findViewById(R.id.vidoe_size_uhd_layout).setOnClickListener(this);
        uhdIcon.setOnClickListener(new FunnyCameraActivity$86(this));
        fhdIcon.setOnClickListener(new FunnyCameraActivity$87(this));
        hdIcon.setOnClickListener(new FunnyCameraActivity$88(this));
        oneToOneIcon.setOnClickListener(new FunnyCameraActivity$89(this));
        vgaIcon.setOnClickListener(new FunnyCameraActivity$90(this));
        speedSlowButton.setOnClickListener(new FunnyCameraActivity$91(this));
        speedNormalButton.setOnClickListener(new FunnyCameraActivity$92(this));
        speedFastButton.setOnClickListener(new FunnyCameraActivity$93(this));
        videoControlButton.setOnClickListener(new FunnyCameraActivity$122(this));
        moreMenuButton.setOnClickListener(this);
        findViewById(R.id.ib_homepage).setOnClickListener(new FunnyCameraActivity$112(this));
        galleryButton.setOnClickListener(this);
        ((CoolFloatingCameraButton) findViewById(R.id.floating_camera_button))
                .setFloatingButtonListener(new FunnyCameraActivity$127(this));
        stickerView.setStickerListener(new FunnyCameraActivity$128(this));
        focusView.setOnClickListener(new FunnyCameraActivity$96(this));
        cancelButton.setOnClickListener(new FunnyCameraActivity$97(this));
        confirmButton.setOnClickListener(new FunnyCameraActivity$98(this));
        overlayView.setOnTouchListener(new FunnyCameraActivity$82(this));
        proOverlay.setOnTouchListener(new FunnyCameraActivity$83(this));
        processingOverlay.setOnTouchListener(new FunnyCameraActivity$85(this));
        blurView.setOnTouchListener(new FunnyCameraActivity$137(this));
        // The cover left by a preview tap brings the bars back; the settings button opens the OSD
        // panel; the pro icon, shown after a pro shot, opens the pro panel again.
        filterCover.setOnClickListener(new ShowPanelListener(this));
        settingsButton.setOnClickListener(new FunnyCameraActivity$114(this));
        proModeIcon.setOnClickListener(new FunnyCameraActivity$116(this));
    }

    private void setUpPanels(SharedPreferences prefs) {
        // Created before the loader thread starts, since that loader tells the filter list when it
        // is done.
        filterAdapter = new CoolFilterAdapter(this);
        filterRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        filterRecycler.setAdapter(filterAdapter);
        // The startup loader (effects, favourites, filter types) runs below the UI thread and
        // tells the filter list when it is done.
        new Thread(new LoadDataRunnable(this)).start();

        RecyclerView kinds = findViewById(R.id.posture_kind_list);
        kinds.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        PostureKindAdapter kindAdapter = new PostureKindAdapter(this);
        kindAdapter.setOnItemClickListener(this);
        kinds.setAdapter(kindAdapter);
        // Fills the pose list for category 0 at start, as a tap on the first category would.
        onItemClick(null, 0);
        postureButton.setOnClickListener(new PanelToggleListener(this));
        findViewById(R.id.posture_mirror).setOnClickListener(new FunnyCameraActivity$99(this));
        findViewById(R.id.posture_hide).setOnClickListener(this);
        findViewById(R.id.posture_cancel).setOnClickListener(new PanelResetListener(this));

        RecyclerView more = findViewById(R.id.more_list);
        more.setLayoutManager(new LinearLayoutManager(this));
        optionsAdapter = new MoreAdapter(MORE_ITEMS, new FunnyCameraActivity$34(this));
        more.setAdapter(optionsAdapter);

        // One Editor object is handed to all five pro-list listeners, so they put their values
        // through the same editor.
        SharedPreferences.Editor editor = prefs.edit();
        sceneAdapter = new SceneAdapter(sceneItems, new FunnyCameraActivity$58(this, editor));
        whiteBalanceAdapter = new WhiteBalanceAdapter(whiteBalanceItems, new FunnyCameraActivity$60(this, editor));
        colorAdapter = new ColorAdapter(colorItems, new FunnyCameraActivity$63(this, editor));
        isoAdapter = new ISOAdapter(isoItems, new FunnyCameraActivity$65(this, editor));
        focusAdapter = new FocusAdapter(focusItems, new FunnyCameraActivity$67(this, editor));
        // Each pro list is laid out horizontally and gets its own touch listener through
        // setUpList.
        setUpList(sceneList, sceneAdapter, new FunnyCameraActivity$59(this));
        setUpList(whiteBalanceList, whiteBalanceAdapter, new FunnyCameraActivity$61(this));
        setUpList(colorList, colorAdapter, new FunnyCameraActivity$64(this));
        setUpList(isoList, isoAdapter, new FunnyCameraActivity$66(this));
        setUpList(focusList, focusAdapter, new FunnyCameraActivity$68(this));
        sceneButton.setOnClickListener(new FunnyCameraActivity$69(this, prefs));
        whiteBalanceButton.setOnClickListener(new FunnyCameraActivity$70(this, prefs));
        colorButton.setOnClickListener(new FunnyCameraActivity$71(this, prefs));
        isoButton.setOnClickListener(new FunnyCameraActivity$72(this, prefs));
        exposureButton.setOnClickListener(new FunnyCameraActivity$74(this));
        focusButton.setOnClickListener(new FunnyCameraActivity$75(this, prefs));
        findViewById(R.id.pro_collapse).setOnClickListener(new FunnyCameraActivity$76(this));
        findViewById(R.id.cancel_pro_mode).setOnClickListener(new FunnyCameraActivity$77(this));
        ((SeekBar) findViewById(R.id.vignette_bar)).setOnSeekBarChangeListener(new FunnyCameraActivity$78(this));
        viewPager.addOnPageChangeListener(new FunnyCameraActivity$26(this));
        findViewById(R.id.tab_first).setOnClickListener(new FunnyCameraActivity$21(this));
        findViewById(R.id.tab_second).setOnClickListener(new FunnyCameraActivity$22(this));
        findViewById(R.id.tab_third).setOnClickListener(new FunnyCameraActivity$24(this));
        findViewById(R.id.tab_fourth).setOnClickListener(new FunnyCameraActivity$25(this));
    }

    private void setUpList(RecyclerView list, RecyclerView.Adapter<?> adapter, View.OnTouchListener touch) {
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        list.setOnTouchListener(touch);
    }

    /** Opens the camera on the worker thread; the preview starts once it is open. */
    void startCamera() {
        // $19 runs on the worker thread and reaches updateLayout once the camera is open.
        mainHandler.post(new FunnyCameraActivity$19(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) return;
        // An empty result array counts as a denial, as does any answer but a grant; the screen
        // then closes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ToastUtils.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /** Asks for the camera permission (REQUEST_CAMERA) or, for other codes, the microphone. */
    void requestAction(int requestCode) {
        // Any code other than REQUEST_CAMERA asks for RECORD_AUDIO; the code comes back unchanged
        // in onRequestPermissionsResult.
        String permission = requestCode == REQUEST_CAMERA ? Manifest.permission.CAMERA : Manifest.permission.RECORD_AUDIO;
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    void requestAudioPermission() {
        requestAction(REQUEST_CAMERA + 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        isPaused = false;
        if (isInitialized && cameraSession.cameraController == null) {
            // Back from a screen that had the camera released ($34): open it again.
            mainHandler.post(cameraSession::prepare);
            // prepare and updateLayout's AttachCameraRunnable are both posted to the same worker
            // looper, which runs them in posting order, so the camera is prepared before it is
            // attached.
            updateLayout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        isPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera is given up whenever the screen stops being visible; onResume prepares it
        // again.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely still delivers messages already due, so a close posted by onStop runs; later
        // posts to mainHandler are dropped.
        mainHandler.getLooper().quitSafely();
        renderer.release();
    }

    /** The camera is open ($19): lay out the screen and start the preview. */
    void updateLayout() {
        layoutHelper.layoutUI();
        // layoutUI runs first, then attaching is queued on the worker thread.
        mainHandler.post(new AttachCameraRunnable(this));
    }

    /** The preview runs. */
    void onCameraAttached() {
        // restartPreview runs tryAttach with this callback on the worker thread, so the work moves
        // to the UI thread. The start cover goes at once and the mode mask fades over 100 ms, its
        // $144 listener hiding it; flash, $16 and the exposure bar follow, the last reading the
        // now open controller.
        runOnUiThread(() -> {
            isCameraReady = true;
            blurView.setVisibility(View.GONE);
            overlayView.animate().alpha(0f).setDuration(100).start();
            applyFlash();
            new FunnyCameraActivity$16(this).run();
            setUpExposureBar();
        });
    }

    /** The collage bar's choice: the next columns x rows shots make one picture. */
    void setCollageGrid(int columns, int rows) {
        collageHelper.setGrid(columns, rows);
        // A 1x1 grid turns collage mode off, so shots are saved one by one; 2x2 gives 4 cells and
        // turns it on. setGrid also drops any shots kept for the old grid.
        isCollageMode = columns * rows > 1;
    }

    /** The pro exposure slider spans the camera's compensation range; $17 labels it, $18 applies a release. */
    private void setUpExposureBar() {
        com.valsadex.funny.main.camera.CameraController.ExposureRange range = cameraSession.cameraController.getExposureRange();
        // A camera without an exposure range gets no exposure button and no bar setup.
        exposureButton.setVisibility(range == null ? View.GONE : View.VISIBLE);
        if (range == null) return;
        // Example: a compensation range of -2 to 2 with an exposureStep of 0.5 gives a bar from
        // -1.0 to 1.0 with 4 sections, one per step, starting at 0, no compensation.
        int maxIndex = range.max - range.min;
        exposureSeekBar.min = range.min * cameraSession.exposureStep;
        exposureSeekBar.max = range.max * cameraSession.exposureStep;
        exposureSeekBar.progress = 0;
        exposureSeekBar.sectionCount = maxIndex;
        exposureSeekBar.autoAdjustSectionMark = exposureSeekBar.showSectionText = exposureSeekBar.floatType = true;
        exposureSeekBar.sectionTextSource = new FunnyCameraActivity$17(this, maxIndex, range.min);
        exposureSeekBar.releaseListener = new FunnyCameraActivity$18(this, maxIndex, range.min);
        exposureSeekBar.applyConfig();
        exposureSeekBar.buildSectionTexts();
    }

    private void applyFlash() {
        // Only the rear camera uses flashValue; the front camera has its own button and value, so
        // nothing changes here for it or with no controller.
        if (cameraSession.cameraController != null && !cameraSession.isFrontCamera) {
            cameraSession.cameraController.setFlashValue(flashValue);
            flashButton.setImageResource(getFlashIconMap().get(flashValue));
        }
    }

    void releaseCamera() {
        // Cleared at once, before the worker runs close, so takePicture and other isCameraReady()
        // checks refuse in the meantime.
        isCameraReady = false;
        mainHandler.post(cameraSession::close);
    }

    void restartPreview() {
        // Attaches on the worker with pendingCallback, which onCreate set to onCameraAttached.
        mainHandler.post(() -> cameraSession.tryAttach(pendingCallback));
    }

    void startCameraPreview() {
        restartPreview();
    }

    void startPreview() {
        previewLayout.invalidate();
    }

    boolean isCameraReady() {
        // takePicture and toggleVideoSession test this: the flag and an open controller must both
        // hold.
        return isCameraReady && cameraSession.cameraController != null;
    }

    // Messages: 0 burst shot, 1 refresh the camera for the mode, 273 hide the tip, 275 start recording.
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                // Message 0 is the burst loop: finishPhotoMode sends it after each saved burst
                // shot, and stopBurst clears isBurstShooting and removes a queued one, so a
                // message already handed out still finds the flag false and stops.
                if (isBurstShooting) {
                    takePicture();
                }
                return true;
            case 1:
                // Passes message 1 on to the worker handler, so the refresh for the mode runs on
                // the camera thread.
                mainHandler.sendEmptyMessage(1);
                return true;
            case 273:
                // showTip schedules this 2000 ms after each tip.
                tipView.setVisibility(View.GONE);
                return true;
            case 275:
                // The start time and both recording flags are set before the recorder starts, so a
                // failure in startVideoRecording can clear them again.
                recordStartTime = System.currentTimeMillis();
                isRecording = true;
                FunnyCameraApp.isHoldRecordingActive = true;
                startVideoRecording();
                return true;
        }
        // Returning false lets the Handler fall through to its own handleMessage for any other
        // code.
        return false;
    }

    // ---- Photo ----

    /** The shutter: the camera takes its JPEG; it goes through the filter chain ($135) and is saved. */
    void takePicture() {
        // In Video mode the shutter starts or stops the tapped session instead of taking a photo.
        if (FunnyCameraApp.isTapToRecordMode && isCameraReady()) {
            toggleVideoSession();
            return;
        }
        // Nothing happens without a ready camera, while a capture is still running, or in a video
        // mode.
        if (!isCameraReady() || cameraSession.isCapturing || isVideoMode) return;
        // The timer preference holds "0", "3" or "10" seconds, as toggleTimer and
        // CameraSettingsActivity write it.
        int timer = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("preference_timer", "0"));
        // Trace with 3: the first press shows 3 and returns; ticks a second apart show 2 and 1,
        // and the third hides the view and calls takePicture again. isCountdown is still true
        // then, so this branch is skipped and the shot comes about 3 s after the press. A press
        // during the countdown takes the same path and shoots at once.
        if (timer > 0 && !isCountdown) {
            isCountdown = true;
            countdownView.setText(String.valueOf(timer));
            countdownView.setVisibility(View.VISIBLE);
            uiHandler.postDelayed(this::countdownTick, 1000);
            return;
        }
        // Clears isCountdown so the next press starts a fresh countdown.
        cancelCountdown();
        isCapturing = true;
        // Both flags block repeats: the session's is tested above, the activity's feeds
        // canShowPanel. stopCapture clears both; finishPhotoMode clears the activity's and calls
        // prepareCapture.
        cameraSession.isCapturing = true;
        captureStartTime = System.currentTimeMillis();
        // The camera calls onPictureTaken on this activity with the JPEG.
        cameraSession.cameraController.takePicture(this);
    }

    private void countdownTick() {
        // A cancelled countdown ends the chain at its next tick; the count left is read back from
        // the view's text.
        if (!isCountdown) return;
        int left = Integer.parseInt(countdownView.getText().toString()) - 1;
        if (left > 0) {
            countdownView.setText(String.valueOf(left));
            uiHandler.postDelayed(this::countdownTick, 1000);
        } else {
            countdownView.setVisibility(View.GONE);
            takePicture();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Null or empty data, or bytes that do not decode, give no bitmap; the rotation is then 0
        // and nothing goes to the renderer, but the task below is still posted.
        Bitmap jpeg = data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (jpeg != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraSession.getCameraId(), info);
            // The sensor's mounting angle, later passed to CameraShowPictureActivity.
            savedImageRotation = info.orientation;
            renderer.putPicture(jpeg);
        } else {
            savedImageRotation = 0;
        }
        // The task runs on the renderer's own queue; it gets 2 when the mode index is 3 (Square)
        // and 1 otherwise.
        renderer.taskQueue.post(new FunnyCameraActivity$135(this, IndicatorState.getSelectedIndex() == 3 ? 2 : 1));
    }

    /** The filtered picture: shown while it is saved to the album. */
    void showBitmapToUi(Bitmap bitmap) {
        if (bitmap == null) return;
        // Square mode keeps the centred square: a 4000 by 3000 bitmap gives side 3000, cut from x
        // 500, y 0.
        if (isSquare()) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        // The cropped picture shows before any collage step, so each shot for a cell appears as it
        // is taken.
        processingOverlay.setImageBitmap(bitmap);
        if (isCollageMode) {
            // Until the last cell is filled add returns null and nothing is saved; savedImagePath
            // keeps its old value, and finishPhotoMode sees the kept shots and waits for the next
            // one.
            bitmap = collageHelper.add(bitmap);
            if (bitmap == null) return;
        }
        File album = new File(new AlbumPathResolver(this).getAlbumPath());
        // Milliseconds in the name keep shots taken within the same second, such as a burst,
        // apart.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        // Cleared first, so any failed save below leaves null.
        savedImagePath = null;
        // From API 29 the picture goes through MediaStore and its path is looked up by display
        // name; below that the JPEG is written at quality 95 into the album folder and then
        // registered.
        if (Build.VERSION.SDK_INT >= 29) {
            // The gallery writes the file into DCIM/<album> and names its path.
            if (MediaStoreUtils.saveJpegToGallery(this, bitmap, name, album.getName())) savedImagePath = findGalleryPath(name);
        } else {
            File file = new File(AlbumPathResolver.toDirectory(album.getPath()), name);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                savedImagePath = file.getAbsolutePath();
                MediaStoreUtils.saveImage(this, savedImagePath);
            } catch (IOException ignored) {
            }
        }
        // The renderer side reads the same path through this static field.
        GLRender.savedImagePath = savedImagePath;
        if (savedImagePath == null) ToastUtils.makeText(this, R.string.failed_to_save_photo, Toast.LENGTH_SHORT).show();
    }

    private String findGalleryPath(String displayName) {
        try (Cursor row = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.DATA}, MediaStore.Images.ImageColumns.DISPLAY_NAME + "=?",
                new String[]{displayName}, null)) {
            // The first row with that display name, or null when the query gives no cursor or no
            // rows.
            return row != null && row.moveToFirst() ? row.getString(0) : null;
        }
    }

    private boolean isSquare() {
        return IndicatorState.getSelectedIndex() == 3;
    }

    /** The picture is saved: it opens in CameraShowPictureActivity, or while the shutter is held ($120) the next is taken. */
    void finishPhotoMode() {
        isCapturing = false;
        // The session is readied for the next capture before any branch returns.
        cameraSession.prepareCapture();
        // add clears its list once a collage is complete, so kept shots mean cells remain; with
        // collageFlag 2, for example, the next shot comes INTERVALS[2] = 500 ms later.
        if (isCollageMode && !collageHelper.shots.isEmpty()) {
            // More cells to fill: the next shot comes after the auto-collage interval, or with the next tap.
            if (collageHelper.collageFlag > 0) uiHandler.postDelayed(this::takePicture, CollageHelper.INTERVALS[collageHelper.collageFlag]);
            return;
        }
        if (savedImagePath == null) return;
        if (isBurstShooting) {
            String shots = burstCountText.getText().toString();
            // The counter starts at 1 from an empty text and counts up; message 0 then takes the
            // next shot while the burst lasts.
            burstCountText.setText(String.valueOf(shots.isEmpty() ? 1 : Integer.parseInt(shots) + 1));
            burstCountText.setVisibility(View.VISIBLE);
            uiHandler.sendEmptyMessage(0);
            return;
        }
        // Otherwise the saved picture opens with its rotation in CameraShowPictureActivity.
        Intent intent = new Intent(this, CameraShowPictureActivity.class);
        intent.putExtra("saved_image_file", savedImagePath);
        intent.putExtra("saved_image_rotation", savedImageRotation);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, 0);
    }

    boolean isCapturing() {
        return isCapturing;
    }

    void stopCapture() {
        isCapturing = false;
        cameraSession.isCapturing = false;
    }

    void showCapturedPhoto() {
        // Only a saved picture goes on to finishPhotoMode.
        if (savedImagePath != null) finishPhotoMode();
    }

    void resetCaptureUi() {
        processingOverlay.setVisibility(View.GONE);
    }

    void refreshCameraState() {
        isCapturing = false;
    }

    void prepareUi() {
        processingOverlay.setVisibility(View.VISIBLE);
    }

    void refreshUi() {
        shutterButton.setEnabled(true);
    }

    boolean isRecordMode() {
        return isVideoMode;
    }

    boolean isGridEnabled() {
        return isGridShown;
    }

    boolean isMirrorEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_mirror", false);
    }

    void cleanupSensors() {
    }

    void configureRecorder() {
    }

    void removeWatermark() {
    }

    void updateRecordUi() {
    }

    void releaseMediaResources() {
    }

    void initFloatingInEdit() {
    }

    void showDelaySetting() {
    }

    // ---- Filters ----

    /** A filter chosen in the list: the preview and the next photo use it. */
    void selectFilter(FilterType type) {
        // The renderer keeps the type so handleCompareTouchEnd can restore it; the filter
        // FilterFactory builds takes slot 0 of the filter group.
        renderer.setFilter(type);
        applyFilter(FilterFactory.create(type));
        // NORMAL counts as no filter, so the compare button is hidden then, keeping its space.
        isFilterActive = type != FilterType.NORMAL;
        compareButton.setVisibility(isFilterActive ? View.VISIBLE : View.INVISIBLE);
    }

    void applyFilter(GPUImageFilter filter) {
        // Only slot 0 is replaced; any other filters in the group stay.
        renderer.filterGroup.replaceFilter(filter, 0);
        filterButton.setImageResource(R.drawable.selector_filter_slt);
    }

    void updateFilterUi() {
        isFilterPanelShown = filterPanel.getVisibility() == View.VISIBLE;
    }

    static void updateFilterUi(FunnyCameraActivity activity) {
        activity.updateFilterUi();
    }

    /** The built-in effects and beauty effects (EffectCatalog), before they are unpacked. */
    static void initEffectList() {
        EffectCatalog.initOnlineEffects();
        EffectCatalog.initBeautyEffects();
    }

    /** The filter list shows the filter types again (the favourites are put in front afterwards). */
    static void loadFilterData(FunnyCameraActivity activity) {
        // Callable from the loader thread, since $2 is posted to the UI thread.
        activity.runOnUiThread(new FunnyCameraActivity$2(activity));
    }

    static void refreshFilterState(FunnyCameraActivity activity) {
        activity.filterAdapter.notifyDataSetChanged();
    }

    /**
     * Leaving for the home page ($112) closes the open panels and ends a Video-mode session as its
     * own stop does, its time without the pauses. The camera is then no longer recording.
     */
    void onLeaveCamera() {
        resetPanels(this);
        // An open Video-mode session is stopped and saved by its own toggle before the flags are
        // cleared.
        if (isVideoSession) toggleVideoSession();
        isRecording = false;
        resetRecordState();
    }

    /** The cover's tap undoes a preview tap's slide: the sheet, the shutter overlay and the side buttons come back. */
    void slideBack() {
        filterCover.setVisibility(View.GONE);
        bottomSheet.animate().translationY(0).setDuration(300L).start();
        shutterOverlay.animate().translationY(0).setDuration(100L).start();
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        isAnimatingOut = false;
    }

    /** Keeps the flash setting for the next start, as onCreate reads it. */
    void saveCurrentSettings() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("preference_flash", flashValue).apply();
    }

    static void resetPanels(FunnyCameraActivity activity) {
        activity.effectPanel.setVisibility(View.INVISIBLE);
        activity.filterPanel.setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.more_list).setVisibility(View.GONE);
    }

    void showFilterBar() {
        filterPanel.setVisibility(View.VISIBLE);
        isFilterPanelShown = true;
    }

    void closeFilterPanel() {
        filterPanel.setVisibility(View.INVISIBLE);
        isFilterPanelShown = false;
    }

    void hideFilterPanel() {
        closeFilterPanel();
    }

    void hideFilterList() {
        closeFilterPanel();
    }

    void hideFilterBar() {
        closeFilterPanel();
    }

    static void toggleFilterPanel(FunnyCameraActivity activity) {
        activity.hidePanel();
        if (activity.isFilterPanelShown) activity.closeFilterPanel();
        else activity.showFilterBar();
    }

    void handleCompareTouchStart() {
        // While the compare button is held, slot 0 gets a plain GPUImageFilter, which passes the
        // image through unchanged, so the preview shows no filter.
        renderer.filterGroup.replaceFilter(new GPUImageFilter(), 0);
    }

    void handleCompareTouchEnd() {
        // On release the renderer rebuilds the filter from the type selectFilter stored.
        renderer.setFilter(renderer.filterType);
    }

    // ---- Posture ----

    /** A posture category tapped: its poses are listed. */
    @Override
    public void onItemClick(View view, int position) {
        // A new pose adapter for each category; position tells it which category to list.
        filterSelector = new PostureSelectAdapter(this, postureButton, cameraPreview, (ImageButton) findViewById(R.id.posture_mirror),
                (ImageButton) findViewById(R.id.posture_hide), (ImageButton) findViewById(R.id.posture_cancel), position);
        filterSelector.setOnItemClickListener(this);
        RecyclerView poses = findViewById(R.id.posture_list);
        poses.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        poses.setAdapter(filterSelector);
    }

    /** A pose tapped: it is drawn over the preview, mirrored for the front camera. */
    @Override
    public void onClick(View view, int position) {
        cameraPreview.setRatio(isFullScreenRatio ? 16f / 9f : 4f / 3f);
        cameraPreview.mirrorPic(cameraSession.isFrontCamera ? -1 : 1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_more) {
            View more = findViewById(R.id.more_list);
            // Toggles the more list and records the new state in isMoreMenuShown, which
            // isPanelOpen and isPanelShowing read.
            isMoreMenuShown = more.getVisibility() != View.VISIBLE;
            more.setVisibility(isMoreMenuShown ? View.VISIBLE : View.GONE);
        } else if (id == R.id.posture_hide) {
            cameraPreview.setVisibility(cameraPreview.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        } else if (id == R.id.ib_video_size) {
            videoSizePanel.setVisibility(videoSizePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.civ_gallery) {
            openGallery(this);
        }
    }

    // ---- Modes ----

    /** The mode or ratio changed: the preview and the bars are laid out for it. */
    void onModeChanged() {
        layoutHelper.layoutUI();
        refreshControls();
    }

    private void applyModeFlags(int mode) {
        // Example: mode 3 (Square) gives photo mode, neither food nor pro, the photo shutter icon
        // and no pro view; Square itself is told apart only through IndicatorState, in isSquare
        // and onPictureTaken.
        isVideoMode = mode <= 1;
        isPhotoMode = !isVideoMode;
        isFoodMode = mode == 4;
        isProMode = mode == 5;
        // Pro mode sets both isProMode and isSceneMode.
        isSceneMode = mode == 5;
        // The held (0) and tapped (1) recordings, as $80 sets them, also for the mode kept from the last visit.
        FunnyCameraApp.isHoldToRecordMode = mode == 0;
        FunnyCameraApp.isTapToRecordMode = mode == 1;
        findViewById(R.id.pro_mode).setVisibility(isProMode ? View.VISIBLE : View.GONE);
        shutterButton.setImageResource(isVideoMode ? R.drawable.ic_record : R.drawable.ic_take_photo);
    }

    void enterRecordMode() {
        applyModeFlags(0);
    }

    void enterVideoMode() {
        applyModeFlags(1);
    }

    void enterPhotoMode() {
        applyModeFlags(2);
    }

    void enterSquareMode() {
        applyModeFlags(3);
    }

    void enterFoodMode() {
        applyModeFlags(4);
    }

    void enterProMode() {
        applyModeFlags(5);
    }

    boolean isProMode() {
        return isProMode;
    }

    /** The preview's aspect for a ratio: "fs" (16:9), "4x3" or "1x1". */
    void setRatio(String ratio) {
        // Any ratio other than "1x1" or "fs" falls back to 4:3; the two square masks show only for
        // 1x1.
        float value = ratio.equals("1x1") ? 1f : ratio.equals("fs") ? 16f / 9f : 4f / 3f;
        previewLayout.setRatio(value);
        findViewById(R.id.mask_square1).setVisibility(ratio.equals("1x1") ? View.VISIBLE : View.GONE);
        findViewById(R.id.mask_square2).setVisibility(ratio.equals("1x1") ? View.VISIBLE : View.GONE);
    }

    /** The ratio of the chosen video size: 1x1, or the full screen. */
    String currentVideoRatio() {
        String key = cameraSession.isFrontCamera ? "front_camera_video_size" : "rear_camera_video_size";
        // The size chosen for the active camera, full HD when none was saved.
        return getVideoAspectRatio(PreferenceManager.getDefaultSharedPreferences(this).getString(key, "video_size_fhd"));
    }

    static String getVideoAspectRatio(String videoSize) {
        // Only the 1:1 size gets the square ratio; every other size gets full screen.
        return "video_size_1_1".equals(videoSize) ? "1x1" : "fs";
    }

    static void applyVideoSize(FunnyCameraActivity activity) {
        // Only the video modes (0 and 1) change the preview ratio for the video size.
        if (isVideoSessionMode(activity)) activity.setRatio(activity.currentVideoRatio());
    }

    private static boolean isVideoSessionMode(FunnyCameraActivity activity) {
        return activity.isVideoMode;
    }

    void refreshPreview() {
        previewLayout.requestLayout();
    }

    void refreshControls() {
        // The front camera swaps the flash and zoom buttons for its own front-flash and front
        // buttons.
        flashButton.setVisibility(cameraSession.isFrontCamera ? View.GONE : View.VISIBLE);
        zoomButton.setVisibility(cameraSession.isFrontCamera ? View.GONE : View.VISIBLE);
        frontCameraButton.setVisibility(cameraSession.isFrontCamera ? View.VISIBLE : View.GONE);
        frontFlashButton.setVisibility(cameraSession.isFrontCamera ? View.VISIBLE : View.GONE);
        // The ratio button belongs to Photo (index 2) only, the video size icon to modes 0 and 1.
        ratioButton.setVisibility(IndicatorState.getSelectedIndex() == 2 ? View.VISIBLE : View.GONE);
        videoSizeIcon.setVisibility(isVideoMode ? View.VISIBLE : View.GONE);
    }

    boolean canShowPanel() {
        return !isRecording && !isCapturing;
    }

    void showPanel() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    void showPanel(int delay) {
        // Shows the bottom bar after delay milliseconds through the UI handler.
        uiHandler.postDelayed(this::showPanel, delay);
    }

    void clearModeState() {
        isSwitchingMode = false;
    }

    void updateModeUi() {
        refreshControls();
    }

    void finishModeSwitch() {
        IndicatorState.isChanging = false;
    }

    void applyPendingModeChange() {
        refreshControls();
    }

    void clearOverlay() {
        overlayView.setImageBitmap(null);
    }

    void cancelAutoCapture() {
        // Drops a queued burst message 0 without changing isBurstShooting.
        uiHandler.removeMessages(0);
    }

    void resetRatio() {
        setRatio("4x3");
    }

    /** Up (1) opens the filters, down (2) closes the open panels. */
    void handleVerticalSwipe(int direction) {
        if (direction == 1) showFilterBar();
        else resetPanels(this);
    }

    boolean isFrontFacing() {
        return cameraSession.isFrontCamera;
    }

    /**
     * Both switch only when the front camera is active; on the rear camera they do nothing.
     */
    void releaseFrontMode() {
        if (cameraSession.isFrontCamera) setCameraMode(this, 0);
    }

    void switchToBackCamera() {
        if (cameraSession.isFrontCamera) setCameraMode(this, 0);
    }

    /** Switches between the back and the front camera. */
    static void setCameraMode(FunnyCameraActivity activity, int mode) {
        // Marked not ready at once so shutter presses are refused during the switch; cameraState
        // is 2 for the whole switch and 0 once the new camera is open.
        isCameraReady = false;
        activity.cameraSession.cameraState = 2;
        // Switch and attach run as one task on the worker, AttachCameraRunnable called directly
        // rather than posted, so nothing queued can run between them. The control refresh and the
        // $20 message on show_message then go to the UI thread.
        activity.mainHandler.post(() -> {
            activity.cameraSession.switchCamera();
            activity.cameraSession.cameraState = 0;
            new AttachCameraRunnable(activity).run();
            activity.runOnUiThread(() -> {
                activity.refreshControls();
                new FunnyCameraActivity$20(activity, activity.findViewById(R.id.show_message)).run();
            });
        });
    }

    void resetState() {
        cancelCountdown();
    }

    void resetFrontFlash() {
        FunnyCameraApp.isFrontFlashOn = false;
    }

    void turnOnFrontLed() {
        frontFlashButton.setSelected(true);
    }

    void turnOffFrontLed() {
        frontFlashButton.setSelected(false);
    }

    void turnOffFlash() {
        // The value changes here at once; $56 on the worker applies it to the camera.
        flashValue = "flash_off";
        mainHandler.post(new FunnyCameraActivity$56(this));
        flashButton.setSelected(false);
    }

    static Map<String, Integer> getFlashIconMap() {
        // A new map on each call; its four keys are the flash values that have icons.
        Map<String, Integer> map = new HashMap<>();
        map.put("flash_off", R.drawable.ic_flash_off);
        map.put("flash_auto", R.drawable.ic_flash_auto);
        map.put("flash_on", R.drawable.ic_flash_on);
        map.put("flash_torch", R.drawable.ic_flash_torch);
        return map;
    }

    void showZoomText(String text) {
        zoomView.setText(text);
        zoomView.setVisibility(View.VISIBLE);
    }

    void cancelZoomHide() {
        uiHandler.removeCallbacks(this::hideZoomBar);
    }

    void hideZoomBar() {
        zoomView.setVisibility(View.INVISIBLE);
    }

    boolean isZoomBarShown() {
        return zoomView.getVisibility() == View.VISIBLE;
    }

    // ---- More-menu ----

    boolean isPanelOpen() {
        return isMoreMenuShown;
    }

    void closePanel() {
        isMoreMenuShown = false;
        findViewById(R.id.more_list).setVisibility(View.GONE);
    }

    /**
     * Flips a boolean preference with the same defaults as CameraSettingsActivity (shutter sound
     * on, the rest off), writes name_on or name_off into the given slot of settingValues and
     * returns the new value. Example: sound never set reads as true, so the press stores false and
     * slot 6 becomes sound_off.
     */
    private static boolean togglePreference(FunnyCameraActivity activity, String key, int slot, String name) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean on = !prefs.getBoolean(key, key.equals("preference_shutter_sound"));
        prefs.edit().putBoolean(key, on).apply();
        activity.settingValues.set(slot, name + (on ? "_on" : "_off"));
        activity.optionsAdapter.notifyDataSetChanged();
        return on;
    }

    static void toggleGrid(FunnyCameraActivity activity) {
        activity.isGridShown = togglePreference(activity, "preference_grid", 2, "grid");
        activity.findViewById(R.id.grid_view).setVisibility(activity.isGridShown ? View.VISIBLE : View.GONE);
    }

    static void toggleHdr(FunnyCameraActivity activity) {
        togglePreference(activity, "preference_hdr", 1, "hdr");
    }

    static void toggleMirror(FunnyCameraActivity activity) {
        togglePreference(activity, "preference_mirror", 5, "mirror");
    }

    static void toggleSound(FunnyCameraActivity activity) {
        togglePreference(activity, "preference_shutter_sound", 6, "sound");
    }

    static void toggleLocation(FunnyCameraActivity activity) {
        togglePreference(activity, "preference_location", 7, "location");
    }

    /** The timer runs off, 3 s, 10 s, off. */
    static void toggleTimer(FunnyCameraActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String next = prefs.getString("preference_timer", "0").equals("0") ? "3"
                : prefs.getString("preference_timer", "0").equals("3") ? "10" : "0";
        prefs.edit().putString("preference_timer", next).apply();
        // Example: "3" becomes "10" and slot 4 timer_10; any stored value other than "0" or "3"
        // becomes "0" and timer_off.
        activity.settingValues.set(4, next.equals("0") ? "timer_off" : "timer_" + next);
        activity.optionsAdapter.notifyDataSetChanged();
    }

    static void toggleFaceBeauty(FunnyCameraActivity activity) {
        // Acts as a tap on the beauty button, so its own listener ($115) runs.
        activity.beautyButton.performClick();
    }

    static void showHelp(FunnyCameraActivity activity) {
        activity.showTip(activity.getString(R.string.camera_help));
    }

    static void showAbout(FunnyCameraActivity activity) {
        activity.showTip(activity.getString(R.string.app_name));
    }

    static void openGallery(FunnyCameraActivity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("image/*");
        // The intent starts only if some app can view images; otherwise nothing happens.
        if (intent.resolveActivity(activity.getPackageManager()) != null) activity.startActivity(intent);
    }

    static void openShare(FunnyCameraActivity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name));
        // A chooser lets the user pick the app; only the app name is shared, as text.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.image_share)));
    }

    static void openFeedback(FunnyCameraActivity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:"));
        // A mailto: URI with no address; it starts only if a mail app resolves it.
        if (intent.resolveActivity(activity.getPackageManager()) != null) activity.startActivity(intent);
    }

    void showTip(String text) {
        tipView.setText(text);
        tipView.setVisibility(View.VISIBLE);
        // A newer tip removes the pending hide of an older one, so each tip gets its full 2000 ms.
        uiHandler.removeMessages(273);
        uiHandler.sendEmptyMessageDelayed(273, 2000);
    }

    // ---- Panels and bars ----

    boolean isPanelShowing() {
        // Any one of the filter panel, the posture panel or the more list counts.
        return isFilterPanelShown || effectPanel.getVisibility() == View.VISIBLE || isMoreMenuShown;
    }

    void hidePanel() {
        closeFilterPanel();
        effectPanel.setVisibility(View.INVISIBLE);
        closePanel();
    }

    void dismissPanels() {
        hidePanel();
    }

    void hideOptionPanels() {
        closePanel();
        videoSizePanel.setVisibility(View.GONE);
    }

    void hideMenus() {
        hideOptionPanels();
    }

    void collapsePanel() {
        closePanel();
    }

    void resetPanel() {
        proOverlay.setVisibility(View.GONE);
    }

    void dismissHints() {
        hintView.setVisibility(View.GONE);
    }

    void hideTips() {
        tipView.setVisibility(View.GONE);
    }

    void hideTransientViews() {
        dismissHints();
        hideOptionPanels();
    }

    void hideEffectPanel() {
        effectPanel.setVisibility(View.INVISIBLE);
    }

    void showBeautyPanel() {
        beautyButton.setSelected(true);
        beautyPanel.setVisibility(View.VISIBLE);
    }

    void hideBeautyPanel() {
        beautyButton.setSelected(false);
        beautyPanel.setVisibility(View.INVISIBLE);
    }

    boolean isBeautyPanelShown() {
        // The button's selected state is the only record of whether the beauty panel is open;
        // showBeautyPanel and hideBeautyPanel set both together.
        return beautyButton.isSelected();
    }

    void hideBeautyBar() {
        hideBeautyPanel();
    }

    void hideStickerBar() {
        stickerPanel.setVisibility(View.INVISIBLE);
    }

    void hideEffectBar() {
        hideEffectPanel();
    }

    void hideTimerBar() {
        timerPanel.setVisibility(View.INVISIBLE);
    }

    void hideCollageBar() {
        findViewById(R.id.rl_collage_indicator).setVisibility(View.INVISIBLE);
    }

    void hideModeBar() {
        modeBar.setVisibility(View.INVISIBLE);
    }

    void showPopupIndicator() {
        modeBar.setVisibility(View.VISIBLE);
    }

    void hideSettingsPanel() {
        closePanel();
    }

    void showCaptureControls() {
        captureBar.setVisibility(View.VISIBLE);
    }

    void hideCaptureControls() {
        captureBar.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        confirmButton.setVisibility(View.INVISIBLE);
    }

    /**
     * prepareCapture sets hasPendingCapture and this clears it.
     */
    void refreshCaptureState() {
        hasPendingCapture = false;
    }

    static void prepareCapture(FunnyCameraActivity activity) {
        activity.hasPendingCapture = true;
    }

    boolean isColorTempShown() {
        return colorTempBar.getVisibility() == View.VISIBLE;
    }

    void hideColorTempBar() {
        colorTempBar.setVisibility(View.INVISIBLE);
    }

    void resetColorTemp() {
        colorTempButton.setSelected(false);
        findViewById(R.id.sb_color_temperature).setVisibility(View.INVISIBLE);
    }

    void handleFloatingClick() {
        takePicture();
    }

    static void updateCameraUi(FunnyCameraActivity activity) {
        activity.refreshControls();
    }

    void updateTabs() {
        findViewById(R.id.tab_first).setSelected(isFirstTab);
        findViewById(R.id.tab_second).setSelected(isSecondTab);
        findViewById(R.id.tab_third).setSelected(isThirdTab);
        findViewById(R.id.tab_fourth).setSelected(isFourthTab);
    }

    void initOsdButtons() {
    }

    boolean isActivityPaused() {
        return isPaused;
    }

    // ---- Countdown, burst and recording ----

    boolean isCountdownRunning() {
        return isCountdown;
    }

    boolean isCountdownShown() {
        return countdownView.getVisibility() == View.VISIBLE;
    }

    boolean isTimerRunning() {
        return isCountdown;
    }

    void cancelCountdown() {
        isCountdown = false;
        countdownView.setVisibility(View.GONE);
    }

    void cancelTimer() {
        cancelCountdown();
    }

    void resetCountdown() {
        cancelCountdown();
    }

    void stopBurst() {
        // Clears the flag and drops a queued message 0, so the burst loop in handleMessage stops.
        isBurstShooting = false;
        uiHandler.removeMessages(0);
    }

    void resetBurstUi() {
        burstCountText.setVisibility(View.GONE);
    }

    boolean isVideoRecording() {
        return isRecording;
    }

    void stopVideoRecording() {
        // Only the two flags change here; the recorder is not touched.
        isRecording = false;
        FunnyCameraApp.isHoldRecordingActive = false;
    }

    void stopVideoRecord() {
        stopVideoRecording();
    }

    /**
     * Message 275: the camera records into the album at the video size chosen for this camera and
     * the chosen speed; once saved ($120 restarts the camera) the video opens ($55).
     */
    void startVideoRecording() {
        // The size is kept per camera, full HD when none was saved.
        String sizeKey = cameraSession.isFrontCamera ? "front_camera_video_size" : "rear_camera_video_size";
        String size = PreferenceManager.getDefaultSharedPreferences(this).getString(sizeKey, "video_size_fhd");
        // RecordingController saves at 30 frames a second and captures at 30 / speed: slow gives
        // 60 and fast 15, while normal sets no capture rate.
        float speed = speedSlowSelected ? 0.5f : speedFastSelected ? 2f : 1f;
        // This name has seconds only, unlike photos; path first points into the album folder.
        String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        File album = new File(new AlbumPathResolver(this).getAlbumPath());
        String path = new File(AlbumPathResolver.toDirectory(album.getPath()), name).getPath();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraSession.getCameraId(), info);
        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                // The gallery names the file in DCIM/<album>, which the video screen finds by its path.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + album.getName());
                // The path read back below replaces the album path, so the recorder writes into
                // the file the new gallery row points to.
                uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // A null cursor, or one without rows, throws here, and the catch below treats it
                // like any failed start.
                try (Cursor row = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
                    row.moveToFirst();
                    path = row.getString(0);
                }
                AlbumPathResolver.toDirectory(new File(path).getParent());
            }
            // RecordingController.start unlocks the camera and, on failure, releases its recorder
            // and reconnects the camera before rethrowing; the sensor orientation becomes the
            // file's rotation hint, and $55 gets the final path for when the file is saved.
            renderer.recorder = RecordingController.start(cameraSession.cameraController.getCamera(), path, size, speed,
                    info.orientation, new FunnyCameraActivity$55(this, path));
        } catch (IOException | RuntimeException e) {
            // The gallery row made above is removed, the flags and session state reset and a toast
            // shown; resetRecordState clearing isVideoSession is how toggleVideoSession notices
            // the failure.
            if (uri != null) getContentResolver().delete(uri, null, null);
            stopVideoRecording();
            FunnyCameraApp.isTapRecordingActive = false;
            resetRecordState();
            ToastUtils.makeText(this, R.string.failed_to_record_video, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The Video mode's tapped session: a tap records as message 275 does, with the pause button
     * ($130, $122); the next tap saves it and opens it, its time without the pauses.
     */
    void toggleVideoSession() {
        if (!isVideoSession) {
            // Without the microphone grant nothing starts; the answer to this request is not
            // handled here, so the user taps again after granting.
            if (!com.blankj.utilcode.util.PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
                requestAudioPermission();
                return;
            }
            // The flags are set before startVideoRecording so its failure path can clear them.
            isVideoSession = true;
            FunnyCameraApp.isTapRecordingActive = true;
            cameraSession.pausedDuration = 0;
            recordStartTime = System.currentTimeMillis();
            isRecording = true;
            startVideoRecording();
            // startVideoRecording clears isVideoSession when it fails, so this returns before $130
            // runs.
            if (!isVideoSession) return;
            new FunnyCameraActivity$130(this).run();
            return;
        }
        // A paused session is first resumed through the pause button's own listener, $122, and
        // only then stopped.
        if (isVideoPaused) videoControlButton.performClick();
        // Moving the start time on by the paused total leaves only recorded time: started at 0,
        // paused 5 s in all and stopped at 20 s, the start becomes 5 s and the length 15 s.
        recordStartTime += cameraSession.pausedDuration;
        isRecording = false;
        FunnyCameraApp.isTapRecordingActive = false;
        resetRecordState();
        resetRecordButton();
        hideRecordTimer();
        // The session restarts and the preview is then attached again through restartPreview.
        cameraSession.restart();
        restartPreview();
    }

    /**
     * Static because both flags are static; clearing isVideoSession is what ends a session for
     * toggleVideoSession.
     */
    static void resetRecordState() {
        isVideoSession = false;
        isVideoPaused = false;
    }

    void resetRecordButton() {
        recordRing.setVisibility(View.GONE);
        videoControlButton.setVisibility(View.GONE);
        shutterButton.setImageResource(isVideoMode ? R.drawable.ic_record : R.drawable.ic_take_photo);
    }

    void hideRecordTimer() {
        videoTimeLayout.setVisibility(View.INVISIBLE);
    }

    // ---- Pro mode ----

    static boolean isProModeSupported() {
        return true;
    }

    void turnOnProModeView() {
        findViewById(R.id.pro_mode).setVisibility(View.VISIBLE);
        isProPanelShown = true;
    }

    void turnOffNight() {
        // Slot 12 of settingValues is the night entry.
        settingValues.set(12, "night_off");
    }

    /** Asks to turn night mode off: yes resets the settings ($84), no only closes ($131). */
    void turnOffNightModeDialog() {
        View content = View.inflate(this, R.layout.dialog_tip, null);
        ((TextView) content.findViewById(R.id.tip_title)).setText(R.string.night_mode_off_title);
        ((TextView) content.findViewById(R.id.tip_msg)).setText(R.string.night_mode_off_msg);
        android.app.Dialog dialog = new android.app.Dialog(this);
        dialog.setContentView(content);
        content.findViewById(R.id.tip_ok).setOnClickListener(new FunnyCameraActivity$84(this, dialog));
        content.findViewById(R.id.tip_cancel).setVisibility(View.VISIBLE);
        content.findViewById(R.id.tip_cancel).setOnClickListener(new FunnyCameraActivity$131(this, dialog));
        dialog.show();
    }

    void resetAutoHide() {
        uiHandler.removeMessages(273);
    }

    void resetSettings() {
        // Removing the five pro keys makes later reads fall back to their defaults; an open
        // controller reapplies them at once, and the night slot goes back to off.
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove("preference_scene").remove("preference_white_balance")
                .remove("preference_color").remove("preference_iso").remove("preference_focus_mode").apply();
        if (cameraSession.cameraController != null) cameraSession.cameraController.applyPreferences();
        turnOffNight();
        optionsAdapter.notifyDataSetChanged();
    }

    void setCurrentSetting(Setting setting) {
        // Remembers the option and shows the value text through Setting.apply.
        currentSetting = setting;
        setting.apply();
    }

    /**
     * Shared by the six collapse methods, each of which then restores its own icon;
     * collapseExposure passes the exposure seek bar as the list.
     */
    private void collapse(View button, View list, TextView text) {
        button.setSelected(false);
        list.setVisibility(View.GONE);
        text.setTextColor(Color.WHITE);
    }

    void collapseScene() {
        collapse(sceneButton, sceneList, sceneText);
        sceneIcon.setImageResource(R.drawable.ic_scene);
    }

    void collapseWhiteBalance() {
        collapse(whiteBalanceButton, whiteBalanceList, whiteBalanceText);
        whiteBalanceIcon.setImageResource(R.drawable.ic_white_balance);
    }

    void collapseColor() {
        collapse(colorButton, colorList, colorText);
        colorIcon.setImageResource(R.drawable.ic_color);
    }

    void collapseIso() {
        collapse(isoButton, isoList, isoText);
        isoIcon.setImageResource(R.drawable.ic_iso);
    }

    void collapseFocus() {
        collapse(focusButton, focusList, focusText);
        focusIcon.setImageResource(R.drawable.ic_focus);
    }

    void collapseExposure() {
        collapse(exposureButton, exposureSeekBar, exposureText);
        exposureIcon.setImageResource(R.drawable.ic_exposure_btn);
        exposureIndicator.setVisibility(View.GONE);
    }

    void markExposureScrolled() {
        exposureScrolled = true;
    }

    void markWhiteBalanceScrolled() {
        whiteBalanceScrolled = true;
    }

    static String formatValue(float value) {
        // One decimal with Locale.US, so the separator is a dot on any device: 0.333 gives "0.3"
        // and 1.96 gives "2.0".
        return String.format(Locale.US, "%.1f", value);
    }

    void submit(Runnable task) {
        // The task runs on the worker thread after any camera work already queued there.
        mainHandler.post(task);
    }

    // ---- Touch and focus ----

    void clearTouchState() {
        isTouchLocked = false;
    }

    void cancelAnimations() {
        previewLayout.animate().cancel();
    }

    boolean isAnimating() {
        return CameraSession.isAnimating;
    }

    void toggleTouchMode() {
        takePicture();
    }

    void releaseGesture() {
        isHoldActive = false;
    }

    static boolean isFocusLocked() {
        return false;
    }

    /** Tap to focus: the focus mark shows where the camera focuses. */
    static void onTapToFocus(FunnyCameraActivity activity) {
        // Centres the mark on the session's focus point: focusX 500 with a 100 px wide mark puts
        // its left edge at 450.
        activity.focusView.setX(activity.cameraSession.focusX - activity.focusView.getWidth() / 2f);
        activity.focusView.setY(activity.cameraSession.focusY - activity.focusView.getHeight() / 2f);
        activity.focusView.setVisibility(View.VISIBLE);
    }

    boolean hasFocusLock() {
        return cameraSession.isFocusSet;
    }

    void clearFocusLock() {
        // The flag is cleared even with no open controller; only an open one has its focus reset.
        cameraSession.isFocusSet = false;
        if (cameraSession.cameraController != null) cameraSession.cameraController.resetFocus();
    }

    void unlockExposure() {
        exposureLockButton.setSelected(false);
        exposureLockButton.setImageResource(R.drawable.exposure_unlocked);
        // The lock button shows unlocked and the session goes back to automatic exposure.
        cameraSession.setAutoExposure(true);
    }
}
