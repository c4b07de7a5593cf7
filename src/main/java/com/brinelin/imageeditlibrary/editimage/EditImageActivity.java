/*
 * Runs a single-image editor: the picture arrives from an in-app launch or a share/edit intent, is
 * decoded down to screen size on a background task and is shown in a zoomable view. A pager holds
 * a main menu and thirteen tool fragments. The integer currentMode selects the open tool; the
 * confirm button commits its result, often through onBitmapLoaded, and back or exit rolls it back.
 * Saving first closes any open tool, then scales and writes the current bitmap on a background
 * task. Local broadcasts from the fragments drive the action bar, and onDestroy resets the static
 * flags in ExifHelper.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.check.ResolutionHelper;
import com.base.common.check.StatusBarHelper;
import com.base.common.check.TextChecks;
import com.base.common.helper.AdHelper;
import com.base.common.imageanim.MySeekBarView;
import com.base.common.loading.LoadingDialog;
import com.base.common.loading.RotateLoading;
import com.base.common.save.ResolutionOption;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveDialog;
import com.base.common.save.SaveOption;
import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.UriUtils;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.bitmap.BitmapUtils;
import com.valsadex.funny.editimagesingleselector.util.DensityUtils;
import com.brinelin.imageeditlibrary.editimage.bitmap.EditSizeHolder;
import com.brinelin.imageeditlibrary.editimage.bitmap.ImageSizeChecker;
import com.brinelin.imageeditlibrary.editimage.export.TagExportTask;
import com.brinelin.imageeditlibrary.editimage.fragment.AddTagFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.AddTextFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BorderFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ColorMatrixFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.DoodleFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FrameFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.MainMenuFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.RotateFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StirckerFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TiltShiftFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;
import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;
import com.brinelin.imageeditlibrary.editimage.view.CropImageView;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;
import com.brinelin.imageeditlibrary.editimage.view.RotateImageView;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;
import com.brinelin.imageeditlibrary.editimage.view.TextStickerView;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;
import com.brinelin.imageeditlibrary.tiltshift.SquareRelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Some state used here is inherited from BaseCommonActivity rather than declared below, such as
 * originalBitmap, backupBitmap, resultBitmap, currentMode and views like actionBarLayout,
 * primaryLabel and contentView. The tool fragments read and replace it through the activity
 * reference each one receives in onCreate.
 */
public class EditImageActivity extends BaseCommonActivity {

    /**
     * Choice returned by SaveDialog, recorded by both SaveCallback implementations just before
     * finishModeAndSave. SaveTask reads its resolution and format, and returns false while this or
     * its resolution is still null.
     */
    SaveOption saveResult;

    private ImageView backButton;
    /**
     * Shared source for the draws against the 'fb_show_interval_times' preference in onCreate and
     * onBackPressed. nextInt(interval) yields 0 to interval-1, so an interval of 1 always yields
     * 0; nextInt rejects a bound of 0 or less with IllegalArgumentException.
     */
    Random random = new Random();

    /**
     * Target of the next save. In-app launches take it from the 'extra_output' extra, share/edit
     * launches and every save click run generateOutputPath, and SaveTask may rewrite it with the
     * PNG extension swap or a fresh DCIM path on API 29 and above. Its final value is what
     * AdHelper.showInterstitial receives after a save or on leaving.
     */
    public String outputPath;
    /**
     * Path of the source image. For share/edit launches it may be replaced by the DATA column of a
     * matching MediaStore row. LoadImageTask reads its EXIF rotation, and the save methods pass it
     * to ResolutionHelper when the source size still describes the current bitmap.
     */
    public String filePath;
    private EditPagerAdapter pagerAdapter;
    /**
     * Size of the source at full resolution, measured by the first decode pass in LoadImageTask. 0
     * and 0 mean that pass failed; onPostExecute then copies the display bitmap's size. The save
     * methods compare this aspect ratio with originalBitmap's to choose where the resolution
     * options come from.
     */
    private int imageWidth, imageHeight;
    /**
     * Most recent load and save tasks, kept so a new run can cancel the previous one and onDestroy
     * can cancel both.
     */
    private LoadImageTask loadImageTask;
    private SaveTask saveTask;
    /**
     * True for in-app launches that pass the paths as extras, false for ACTION_SEND and
     * ACTION_EDIT launches.
     */
    boolean hasFilePath;
    /**
     * Spinner shown by LoadImageTask from onPreExecute until onPostExecute, which stops it whether
     * or not decoding succeeded.
     */
    public RotateLoading loadingView;
    public LinearLayout bottomLayout;

    /**
     * Overlay views of the tools, bound in onCreate. They are public so the fragments, which hold
     * a reference to this activity, can reach them.
     */
    public CropImageView cropPanel;
    public FrameView framePanel;
    public GestureFrameLayout paintGestureView;
    public StickerView stickerPanel;
    public DoodleView customPaintView;
    public RotateImageView rotatePanel;
    public TextStickerView textStickerPanel;
    public ColorMatrixImageView colorMatrixPanel;
    public SquareRelativeLayout tiltShiftPanelLayout;
    public TiltShiftImageView tiltShiftPanel;
    public VignetteImageView vignettePanel;
    public BorderView borderPanel;

    /**
     * Tool fragments, each created once in onCreate and returned by EditPagerAdapter at a fixed
     * position; onDestroy drops every reference.
     */
    public MainMenuFragment mainMenuFragment;
    public StirckerFragment stickerFragment;
    public FilterListFragment filterListFragment;
    public CropFragment cropFragment;
    public RotateFragment rotateFragment;
    public AddTextFragment addTextFragment;
    public AddTagFragment addTagFragment;
    public FrameFragment frameFragment;
    public DoodleFragment doodleFragment;
    public ColorMatrixFragment colorMatrixFragment;
    public TiltShiftFragment tiltShiftFragment;
    public VignetteFragment vignetteFragment;
    public BackgroundFragment backgroundFragment;
    public BorderFragment borderFragment;

    /**
     * Half of the screen size in pixels, taken once in onCreate. LoadImageTask samples toward
     * these values and then scales against twice them, which is the full screen.
     */
    private int halfWidth, halfHeight;

    private Context context;

    /**
     * Seekbar rows for several tools, each made of a layout, a touch-area frame and the bar
     * itself, plus a label where the tool shows a value. They are bound in onCreate and driven by
     * the fragments.
     */
    public RecyclerView borderBgList;
    public LinearLayout adjustSeekbarLayout;
    public FrameLayout adjustSeekbarTouchLayout;
    public LinearLayout rotateSeekbarLayout;
    public FrameLayout rotateSeekbarTouchLayout;
    public LinearLayout vignetteSeekbarLayout;
    public FrameLayout vignetteSeekbarTouchLayout;
    public LinearLayout borderBgLayout;
    public View adjustBackToType;
    public View rotateBackToType;
    public View vignetteBackToType;
    public SeekBar adjustSeekbar;
    public SeekBar rotateSeekbarSlider;
    public TextView rotateDegreeText;
    public SeekBar vignetteSeekbar;
    public MySeekBarView paintStrokeWidthSeekbar;
    public LinearLayout paintStrokeWidthSeekbarLayout;
    public FrameLayout paintStrokeWidthSeekbarTouchLayout;
    public LinearLayout tiltShiftBlurSeekbarLayout;
    public FrameLayout tiltShiftBlurSeekbarTouchLayout;
    public TextView tiltShiftBlurText;
    public SeekBar tiltShiftBlurSeekbar;
    public TextView adjustProgressText;
    public LinearLayout frameSeekbarLayout;
    public FrameLayout frameSeekbarTouchLayout;
    public TextView frameAlphaText;
    public SeekBar frameSeekbar;

    /**
     * Formats the current local time to the second for IMG_ file names, so two names built within
     * the same second are equal.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Receives the local broadcasts registered at the end of onCreate and removed in onDestroy.
     * 'receiver_btn_click' carries a tool's label in 'btn_name' and updates the action bar;
     * 'receiver_btn_click_fail' hides it; both finish actions close the screen;
     * 'receiver_show_addtagfragment' opens the tag tool from the main menu. The actions are tested
     * with separate if statements, so every action string is checked on each broadcast.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Labels are compared with localized string resources, so the sender must put the
                // exact resource text in 'btn_name'. Every known label makes the action bar
                // visible except crop, which only sets the label and prepares the crop overlay. An
                // unknown label changes nothing here but still hides the compare view below.
                if (action.equals("receiver_btn_click")) {
                    String name = intent.getStringExtra("btn_name");
                    if (name.equals(EditImageActivity.this.getResources().getString(R.string.fliter))) {
                        actionBarLayout.setVisibility(View.VISIBLE);
                        primaryLabel.setText(name);
                    } else if (name.equals(EditImageActivity.this.getResources().getString(R.string.stickers))) {
                        actionBarLayout.setVisibility(View.VISIBLE);
                        primaryLabel.setText(name);
                    } else if (name.equals(EditImageActivity.this.getResources().getString(R.string.text))) {
                        actionBarLayout.setVisibility(View.VISIBLE);
                        primaryLabel.setText(name);
                    } else if (name.equals(EditImageActivity.this.getResources().getString(R.string.tag))) {
                        actionBarLayout.setVisibility(View.VISIBLE);
                        primaryLabel.setText(name);
                    } else if (name.equals(EditImageActivity.this.getResources().getString(R.string.crop))) {
                        primaryLabel.setText(name);

                        // Crop works on the unzoomed picture: the current bitmap is shown again
                        // fit to screen with scaling turned off, so the bitmap rectangle read next
                        // matches what is on screen and the crop rectangle starts as the whole
                        // visible image.
                        mainImageTouchView.setImageBitmap(originalBitmap);
                        mainImageTouchView.invalidate();
                        mainImageTouchView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                        mainImageTouchView.setScaleEnabled(false);

                        cropPanel.setCropRect(mainImageTouchView.getBitmapRect());
                        cropPanel.setVisibility(View.VISIBLE);
                    } else if (name.equals(EditImageActivity.this.getResources().getString(R.string.rotate))) {
                        actionBarLayout.setVisibility(View.VISIBLE);
                        primaryLabel.setText(name);
                    } else if (name.equals(EditImageActivity.this.getResources().getString(R.string.doodle))) {
                        actionBarLayout.setVisibility(View.VISIBLE);
                        primaryLabel.setText(name);
                    } else if (name.equals(EditImageActivity.this.getResources().getString(R.string.shape))) {
                        actionBarLayout.setVisibility(View.VISIBLE);
                        primaryLabel.setText(name);
                    } else if (name.equals(EditImageActivity.this.getResources().getString(R.string.adjust))) {
                        actionBarLayout.setVisibility(View.VISIBLE);
                        primaryLabel.setText(name);
                    } else if (name.equals(EditImageActivity.this.getResources().getString(R.string.tilt_shift))) {
                        actionBarLayout.setVisibility(View.VISIBLE);
                        primaryLabel.setText(name);
                    } else if (name.equals(EditImageActivity.this.getResources().getString(R.string.vignette))) {
                        actionBarLayout.setVisibility(View.VISIBLE);
                        primaryLabel.setText(name);
                    } else if (name.equals(EditImageActivity.this.getResources().getString(R.string.edit_background))) {
                        actionBarLayout.setVisibility(View.VISIBLE);
                        primaryLabel.setText(name);
                    } else if (name.equals(EditImageActivity.this.getResources().getString(R.string.border))) {
                        actionBarLayout.setVisibility(View.VISIBLE);
                        primaryLabel.setText(name);
                    }

                    // Any tool click hides the compare area; ConfirmClickListener shows it again
                    // after a commit.
                    if (contentView != null) {
                        contentView.setVisibility(View.GONE);
                    }
                }

                if (action.equals("receiver_btn_click_fail")) {
                    actionBarLayout.setVisibility(View.GONE);
                    primaryLabel.setText("");
                }

                // Both finish actions end the screen the same way: no enter animation for the
                // screen below and the exit animation for this one.
                if (action.equals("receiver_finish")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }

                if (action.equals("finish_activity")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }

                // Acts only when the tag tool is not already visible and the editor is on the main
                // menu (mode 0). openTag is looked up with getDeclaredMethod and made accessible,
                // so it need not be public. If the lookup or the call throws, the exception is
                // swallowed before the action bar lines run, leaving the bar unchanged.
                if (action.equals("receiver_show_addtagfragment") && !addTagFragment.isVisible()) {
                    if (currentMode == 0) {
                        try {
                            // MainMenuFragment opens the tag panel in its method openTag
                            Method m = MainMenuFragment.class.getDeclaredMethod("openTag");
                            m.setAccessible(true);
                            m.invoke(mainMenuFragment);

                            actionBarLayout.setVisibility(View.VISIBLE);
                            primaryLabel.setText(R.string.tag);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    };

    /**
     * Entry point for in-app launches. An empty source path only shows a toast. Otherwise the
     * source path, output path and an origin tag go in as extras, and the result returns to the
     * caller with request code 2.
     */
    public static void startEdit(Activity activity, String edit_entry, String save_entry, String from) {
        if (TextUtils.isEmpty(edit_entry)) {
            try {
                ToastUtils.makeText(activity, R.string.no_choose, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return;
        }

        Intent intent = new Intent(activity, EditImageActivity.class);
        // An action that is neither ACTION_SEND nor ACTION_EDIT sends onCreate into its in-app
        // branch, which reads these extras.
        intent.setAction("null");
        intent.putExtra("file_path", edit_entry);
        intent.putExtra("extra_output", save_entry);
        intent.putExtra("image_from_where", from);
        activity.startActivityForResult(intent, 2);
        activity.overridePendingTransition(R.anim.activity_in, 0);

        // Clears 'edit_to_camera' on every launch that gets this far.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("edit_to_camera", false).apply();
    }

    /**
     * Runs inside one try: any exception finishes the screen and shows an error toast. The order
     * is: choose the layout, bind views, create the fragments, set the pager adapter, give each
     * fragment this activity, wire listeners, resolve the source and start LoadImageTask, then
     * register the broadcast receiver and set ExifHelper.editing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            if (TextChecks.isBlank(getPackageName())) {
                int interval = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("fb_show_interval_times", "1"));

                if (random.nextInt(interval) == 0) {
                    if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
                    }
                }
            }

            // Three layouts: one for the isStale build, otherwise a low-density variant up to 240
            // dpi and the standard layout above that.
            if (TextChecks.isStale(getPackageName())) {
                setContentView(R.layout.activity_image_edit_postmaker);
            } else {
                if (getResources().getDisplayMetrics().densityDpi <= 240) {
                    setContentView(R.layout.activity_image_edit_low);
                } else {
                    setContentView(R.layout.activity_image_edit);
                }
            }

            StatusBarHelper.init(this);

            context = this;

            loadingView = (RotateLoading) findViewById(R.id.loading_image);

            // Example: a 1080x2340 screen gives halfWidth 540 and halfHeight 1170; integer
            // division drops the half pixel of an odd size.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            halfWidth = dm.widthPixels / 2;
            halfHeight = dm.heightPixels / 2;

            topContainer = (FrameLayout) findViewById(R.id.work_space);

            secondaryLabel = (TextView) findViewById(R.id.save_btn);

            // The save button reads 'next' in the isStale build, where SaveClickListener always
            // saves without the dialog.
            if (TextChecks.isStale(getPackageName())) {
                secondaryLabel.setText(getResources().getString(R.string.next));
            } else {
                secondaryLabel.setText(getResources().getString(R.string.save));
            }

            secondaryLabel.setOnClickListener(new SaveClickListener());

            mainImageTouchView = (ImageViewTouch) findViewById(R.id.main_image);

            secondImageTouchView = (ImageViewTouch) findViewById(R.id.compare_image);
            // Compare area, hidden when a tool is opened by the broadcast receiver and shown again
            // after each confirm.
            contentView = findViewById(R.id.compare_view);

            backButton = (ImageView) findViewById(R.id.back_btn);

            stickerPanel = (StickerView) findViewById(R.id.sticker_panel);
            cropPanel = (CropImageView) findViewById(R.id.crop_panel);
            rotatePanel = (RotateImageView) findViewById(R.id.rotate_panel);

            textStickerPanel = (TextStickerView) findViewById(R.id.text_sticker_panel);
            stickerView = (TagStickerView) findViewById(R.id.tag_sticker_panel);

            framePanel = (FrameView) findViewById(R.id.frame_panel);
            paintGestureView = (GestureFrameLayout) findViewById(R.id.paint_gestureView);
            customPaintView = (DoodleView) findViewById(R.id.custom_paint_view);
            colorMatrixPanel = (ColorMatrixImageView) findViewById(R.id.color_matrix_panel);
            tiltShiftPanelLayout = (SquareRelativeLayout) findViewById(R.id.tilt_shift_panel_layout);

            tiltShiftPanel = (TiltShiftImageView) findViewById(R.id.tilt_shift_panel);

            vignettePanel = (VignetteImageView) findViewById(R.id.vignette_panel);
            backgroundView = (BackgroundView) findViewById(R.id.background_panel);
            borderPanel = (BorderView) findViewById(R.id.border_panel);

            viewPager = (CustomViewPager) findViewById(R.id.bottom_gallery);

            // All fragments are created before setAdapter further down, because
            // EditPagerAdapter.getItem returns these fields and would hand the pager null for any
            // field still unset.
            mainMenuFragment = MainMenuFragment.newInstance();

            pagerAdapter = new EditPagerAdapter(getSupportFragmentManager());

            stickerFragment = StirckerFragment.newInstance();
            filterListFragment = FilterListFragment.newInstance();
            cropFragment = CropFragment.newInstance();
            rotateFragment = RotateFragment.newInstance();
            addTextFragment = AddTextFragment.newInstance();
            addTagFragment = AddTagFragment.newInstance();

            // The tag sticker view is linked to the tag fragment right after the fragment is
            // created.
            stickerView.setController(addTagFragment);

            frameFragment = FrameFragment.newInstance();

            colorMatrixFragment = ColorMatrixFragment.newInstance();
            tiltShiftFragment = TiltShiftFragment.newInstance();
            vignetteFragment = VignetteFragment.newInstance();
            backgroundFragment = BackgroundFragment.newInstance();
            borderFragment = BorderFragment.newInstance();

            doodleFragment = DoodleFragment.newInstance();

            viewPager.setAdapter(pagerAdapter);

            // Fragments reach back into this activity through these fields rather than
            // getActivity(); AddTagFragment uses a field named editActivity instead.
            mainMenuFragment.activity = this;
            stickerFragment.activity = this;
            cropFragment.activity = this;
            rotateFragment.activity = this;
            addTextFragment.activity = this;
            frameFragment.activity = this;
            colorMatrixFragment.activity = this;
            tiltShiftFragment.activity = this;
            vignetteFragment.activity = this;
            borderFragment.activity = this;
            doodleFragment.activity = this;
            filterListFragment.activity = this;
            addTagFragment.editActivity = this;
            backgroundFragment.activity = this;

            bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
            // Action bar of an open tool: btn_exit rolls the tool back through exitCurrentEdit,
            // btn_commit commits it through ConfirmClickListener, and current_edit_name shows the
            // label sent by the broadcasts.
            actionBarLayout = (RelativeLayout) findViewById(R.id.bottom_btn_layout);
            primaryIcon = (ImageView) findViewById(R.id.btn_exit);
            secondaryIcon = (ImageView) findViewById(R.id.btn_commit);

            primaryLabel = (TextView) findViewById(R.id.current_edit_name);
            // The compare button and its icon; the button's touch listener is set further down.
            stickerContainer = (FrameLayout) findViewById(R.id.compare_btn);
            overlayIcon = (ImageView) findViewById(R.id.compare_icon);

            // Horizontal flings on the frame view page through the open tab's frames, but only in
            // frame mode (8). The sign of `velocityX` picks the direction.
            framePanel.setFlingListener(new FrameView.OnImageFlingListener() {
                @Override
                public void onFling(float velocityX, float velocityY) {
                    if (currentMode == 8 && frameFragment != null) {
                        frameFragment.flingFrame(velocityX < 0);
                    }
                }
            });
            vignetteSeekbarLayout = (LinearLayout) findViewById(R.id.vignette_seekbar_layout);
            vignetteSeekbarTouchLayout = (FrameLayout) findViewById(R.id.vignette_seekbar_touch_layout);
            vignetteBackToType = findViewById(R.id.vignette_back_to_type);
            vignetteSeekbar = (SeekBar) findViewById(R.id.vignette_seekbar);

            adjustSeekbarLayout = (LinearLayout) findViewById(R.id.adjust_seekbar_layout);
            adjustSeekbarTouchLayout = (FrameLayout) findViewById(R.id.adjust_seekbar_touch_layout);
            adjustBackToType = findViewById(R.id.adjust_back_to_type);
            adjustSeekbar = (SeekBar) findViewById(R.id.adjust_seekbar);

            rotateSeekbarLayout = (LinearLayout) findViewById(R.id.rotate_seekbar_layout);
            rotateSeekbarTouchLayout = (FrameLayout) findViewById(R.id.rotate_seekbar_touch_layout);
            rotateBackToType = findViewById(R.id.rotate_back_to_type);
            rotateSeekbarSlider = (SeekBar) findViewById(R.id.rotate_seekbar);
            rotateDegreeText = (TextView) findViewById(R.id.rotate_degree_text);

            borderBgLayout = (LinearLayout) findViewById(R.id.border_bg_layout);
            borderBgList = (RecyclerView) findViewById(R.id.border_bg_list);

            // The inherited fields toolbarContainer, bottomContainer, titleText and opacitySeekBar
            // hold the filter-alpha seekbar row.
            toolbarContainer = (LinearLayout) findViewById(R.id.filter_seekbar_layout);
            bottomContainer = (FrameLayout) findViewById(R.id.filter_alpha_seekbar_touch_layout);
            titleText = (TextView) findViewById(R.id.filter_alpha_text);

            opacitySeekBar = (SeekBar) findViewById(R.id.filter_alpha_seekbar);

            tiltShiftBlurSeekbarLayout = (LinearLayout) findViewById(R.id.tilt_shift_blur_seekbar_layout);
            tiltShiftBlurSeekbarTouchLayout = (FrameLayout) findViewById(R.id.tilt_shift_blur_seekbar_touch_layout);
            tiltShiftBlurText = (TextView) findViewById(R.id.tilt_shift_blur_text);
            tiltShiftBlurSeekbar = (SeekBar) findViewById(R.id.tilt_shift_blur_seekbar);

            paintStrokeWidthSeekbarLayout = (LinearLayout) findViewById(R.id.paint_stokewidth_seekbar_layout);
            paintStrokeWidthSeekbarTouchLayout = (FrameLayout) findViewById(R.id.paint_stokewidth_seekbar_touch_layout);
            paintStrokeWidthSeekbar = (MySeekBarView) findViewById(R.id.paint_stokewidth_seekbar);

            adjustProgressText = (TextView) findViewById(R.id.adjust_progress_text);

            frameSeekbarLayout = (LinearLayout) findViewById(R.id.frame_seekbar_layout);
            frameSeekbarTouchLayout = (FrameLayout) findViewById(R.id.frame_seekbar_touch_layout);
            frameAlphaText = (TextView) findViewById(R.id.frame_alpha_text);
            frameSeekbar = (SeekBar) findViewById(R.id.frame_seekbar);

            // The prime entry is shown for the isNone and isEmpty builds, and a tap broadcasts
            // 'show_prime_view'. onResume hides it again once 'is_remove_ad' or 'is_prime_month'
            // is set, and ConfirmClickListener shows it after each commit unless one of them is
            // set.
            if (TextChecks.isNone(getPackageName()) || TextChecks.isEmpty(getPackageName())) {
                primaryPanel = (LinearLayout) findViewById(R.id.prime);
                primaryPanel.setVisibility(View.VISIBLE);
                primaryPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LocalBroadcastManager.getInstance(EditImageActivity.this).sendBroadcast(new Intent("show_prime_view"));
                    }
                });
            }

            // The coin row exists only for the isAlwaysValid build and is kept hidden here, in
            // onBackPressed and after each commit; onResume still refreshes its count.
            if (TextChecks.isAlwaysValid(getPackageName())) {
                secondaryPanel = (LinearLayout) findViewById(R.id.coin_layout);
                statusText = (TextView) findViewById(R.id.coin_text);
                secondaryPanel.setVisibility(View.GONE);
                secondaryPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }

            // A finger down on the compare area deselects text and tag stickers; returning false
            // leaves the event unconsumed so the view's normal handling continues.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        deselectTextAndTag();
                    }

                    return false;
                }
            });
            // The back arrow routes through onBackPressed, so it rolls back an open tool before it
            // ever leaves.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditImageActivity.this.onBackPressed();
                }
            });

            // The tool's exit icon shares the back logic and then hides the action bar; see
            // exitCurrentEdit.
            primaryIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitCurrentEdit();
                }
            });
            secondaryIcon.setOnClickListener(new ConfirmClickListener());

            // Press-and-hold compare: on ACTION_DOWN the second image view, which LoadImageTask
            // fills with the loaded image, is shown fully opaque, and UP or CANCEL hides it again.
            // Returning true consumes the gesture, so the later UP and CANCEL events reach this
            // listener.
            stickerContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            secondImageTouchView.setAlpha(1.0F);
                            secondImageTouchView.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            secondImageTouchView.setVisibility(View.INVISIBLE);
                            break;
                    }

                    return true;
                }
            });

            // Source resolution has its own try: a failure finishes the screen without a toast.
            // Because finish() does not return from onCreate, the receiver below is still
            // registered and later removed in onDestroy.
            try {
                Intent intent = getIntent();
                if (intent != null) {
                    // Share and edit launches carry a content Uri, in EXTRA_STREAM or as the
                    // intent data, which UriUtils turns into a file path. They bring no output
                    // path, so generateOutputPath supplies one.
                    if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_EDIT.equals(intent.getAction())) {
                        this.hasFilePath = false;

                        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        if (imageUri != null) {
                            filePath = UriUtils.uri2File(imageUri).getAbsolutePath();
                        } else {
                            filePath = UriUtils.uri2File(intent.getData()).getAbsolutePath();
                        }

                        // The type test is a substring match anywhere in the path: '.jpg' and
                        // '.JPG' need the dot, 'png' and 'PNG' do not. Example: '/x/a.jpg' and
                        // '/x/apng/b' both pass. Other paths go through the MediaStore lookup
                        // below before loading.
                        if (filePath.contains(".jpg") || filePath.contains("png") ||
                                filePath.contains(".JPG") || filePath.contains("PNG")) {
                            generateOutputPath();
                            ExifHelper.singleImageMode = true;
                            loadImage(filePath);
                        } else {
                            ContentResolver cr = getApplicationContext().getContentResolver();

                            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};

                            // Reads every external image row in ascending DATE_ADDED order. Each
                            // row whose _ID equals the last path segment overwrites filePath with
                            // its DATA column, so with several matches the last one read wins;
                            // with none, filePath keeps the path UriUtils produced.
                            Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED);

                            // Example: '/a/b/42' has its last separator at index 4, giving '42'; a
                            // path without any separator gives -1 and so the whole path.
                            final int lastSeparator = filePath.lastIndexOf(File.separator);

                            // the last path segment is matched against the media id
                            final String lastSegment = filePath.substring(lastSeparator + 1);

                            if (cur != null) {
                                while (cur.moveToNext()) {
                                    final int dataColumn = cur.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

                                    final String data = cur.getString(dataColumn);

                                    cur.getLong(cur.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));

                                    final int idColumn = cur.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);

                                    final String id = cur.getString(idColumn);

                                    if (id.equals(lastSegment)) {
                                        filePath = data;
                                    }
                                }

                                cur.close();
                            }

                            generateOutputPath();
                            ExifHelper.singleImageMode = true;
                            loadImage(filePath);
                        }

                        // The source path is stored under 'edit_result_file_path'; onBitmapLoaded
                        // later overwrites it with the path of the internal edit.jpg.
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_result_file_path", filePath).apply();
                    } else {
                        // In-app branch. SaveClickListener runs generateOutputPath before each
                        // save, so the 'extra_output' value survives only when none of that
                        // method's conditions match.
                        this.hasFilePath = true;
                        filePath = getIntent().getStringExtra("file_path");
                        outputPath = getIntent().getStringExtra("extra_output");
                        String fromWhere = getIntent().getStringExtra("image_from_where");

                        // Only the 'single_image_to_edit' origin sets ExifHelper.singleImageMode;
                        // any other or missing origin clears it.
                        if (fromWhere != null && fromWhere.equals("single_image_to_edit")) {
                            ExifHelper.singleImageMode = true;
                        } else {
                            ExifHelper.singleImageMode = false;
                        }

                        loadImage(filePath);

                        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_result_file_path", filePath).apply();
                    }
                }
            } catch (Exception e) {
                finish();
            }

            // Registered with LocalBroadcastManager, so only broadcasts sent inside this app
            // process arrive.
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("receiver_btn_click");
            intentfilter.addAction("receiver_btn_click_fail");
            intentfilter.addAction("receiver_finish");
            intentfilter.addAction("finish_activity");
            intentfilter.addAction("receiver_show_addtagfragment");
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, intentfilter);

            // With no window background drawable, the theme background is not drawn beneath the
            // layout.
            this.getWindow().setBackgroundDrawable(null);

            // While ExifHelper.editing is true, back on the main menu leaves without asking. Each
            // committed tool sets it to false, so the exit dialog appears from then on; a confirm
            // tap with no tool open sets it true again.
            ExifHelper.editing = true;
        } catch (Exception e) {
            finish();
            ToastUtils.makeText(EditImageActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Cancelling the previous load keeps its onPostExecute from running, so an older result cannot
     * replace a newer one.
     */
    private void loadImage(String filePath) {
        if (loadImageTask != null) {
            loadImageTask.cancel(true);
        }

        loadImageTask = new LoadImageTask();
        loadImageTask.execute(filePath);
    }

    /**
     * With a tool open (modes 1 to 13) back rolls that tool back through its fragment and stays on
     * this screen. On the main menu, or with any other mode value, it either shows the exit dialog
     * or hands off at once to AdHelper.showInterstitial, depending on ExifHelper.editing.
     */
    @Override
    public void onBackPressed() {
        // The save label and the coin row are restored first, whatever the mode.
        secondaryLabel.setVisibility(View.VISIBLE);
        if (TextChecks.isAlwaysValid(getPackageName())) {
            if (secondaryPanel != null)
                secondaryPanel.setVisibility(View.GONE);
        }

        // Mode numbers match the pager positions in EditPagerAdapter, so each case calls the
        // fragment on that page. Mode 7 clears all tags; every other tool mode resets or closes
        // its tool.
        switch (currentMode) {
            case 1:
                stickerFragment.hideStickerPanel();

                break;
            case 2:
                filterListFragment.hidePanel();

                break;
            case 3:
                cropFragment.resetCrop();

                break;
            case 4:
                rotateFragment.close();

                break;
            case 5:
                addTextFragment.hidePanel();

                break;
            case 6:
                doodleFragment.reset();

                break;
            case 7:
                addTagFragment.clearAllTags();

                break;
            case 8:
                frameFragment.resetEditor();

                break;
            case 9:
                colorMatrixFragment.reset();

                break;
            case 10:
                tiltShiftFragment.reset();

                break;
            case 11:
                vignetteFragment.reset();

                break;
            case 12:
                backgroundFragment.resetBackground();

                break;
            case 13:
                borderFragment.reset();

                break;
            default:

                // Exit dialog: cancel only dismisses, exit dismisses and then hands off with
                // outputPath. The framework title divider is found by its resource name and made
                // transparent when that view exists.
                if (!ExifHelper.editing) {
                    View dialogView = View.inflate(this, R.layout.dialog_exit, null);
                    TextView msgTxt = (TextView) dialogView.findViewById(R.id.exit_msg);
                    TextView cancelBtn = (TextView) dialogView.findViewById(R.id.cancel);
                    TextView exitBtn = (TextView) dialogView.findViewById(R.id.exit);
                    msgTxt.setText(R.string.exit_or_save);
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    View divider = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    exitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            AdHelper.showInterstitial(EditImageActivity.this, outputPath);
                        }
                    });

                    // The window size is applied after show(): 330 dp converted by
                    // DensityUtils.dpToPx and rounded, wrapped height, centered vertically. Back
                    // cancels the dialog but a touch outside does not. A failure here is ignored,
                    // so at worst no dialog appears.
                    try {
                        dialog.show();

                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = Math.round(DensityUtils.dpToPx(this, 330.0F));
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.gravity = Gravity.CENTER_VERTICAL;

                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);

                        dialog.getWindow().setAttributes(params);
                    } catch (Exception e) {
                    }
                } else {

                    if (TextChecks.isEmpty(getPackageName())) {
                        int interval = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getString("fb_show_interval_times", "1"));

                        random.nextInt(interval);
                    }

                    // No committed edit: leave through the same hand-off as the dialog's exit
                    // button, without asking.
                    AdHelper.showInterstitial(EditImageActivity.this, outputPath);
                }

                break;
        }
    }

    /**
     * Picks the next save target. The isStale build always uses a fixed temp.jpg in app-specific
     * external storage. Otherwise it builds an IMG_ name with a timestamp under DCIM: in the
     * Camera folder when ExifHelper.useCameraFolder() holds, else in the folder of the first
     * matching TextChecks test. If nothing matches, outputPath keeps its previous value. The name
     * always ends in .jpg; SaveTask changes it for PNG.
     */
    private void generateOutputPath() {
        if (TextChecks.isStale(getPackageName())) {
            outputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator
                    + "temp.jpg";
            return;
        }
        // getExternalStoragePublicDirectory appends its argument to the external storage root, so
        // passing the whole relative path, file name included, yields the file path directly; no
        // folder is created here.
        if (ExifHelper.useCameraFolder()) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
                    + "Camera" + File.separator
                    + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
            return;
        }
        // Tests run in this order and the first match wins; several builds share a folder.
        // SaveTask repeats the same order for API 29 and above, so a change here needs the
        // matching change there.
        if (TextChecks.isInvalid(getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
                    + "one s20 camera" + File.separator
                    + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (TextChecks.isAlwaysTrue(getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
                    + "funny camera" + File.separator
                    + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (TextChecks.isAlwaysValid(getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
                    + "cool mi camera" + File.separator
                    + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (TextChecks.isBlank(getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
                    + "one s10 camera" + File.separator
                    + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (TextChecks.isHidden(getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
                    + "s20 camera" + File.separator
                    + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (TextChecks.isDefault(getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
                    + "s camera 2" + File.separator
                    + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (TextChecks.isEmpty(getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
                    + "funny camera" + File.separator
                    + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (TextChecks.isUnset(getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
                    + "one hw camera" + File.separator
                    + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (TextChecks.isPending(getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
                    + "photo editor" + File.separator
                    + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (TextChecks.isNone(getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
                    + "s9 camera" + File.separator
                    + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        } else if (TextChecks.isLocked(getPackageName())) {
            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator
                    + "funny camera" + File.separator
                    + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
        }
    }

    /**
     * Builds the resolution options and shows SaveDialog preset to 'Original' and '.jpg'. Options
     * come from the source file through filePath when the current bitmap still has the source's
     * orientation and shape, otherwise from the current bitmap's own size. Any exception, such as
     * a missing originalBitmap, falls back to the source-based options.
     */
    private void saveWithDialog() {
        ArrayList<ResolutionOption> resolutions;
        try {
            int imgWidth = originalBitmap.getWidth();
            int imgHeight = originalBitmap.getHeight();
            if (imageWidth != 0 && imageHeight != 0) {
                // Same orientation and aspect ratios within 0.1. Example: source 4000x3000 (1.333)
                // and bitmap 1440x1080 (1.333) pass, so options follow the source; after a square
                // crop to 1080x1080 the gap is 0.333 and options are built from 1080x1080. An
                // unknown source size (0) goes straight to the bitmap-based list.
                if ((imageWidth >= imageHeight && imgWidth >= imgHeight
                        && Math.abs((float) imageWidth * 1.0F / (float) imageHeight * 1.0F - (float) imgWidth * 1.0F / (float) imgHeight * 1.0F) < 0.1D)
                        || (imageHeight >= imageWidth && imgHeight >= imgWidth
                        && Math.abs((float) imageHeight * 1.0F / (float) imageWidth * 1.0F - (float) imgHeight * 1.0F / (float) imgWidth * 1.0F) < 0.1D)) {
                    resolutions = ResolutionHelper.getResolutionOptions(this, getResources(), filePath);
                } else {
                    resolutions = ResolutionHelper.buildResolutionOptions(getResources(), originalBitmap.getWidth(), originalBitmap.getHeight());
                }
            } else {
                resolutions = ResolutionHelper.buildResolutionOptions(getResources(), originalBitmap.getWidth(), originalBitmap.getHeight());
            }
        } catch (Exception e) {
            resolutions = ResolutionHelper.getResolutionOptions(this, getResources(), filePath);
        }
        // When askEveryTime is false, the dialog preference is switched off and the chosen
        // resolution label and format are remembered for saveWithoutDialog. The choice is stored
        // in saveResult before finishModeAndSave, and SaveTask reads it from there.
        new SaveDialog(this, "Original", ".jpg", this.outputPath, resolutions, new SaveCallback() {
            @Override
            public void onSaved(SaveOption saveOption, boolean askEveryTime) {
                if (!askEveryTime) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("edit_save_dialog_need_show", false).apply();

                    String quality = ResolutionHelper.getResolutionLabel(saveOption);

                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_quality_without_show_save_dialog", quality).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_format_without_show_save_dialog", saveOption.format).apply();
                }

                saveResult = saveOption;

                finishModeAndSave();
            }

            @Override
            public void onError() {
                try {
                    ToastUtils.makeText(EditImageActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }).show();
    }

    /**
     * Saves the current originalBitmap on a background task. A running save is cancelled first, so
     * only the newest one reaches onPostExecute; the cancelled one dismisses its own loading
     * dialog in onCancelled.
     */
    public final void runSaveTask() {
        if (saveTask != null) {
            saveTask.cancel(true);
        }

        saveTask = new SaveTask();
        saveTask.execute(originalBitmap);
    }

    /**
     * Common sink for committed edits: fragments and the confirm handler pass it the new bitmap,
     * which replaces originalBitmap and is shown fit to screen. A full-quality JPEG of it is also
     * written to edit.jpg in the app's internal files, and that path is stored under
     * 'edit_result_file_path'. A failure while writing is ignored, and the display has already
     * been updated by then.
     */
    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        this.originalBitmap = bitmap;

        if (mainImageTouchView != null) {
            mainImageTouchView.setImageBitmap(this.originalBitmap);
            mainImageTouchView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        }

        try {
            Bitmap copy = Bitmap.createBitmap(originalBitmap);
            File file = new File(getFilesDir(), "edit.jpg");
            FileOutputStream fos = new FileOutputStream(file);
            copy.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_result_file_path", file.getAbsolutePath()).apply();

            fos.flush();
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Tears down in order: cancels both tasks so their results are not applied, unregisters the
     * receiver, recycles the current bitmap, drops the pager, the image drawables and the
     * fragments, and resets the static state in ExifHelper, ImageSizeChecker and EditSizeHolder so
     * it does not carry into the next editor. The gc calls only request a collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadImageTask != null) {
            loadImageTask.cancel(true);
            loadImageTask = null;
        }

        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }

        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(EditImageActivity.this).unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }

        try {
            if (originalBitmap != null && !originalBitmap.isRecycled()) {
                originalBitmap.recycle();
                originalBitmap = null;
            }
        } catch (Exception e) {
        }

        if (viewPager != null)
            viewPager = null;

        if (pagerAdapter != null)
            pagerAdapter = null;

        // Each image view loses its drawable's callback and its drawable before the reference is
        // dropped, so the drawable no longer points back at the view.
        if (mainImageTouchView != null) {
            Drawable drawable = mainImageTouchView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            mainImageTouchView.setImageDrawable(null);
            mainImageTouchView = null;
        }

        if (secondImageTouchView != null) {
            Drawable drawable = secondImageTouchView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            secondImageTouchView.setImageDrawable(null);
            secondImageTouchView = null;
        }

        mainMenuFragment = null;
        stickerFragment = null;
        filterListFragment = null;
        cropFragment = null;
        rotateFragment = null;
        addTextFragment = null;
        addTagFragment = null;
        frameFragment = null;
        doodleFragment = null;
        colorMatrixFragment = null;
        tiltShiftFragment = null;
        vignetteFragment = null;
        backgroundFragment = null;
        borderFragment = null;

        ExifHelper.singleImageMode = false;

        ExifHelper.editing = false;

        ImageSizeChecker.clear();
        EditSizeHolder.clear();

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Hides the prime entry once a purchase flag is set, refreshes the coin count (default 20) for
     * the isAlwaysValid build, and applies any bitmap path stored under
     * 'edit_pro_result_file_path'.
     */
    @Override
    public void onResume() {
        super.onResume();

        if ((PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)
                || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false))
                && primaryPanel != null) {
            primaryPanel.setVisibility(View.GONE);
        }

        if (TextChecks.isAlwaysValid(getPackageName())) {
            int coins = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            if (statusText != null) {
                statusText.setText(String.valueOf(coins));
            }
        }

        // A stored path is decoded and passed to onBitmapLoaded, then the key is cleared (writing
        // null removes it), so each stored result is applied only once.
        String proResultPath = PreferenceManager.getDefaultSharedPreferences(this).getString("edit_pro_result_file_path", null);
        if (proResultPath != null) {
            onBitmapLoaded(BitmapFactory.decodeFile(proResultPath));
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("edit_pro_result_file_path", null).apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each time focus returns, the direct children of the decor view are checked for one whose
     * resource entry name is 'navigationBarBackground'; finding one colors the navigation bar
     * black on API 21 and above. Children without an id are skipped because getResourceEntryName
     * needs a valid id.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            boolean hasNavigationBar = false;
            if (decorView != null) {
                for (int i = 0; i < decorView.getChildCount(); i++) {
                    decorView.getChildAt(i).getContext().getPackageName();
                    if (decorView.getChildAt(i).getId() != View.NO_ID && "navigationBarBackground"
                            .equals(getResources().getResourceEntryName(decorView.getChildAt(i).getId()))) {
                        hasNavigationBar = true;
                        break;
                    }
                }
            }

            if (hasNavigationBar && Build.VERSION.SDK_INT >= 21) {
                BarUtils.setNavBarColor(this, Color.BLACK);
            }
        }
    }

    /**
     * Called on a finger down in the compare area. Each step checks isAdded, so a fragment whose
     * page is not attached is skipped.
     */
    private void deselectTextAndTag() {
        if (addTextFragment.isAdded()) {
            addTextFragment.deselectText();
        }

        if (addTagFragment.isAdded()) {
            stickerView.finishEditing();
        }
    }

    /**
     * Reuses onBackPressed to roll back the open tool, then hides the action bar and clears its
     * label. With no tool open, onBackPressed's leave path runs as well.
     */
    private void exitCurrentEdit() {
        onBackPressed();
        actionBarLayout.setVisibility(View.GONE);
        primaryLabel.setText("");
    }

    /**
     * Save path once the dialog is switched off, and always in the isStale build. It reads the
     * remembered quality (default 'Original') and format (default '.jpg'), builds the same
     * resolution list as saveWithDialog and creates a SaveDialog preset with both values.
     */
    private void saveWithoutDialog() {
        String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("edit_save_quality_without_show_save_dialog", "Original");
        String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("edit_save_format_without_show_save_dialog", ".jpg");

        if (quality != null && format != null) {
            ArrayList<ResolutionOption> resolutions;
            try {
                int imgWidth = originalBitmap.getWidth();
                int imgHeight = originalBitmap.getHeight();
                // Same choice as in saveWithDialog: source-based options only when orientation
                // matches and the aspect ratios differ by less than 0.1.
                if (imageWidth != 0 && imageHeight != 0) {
                    if ((imageWidth >= imageHeight && imgWidth >= imgHeight
                            && Math.abs((float) imageWidth * 1.0F / (float) imageHeight * 1.0F - (float) imgWidth * 1.0F / (float) imgHeight * 1.0F) < 0.1D)
                            || (imageHeight >= imageWidth && imgHeight >= imgWidth
                            && Math.abs((float) imageHeight * 1.0F / (float) imageWidth * 1.0F - (float) imgHeight * 1.0F / (float) imgWidth * 1.0F) < 0.1D)) {
                        resolutions = ResolutionHelper.getResolutionOptions(this, getResources(), filePath);
                    } else {
                        resolutions = ResolutionHelper.buildResolutionOptions(getResources(), originalBitmap.getWidth(), originalBitmap.getHeight());
                    }
                } else {
                    resolutions = ResolutionHelper.buildResolutionOptions(getResources(), originalBitmap.getWidth(), originalBitmap.getHeight());
                }
            } catch (Exception e) {
                resolutions = ResolutionHelper.getResolutionOptions(this, getResources(), filePath);
            }
            // Same callback as in saveWithDialog, so a choice made here is remembered the same way
            // and leads to finishModeAndSave.
            SaveDialog dialog = new SaveDialog(this, quality, format, this.outputPath, resolutions, new SaveCallback() {
                @Override
                public void onSaved(SaveOption saveOption, boolean askEveryTime) {
                    if (!askEveryTime) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("edit_save_dialog_need_show", false).apply();

                        String quality = ResolutionHelper.getResolutionLabel(saveOption);

                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_quality_without_show_save_dialog", quality).apply();
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("edit_save_format_without_show_save_dialog", saveOption.format).apply();
                    }

                    saveResult = saveOption;

                    finishModeAndSave();
                }

                @Override
                public void onError() {
                    try {
                        ToastUtils.makeText(EditImageActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            });

            // saves at once with the remembered quality and format
            if (dialog.saveButton != null) {
                dialog.saveButton.performClick();
                return;
            }

            // Without a save button the dialog is shown, so the choice can be made by hand.
            dialog.show();
            return;
        }

        saveWithDialog();
    }

    /**
     * Closes the open tool before saving, with the same calls onBackPressed uses for modes 1 to 6
     * and 8 to 13, then runs runSaveTask, so what gets saved is originalBitmap as last committed.
     * Tags take another route: mode 7, and mode 0 while tags are on the view, pass originalBitmap
     * to TagExportTask and return without calling runSaveTask here.
     */
    private void finishModeAndSave() {
        switch (currentMode) {
            // The tag export receives the current view matrix, which maps the tags onto the image.
            case 0:
                // With no tag on the view, mode 0 falls through to an ordinary save.
                if (stickerView.getChildCount() != 0) {
                    stickerView.finishEditing();
                    TagExportTask task = new TagExportTask(this);
                    task.imageMatrix = mainImageTouchView.getImageViewMatrix();
                    task.execute(originalBitmap);
                    return;
                }
                break;
            case 1:
                stickerFragment.hideStickerPanel();
                break;
            case 2:
                filterListFragment.hidePanel();
                break;
            case 3:
                cropFragment.resetCrop();
                break;
            case 4:
                rotateFragment.close();
                break;
            case 5:
                addTextFragment.hidePanel();
                break;
            case 6:
                doodleFragment.reset();
                break;
            // In the tag tool the export runs even when no tag is present, unlike mode 0.
            case 7: {
                stickerView.finishEditing();
                TagExportTask task = new TagExportTask(this);
                task.imageMatrix = mainImageTouchView.getImageViewMatrix();
                task.execute(originalBitmap);
                return;
            }
            case 8:
                frameFragment.resetEditor();
                break;
            case 9:
                colorMatrixFragment.reset();
                break;
            case 10:
                tiltShiftFragment.reset();
                break;
            case 11:
                vignetteFragment.reset();
                break;
            case 12:
                backgroundFragment.resetBackground();
                break;
            case 13:
                borderFragment.reset();
                break;
            default:
                break;
        }

        runSaveTask();
    }

    /**
     * Shows a loading dialog over the work space, scales and writes the bitmap on a worker thread,
     * then after 300 ms dismisses the dialog and either hands off to AdHelper.showInterstitial
     * with the final outputPath or shows an error toast. Cancellation only dismisses the dialog.
     */
    class SaveTask extends AsyncTask<Bitmap, Void, Boolean> {

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // createLoadingDialog has to return a LoadingDialog, because the cast is needed to
            // attach it to topContainer before show().
            progressDialog = createLoadingDialog(EditImageActivity.this);
            ((LoadingDialog) progressDialog).attachTo(topContainer);

            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        /**
         * Returns false at the first missing input, then scales into the inherited resultBitmap
         * and writes it by one of three routes: the isStale build writes to outputPath at any API
         * level, API 29 and above inserts into the gallery through MediaStoreUtils, and older
         * versions write the file at outputPath.
         */
        private Boolean saveBitmap(Bitmap... bitmaps) {
            Boolean result = false;

            // validate output path
            if (TextUtils.isEmpty(outputPath)) {
                return result;
            }

            // validate save result
            if (saveResult == null) {
                return result;
            }

            // validate resolution
            ResolutionOption resolutionOption = saveResult.resolution;
            if (resolutionOption == null) {
                return result;
            }

            // validate bitmap
            Bitmap bitmap = bitmaps[0];
            if (bitmap == null) {
                return result;
            }

            // The target size comes from the chosen `ResolutionOption`. The scaled result is kept
            // in `resultBitmap`.
            int targetWidth = resolutionOption.width;
            int targetHeight = resolutionOption.height;
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            try {
                // For 'Middle' and 'Normal' only the target width counts and the height follows
                // the bitmap's aspect ratio; other labels scale to the exact target size, which
                // stretches the picture when the ratios differ. Example with target width 1200: a
                // 1440x1080 bitmap (1.333) becomes 1200x900, a 1080x1440 bitmap (0.75) becomes
                // 1200x1600.
                if (resolutionOption.label.equals("Middle") || resolutionOption.label.equals("Normal")) {
                    float originalAspectRatio = ((float) bitmapWidth * 1.0F) / (float) bitmapHeight * 1.0F;

                    if (originalAspectRatio > 1.0F) {
                        int newWidth = targetWidth;
                        int newHeight = Math.round(targetWidth / originalAspectRatio);
                        resultBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    } else if (originalAspectRatio == 1.0F) {
                        // A square bitmap gets targetWidth on both sides, e.g. 1200x1200.
                        int size = targetWidth;
                        resultBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                    } else {
                        int newWidth = targetWidth;
                        int newHeight = Math.round(targetWidth / originalAspectRatio);
                        resultBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                    }
                } else {
                    resultBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                }
            } catch (OutOfMemoryError | Exception e) {
                // A scaling failure, including OutOfMemoryError, returns false, which
                // onPostExecute turns into the error toast.
                return result;
            }

            // isStale build: PNG swaps the extension in outputPath, e.g. '/files/temp.jpg' becomes
            // '/files/temp.png'. String.replace changes every '.jpg' in the path, not only the
            // suffix. Formats other than '.png' and '.jpg' fail.
            if (TextChecks.isStale(getPackageName())) {
                String selectedFormat = saveResult.format;

                if (resultBitmap == null) {
                    return result;
                }

                if (".png".equals(selectedFormat)) {
                    outputPath = outputPath.replace(".jpg", ".png");
                    return BitmapUtils.savePng(resultBitmap, outputPath);
                } else if (".jpg".equals(selectedFormat)) {
                    return BitmapUtils.saveJpeg(resultBitmap, outputPath);
                }
                return false;
            }

            // API 29 and above: the bitmap is inserted into the gallery by file name and DCIM
            // folder, and outputPath is rebuilt as the matching DCIM path so the hand-off after
            // saving receives a path for the new image.
            if (Build.VERSION.SDK_INT >= 29) {
                String selectedFormat = saveResult.format;
                String folder = null;

                // An existing `Camera` folder takes priority. Otherwise the folder follows the
                // first matching `TextChecks` build.
                if (".png".equals(selectedFormat)) {
                    if (ExifHelper.useCameraFolder()) {
                        String fileName = "IMG_" + dateFormat.format(new Date()) + ".png";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "Camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".png").getPath();
                        return MediaStoreUtils.savePngToGallery(EditImageActivity.this, resultBitmap, fileName, "Camera");
                    }

                    // If no TextChecks test matches, folder stays null and outputPath keeps its
                    // earlier value; MediaStoreUtils receives the null folder as it is.
                    String fileName = "IMG_" + dateFormat.format(new Date()) + ".png";
                    if (TextChecks.isInvalid(getPackageName())) {
                        folder = "one s20 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "one s20 camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (TextChecks.isAlwaysTrue(getPackageName())) {
                        folder = "funny camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "funny camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (TextChecks.isAlwaysValid(getPackageName())) {
                        folder = "cool mi camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "cool mi camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (TextChecks.isBlank(getPackageName())) {
                        folder = "one s10 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "one s10 camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (TextChecks.isHidden(getPackageName())) {
                        folder = "s20 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "s20 camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (TextChecks.isDefault(getPackageName())) {
                        folder = "s camera 2";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "s camera 2" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (TextChecks.isEmpty(getPackageName())) {
                        folder = "funny camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "funny camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (TextChecks.isUnset(getPackageName())) {
                        folder = "one hw camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "one hw camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (TextChecks.isPending(getPackageName())) {
                        folder = "photo editor";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "photo editor" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (TextChecks.isLocked(getPackageName())) {
                        folder = "funny camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "funny camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".png").getPath();
                    }
                    return MediaStoreUtils.savePngToGallery(EditImageActivity.this, resultBitmap, fileName, folder);
                }

                // The JPEG branch repeats the PNG branch with '.jpg' names and saveJpegToGallery.
                if (".jpg".equals(selectedFormat)) {
                    if (ExifHelper.useCameraFolder()) {
                        String fileName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "Camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".jpg").getPath();
                        return MediaStoreUtils.saveJpegToGallery(EditImageActivity.this, resultBitmap, fileName, "Camera");
                    }

                    String fileName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                    if (TextChecks.isInvalid(getPackageName())) {
                        folder = "one s20 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "one s20 camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (TextChecks.isAlwaysTrue(getPackageName())) {
                        folder = "funny camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "funny camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (TextChecks.isAlwaysValid(getPackageName())) {
                        folder = "cool mi camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "cool mi camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (TextChecks.isBlank(getPackageName())) {
                        folder = "one s10 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "one s10 camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (TextChecks.isHidden(getPackageName())) {
                        folder = "s20 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "s20 camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (TextChecks.isDefault(getPackageName())) {
                        folder = "s camera 2";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "s camera 2" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (TextChecks.isEmpty(getPackageName())) {
                        folder = "funny camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "funny camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (TextChecks.isUnset(getPackageName())) {
                        folder = "one hw camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "one hw camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (TextChecks.isPending(getPackageName())) {
                        folder = "photo editor";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "photo editor" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (TextChecks.isLocked(getPackageName())) {
                        folder = "funny camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM
                                + File.separator + "funny camera" + File.separator + "IMG_"
                                + dateFormat.format(new Date()) + ".jpg").getPath();
                    }
                    return MediaStoreUtils.saveJpegToGallery(EditImageActivity.this, resultBitmap, fileName, folder);
                }

                // Any other format fails on API 29 and above.
                return false;
            }

            // legacy save
            String selectedFormat = saveResult.format;

            // Below API 29 (legacy save), `resultBitmap` is written to `outputPath` on the file
            // system.
            if (resultBitmap == null) {
                return result;
            }

            // Legacy PNG uses the same extension swap as the isStale build; any other format
            // fails.
            if (".png".equals(selectedFormat)) {
                outputPath = outputPath.replace(".jpg", ".png");
                result = BitmapUtils.savePng(resultBitmap, outputPath);
            } else if (".jpg".equals(selectedFormat)) {
                result = BitmapUtils.saveJpeg(resultBitmap, outputPath);
            } else {
                result = false;
            }

            return result;
        }

        /**
         * Runs on a worker thread. outputPath and resultBitmap are written here and read by
         * onPostExecute, which AsyncTask runs on the main thread after this returns.
         */
        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            return saveBitmap(bitmaps);
        }

        /**
         * AsyncTask's default onCancelled(Boolean) calls onCancelled(), so both overrides run and
         * dismiss is attempted twice; dismissing a dialog that is already dismissed has no effect.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);

            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        /**
         * new Handler() here binds to the main thread's looper, where onPostExecute runs; the
         * dialog stays up 300 ms longer before the result is acted on.
         */
        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }

                    // Only a true result counts as success; false or null shows the error toast.
                    if (Boolean.TRUE.equals(result)) {
                        AdHelper.showInterstitial(EditImageActivity.this, outputPath);
                    } else {
                        try {
                            ToastUtils.makeText(EditImageActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                }
            }, 300L);
        }
    }

    /**
     * Save button handler. outputPath is rebuilt first. The isStale build always saves without the
     * dialog; other builds skip it only after an earlier choice with askEveryTime false turned
     * 'edit_save_dialog_need_show' off. Exceptions and OutOfMemoryError are swallowed, so a
     * failure ends with no save and no message.
     */
    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            generateOutputPath();

            if (TextChecks.isStale(getPackageName())) {
                try {
                    saveWithoutDialog();
                } catch (OutOfMemoryError | Exception e) {
                }
            } else {
                if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("edit_save_dialog_need_show", true)) {
                    try {
                        saveWithoutDialog();
                    } catch (OutOfMemoryError | Exception e) {
                    }
                } else {
                    try {
                        // show save dialog
                        saveWithDialog();
                    } catch (final Exception e) {
                    } catch (OutOfMemoryError e) {
                    }
                }
            }
        }
    }

    /**
     * Commits the open tool. Each mode passes its result to a fragment task or straight to
     * onBitmapLoaded; every mode from 1 to 13 then restores the save label, sets
     * ExifHelper.editing to false, shows the prime entry unless a purchase flag is set and keeps
     * the coin row hidden. With no tool open, editing is set back to true. The compare area is
     * shown again in every case.
     */
    class ConfirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (currentMode) {
                case 1: {
                    // Any earlier sticker draw task is cancelled, then a new one is started with
                    // the current view matrix and originalBitmap.
                    StirckerFragment fragment = stickerFragment;
                    if (fragment.drawCallback != null) {
                        fragment.drawCallback.cancel(true);
                    }
                    fragment.drawCallback = fragment.new StickerDrawCallback();
                    fragment.drawCallback.imageMatrix = fragment.activity.mainImageTouchView.getImageViewMatrix();
                    fragment.drawCallback.execute(fragment.activity.originalBitmap);

                    secondaryLabel.setVisibility(View.VISIBLE);
                    ExifHelper.editing = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)
                            && primaryPanel != null) {
                        primaryPanel.setVisibility(View.VISIBLE);
                    }
                    if (TextChecks.isAlwaysValid(getPackageName()) && secondaryPanel != null) {
                        secondaryPanel.setVisibility(View.GONE);
                    }

                    break;
                }
                case 2:
                    filterListFragment.applyFilter();

                    secondaryLabel.setVisibility(View.VISIBLE);
                    ExifHelper.editing = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)
                            && primaryPanel != null) {
                        primaryPanel.setVisibility(View.VISIBLE);
                    }
                    if (TextChecks.isAlwaysValid(getPackageName()) && secondaryPanel != null) {
                        secondaryPanel.setVisibility(View.GONE);
                    }

                    break;
                case 3: {
                    CropFragment fragment = cropFragment;
                    // A new CropTask is started on originalBitmap; an earlier one is not cancelled
                    // here.
                    fragment.cropTask = fragment.new CropTask();
                    fragment.cropTask.execute(fragment.activity.originalBitmap);

                    secondaryLabel.setVisibility(View.VISIBLE);
                    ExifHelper.editing = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)
                            && primaryPanel != null) {
                        primaryPanel.setVisibility(View.VISIBLE);
                    }
                    if (TextChecks.isAlwaysValid(getPackageName()) && secondaryPanel != null) {
                        secondaryPanel.setVisibility(View.GONE);
                    }

                    break;
                }
                case 4: {
                    RotateFragment fragment = rotateFragment;
                    try {
                        if (fragment.rotatePanel != null) {
                            // Renders the rotate panel with setIsToSaveBitmap(true) and the angle
                            // bar set to 45: the view is laid out at its layout-params size, drawn
                            // into an ARGB_4444 bitmap of its current size, and the fragment's
                            // cropRect is clipped out with rounded edges. The flag goes back to
                            // false after the commit, in both the success and the failure path.
                            fragment.rotatePanel.setIsToSaveBitmap(true);
                            fragment.angleSeekBar.setProgress(45);
                            Bitmap bitmap = Bitmap.createBitmap(fragment.rotatePanel.getWidth(), fragment.rotatePanel.getHeight(),
                                    Bitmap.Config.ARGB_4444);
                            Canvas canvas = new Canvas(bitmap);
                            fragment.rotatePanel.layout(0, 0, fragment.rotatePanel.getLayoutParams().width,
                                    fragment.rotatePanel.getLayoutParams().height);
                            fragment.rotatePanel.draw(canvas);
                            Bitmap rotated = ImageUtils.clip(bitmap, Math.round(fragment.cropRect.left),
                                    Math.round(fragment.cropRect.top), Math.round(fragment.cropRect.width()),
                                    Math.round(fragment.cropRect.height()));
                            // Quarter turns follow: rightRotateCount 1, 2 or 3 rotates by 90, 180
                            // or 270 degrees, then leftRotateCount by the negative angles; any
                            // other count adds nothing. Example: an 800x600 clip with
                            // rightRotateCount 1 becomes 600x800.
                            if (fragment.rightRotateCount != 0) {
                                switch (fragment.rightRotateCount) {
                                    case 1: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(90.0F);
                                        rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(),
                                                rotated.getHeight(), matrix, true);
                                        break;
                                    }
                                    case 2: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(180.0F);
                                        rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(),
                                                rotated.getHeight(), matrix, true);
                                        break;
                                    }
                                    case 3: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(270.0F);
                                        rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(),
                                                rotated.getHeight(), matrix, true);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            if (fragment.leftRotateCount != 0) {
                                switch (fragment.leftRotateCount) {
                                    case 1: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(-90.0F);
                                        rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(),
                                                rotated.getHeight(), matrix, true);
                                        break;
                                    }
                                    case 2: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(-180.0F);
                                        rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(),
                                                rotated.getHeight(), matrix, true);
                                        break;
                                    }
                                    case 3: {
                                        Matrix matrix = new Matrix();
                                        matrix.postRotate(-270.0F);
                                        rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(),
                                                rotated.getHeight(), matrix, true);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            // The rotated result is committed, and applied is set before close()
                            // runs.
                            fragment.activity.onBitmapLoaded(rotated);
                            fragment.applied = true;
                            fragment.close();
                            fragment.rotatePanel.setIsToSaveBitmap(false);
                        }
                    } catch (Exception e) {
                        // On any failure the fragment's originBitmap is committed instead, so the
                        // tool still closes.
                        fragment.activity.onBitmapLoaded(fragment.originBitmap);
                        fragment.applied = true;
                        fragment.close();
                        fragment.rotatePanel.setIsToSaveBitmap(false);
                    }

                    secondaryLabel.setVisibility(View.VISIBLE);
                    ExifHelper.editing = false;
                    // EditSizeHolder.onRotated runs only when both size holders have a value.
                    if (EditSizeHolder.hasValue() && ImageSizeChecker.hasValue()) {
                        EditSizeHolder.onRotated();
                    }
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)
                            && primaryPanel != null) {
                        primaryPanel.setVisibility(View.VISIBLE);
                    }
                    if (TextChecks.isAlwaysValid(getPackageName()) && secondaryPanel != null) {
                        secondaryPanel.setVisibility(View.GONE);
                    }

                    break;
                }
                case 5:
                    addTextFragment.applyText();

                    secondaryLabel.setVisibility(View.VISIBLE);
                    ExifHelper.editing = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)
                            && primaryPanel != null) {
                        primaryPanel.setVisibility(View.VISIBLE);
                    }
                    if (TextChecks.isAlwaysValid(getPackageName()) && secondaryPanel != null) {
                        secondaryPanel.setVisibility(View.GONE);
                    }

                    break;
                case 6: {
                    DoodleFragment fragment = doodleFragment;
                    // A non-null result is committed after the view is cleared. A null result
                    // recommits the unchanged originalBitmap, which rewrites edit.jpg, resets the
                    // tool and shows an error toast while the fragment is still attached.
                    Bitmap saveBitmap = fragment.doodleView.getSaveBitmap();
                    if (saveBitmap != null) {
                        fragment.doodleView.clear();
                        fragment.activity.onBitmapLoaded(saveBitmap);
                        fragment.reset();
                    } else {
                        fragment.activity.onBitmapLoaded(fragment.activity.originalBitmap);
                        fragment.reset();
                        if (fragment.getActivity() != null) {
                            try {
                                ToastUtils.makeText(fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    }

                    secondaryLabel.setVisibility(View.VISIBLE);
                    ExifHelper.editing = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)
                            && primaryPanel != null) {
                        primaryPanel.setVisibility(View.VISIBLE);
                    }
                    if (TextChecks.isAlwaysValid(getPackageName()) && secondaryPanel != null) {
                        secondaryPanel.setVisibility(View.GONE);
                    }

                    break;
                }
                // Confirming the tag tool deselects the tags and calls clearAllTags, the same call
                // back makes in this mode.
                case 7:
                    stickerView.deselectTags();
                    addTagFragment.clearAllTags();

                    secondaryLabel.setVisibility(View.VISIBLE);
                    ExifHelper.editing = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)
                            && primaryPanel != null) {
                        primaryPanel.setVisibility(View.VISIBLE);
                    }
                    if (TextChecks.isAlwaysValid(getPackageName()) && secondaryPanel != null) {
                        secondaryPanel.setVisibility(View.GONE);
                    }

                    break;
                case 8: {
                    FrameFragment fragment = frameFragment;
                    // An earlier frame result task is cancelled first. The new one gets the
                    // current view matrix and the frame view's canvas bitmap, and frameIndex goes
                    // back to 0 at once.
                    if (fragment.resultCallback != null) {
                        fragment.resultCallback.cancel(true);
                    }
                    fragment.resultCallback = fragment.new BitmapResultCallback();
                    fragment.resultCallback.imageMatrix = fragment.activity.mainImageTouchView.getImageViewMatrix();
                    fragment.resultCallback.execute(fragment.frameView.getFrameCanvasBitmap());
                    fragment.frameView.frameIndex = 0;

                    secondaryLabel.setVisibility(View.VISIBLE);
                    ExifHelper.editing = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)
                            && primaryPanel != null) {
                        primaryPanel.setVisibility(View.VISIBLE);
                    }
                    if (TextChecks.isAlwaysValid(getPackageName()) && secondaryPanel != null) {
                        secondaryPanel.setVisibility(View.GONE);
                    }

                    break;
                }
                case 9: {
                    // A new ColorMatrixTask runs on originalBitmap and is not stored, so nothing
                    // here can cancel it.
                    ColorMatrixFragment fragment = colorMatrixFragment;
                    fragment.new ColorMatrixTask().execute(fragment.activity.originalBitmap);

                    secondaryLabel.setVisibility(View.VISIBLE);
                    ExifHelper.editing = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)
                            && primaryPanel != null) {
                        primaryPanel.setVisibility(View.VISIBLE);
                    }
                    if (TextChecks.isAlwaysValid(getPackageName()) && secondaryPanel != null) {
                        secondaryPanel.setVisibility(View.GONE);
                    }

                    break;
                }
                case 10: {
                    TiltShiftFragment fragment = tiltShiftFragment;
                    Bitmap bitmap = fragment.activity.originalBitmap;
                    fragment.new ApplyTiltShiftTask().execute(bitmap);

                    secondaryLabel.setVisibility(View.VISIBLE);
                    ExifHelper.editing = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)
                            && primaryPanel != null) {
                        primaryPanel.setVisibility(View.VISIBLE);
                    }
                    if (TextChecks.isAlwaysValid(getPackageName()) && secondaryPanel != null) {
                        secondaryPanel.setVisibility(View.GONE);
                    }

                    break;
                }
                case 11: {
                    final VignetteFragment fragment = vignetteFragment;
                    // If the overlay alpha is already 0 the origin bitmap is committed at once,
                    // or, when it is missing, originalBitmap is recommitted with an error toast.
                    // Otherwise alpha is set to 0 and the commit waits 50 ms; on that path a
                    // missing origin bitmap only resets the tool, with no toast.
                    if (fragment.vignetteView.getPaintAlpha() == 0.0F) {
                        Bitmap originBitmap = fragment.vignetteView.getOriginBitmap();
                        if (originBitmap == null) {
                            fragment.activity.onBitmapLoaded(fragment.activity.originalBitmap);
                            fragment.reset();
                            if (fragment.getActivity() != null) {
                                try {
                                    ToastUtils.makeText(fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            fragment.activity.onBitmapLoaded(originBitmap);
                            fragment.reset();
                        }
                    } else {
                        fragment.vignetteView.setPaintAlpha(0.0F);
                        // applies the result once the view has redrawn without the overlay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap originBitmap = fragment.vignetteView.getOriginBitmap();
                                if (originBitmap != null) {
                                    fragment.activity.onBitmapLoaded(originBitmap);
                                }
                                fragment.reset();
                            }
                        }, 50L);
                    }

                    // These updates run right away, before the delayed vignette commit.
                    secondaryLabel.setVisibility(View.VISIBLE);
                    ExifHelper.editing = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)
                            && primaryPanel != null) {
                        primaryPanel.setVisibility(View.VISIBLE);
                    }
                    if (TextChecks.isAlwaysValid(getPackageName()) && secondaryPanel != null) {
                        secondaryPanel.setVisibility(View.GONE);
                    }

                    break;
                }
                case 12: {
                    BackgroundFragment fragment = backgroundFragment;
                    // The background view's compound bitmap is committed, and keepOriginal is set
                    // before resetBackground is called.
                    Bitmap compoundBitmap = fragment.backgroundView.getCompoundBitmap();
                    fragment.activity.onBitmapLoaded(compoundBitmap);
                    fragment.keepOriginal = true;
                    fragment.resetBackground();

                    secondaryLabel.setVisibility(View.VISIBLE);
                    ExifHelper.editing = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)
                            && primaryPanel != null) {
                        primaryPanel.setVisibility(View.VISIBLE);
                    }
                    if (TextChecks.isAlwaysValid(getPackageName()) && secondaryPanel != null) {
                        secondaryPanel.setVisibility(View.GONE);
                    }

                    break;
                }
                case 13: {
                    BorderFragment fragment = borderFragment;
                    // The border view's compound bitmap is committed, and applied is set before
                    // reset is called.
                    Bitmap compoundBitmap = fragment.borderView.getCompoundBitmap();
                    fragment.activity.onBitmapLoaded(compoundBitmap);
                    fragment.applied = true;
                    fragment.reset();

                    secondaryLabel.setVisibility(View.VISIBLE);
                    ExifHelper.editing = false;
                    if (!PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_remove_ad", false)
                            && !PreferenceManager.getDefaultSharedPreferences(EditImageActivity.this).getBoolean("is_prime_month", false)
                            && primaryPanel != null) {
                        primaryPanel.setVisibility(View.VISIBLE);
                    }
                    if (TextChecks.isAlwaysValid(getPackageName()) && secondaryPanel != null) {
                        secondaryPanel.setVisibility(View.GONE);
                    }

                    break;
                }
                default:
                    ExifHelper.editing = true;
                    break;
            }

            // Shown again after any confirm, since opening a tool hid it.
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the spinner, decodes on a worker thread, then installs the result. On success the
     * bitmap becomes originalBitmap, the source of backupBitmap and the compare image; a null
     * result or a failure shows an error toast. Unlike onBitmapLoaded, this path writes no
     * edit.jpg.
     */
    class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        /**
         * Two passes. The first decodes at full resolution only to learn the true size: on API 29
         * and above through MediaStoreUtils, below that with BitmapFactory plus EXIF rotation so
         * width and height describe the upright image. An exception or OutOfMemoryError leaves
         * 0x0. The second pass replaces it with a sampled decode toward half the screen, scaled
         * against the full screen size.
         */
        private Bitmap decodeBitmap(String... paths) {
            Bitmap bitmap;

            try {
                if (Build.VERSION.SDK_INT >= 29) {
                    bitmap = MediaStoreUtils.decodeBitmap(EditImageActivity.this, paths[0]);

                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                } else {
                    bitmap = BitmapFactory.decodeFile(paths[0]);

                    bitmap = ExifHelper.rotateBitmap(ExifHelper.getRotation(EditImageActivity.this, paths[0]), bitmap);

                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                }
            } catch (Exception e) {
                imageWidth = 0;
                imageHeight = 0;
            } catch (OutOfMemoryError e) {
                imageWidth = 0;
                imageHeight = 0;
            }

            // Example on a 1080x2340 screen: decodeSampledBitmap targets 540x1170 and scaleBitmap
            // gets 1080x2340. A null or recycled result ends the load with null.
            bitmap = BitmapUtils.decodeSampledBitmap(EditImageActivity.this, paths[0], halfWidth, halfHeight);

            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }

            try {
                bitmap = BitmapUtils.scaleBitmap(bitmap, halfWidth * 2, halfHeight * 2);
            } catch (Exception e) {
                return null;
            } catch (OutOfMemoryError e) {
                return null;
            }

            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... paths) {
            return decodeBitmap(paths);
        }

        /**
         * Runs on the main thread only for a load that was not cancelled; the spinner stops
         * whatever the result.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            loadingView.stop();
            loadingView.setVisibility(View.GONE);

            boolean error = bitmap == null;

            if (bitmap != null) {
                try {
                    originalBitmap = bitmap;

                    // The display bitmap gets its EXIF rotation here; if rotating fails the error
                    // toast is shown, but loading continues with the unrotated bitmap.
                    int filePathRotation = ExifHelper.getRotation(EditImageActivity.this, filePath);

                    try {
                        originalBitmap = ExifHelper.rotateBitmap(filePathRotation, originalBitmap);
                    } catch (OutOfMemoryError | Exception e) {
                        System.gc();
                        error = true;
                    }

                    // Only when the first pass failed does the display bitmap's size stand in for
                    // the source size.
                    if (imageWidth == 0 && imageHeight == 0) {
                        imageWidth = originalBitmap.getWidth();
                        imageHeight = originalBitmap.getHeight();
                    }

                    // backupBitmap is built from a mutable copy of the loaded image, so later
                    // edits to originalBitmap do not reach it.
                    backupBitmap = Bitmap.createBitmap(originalBitmap.copy(originalBitmap.getConfig(), true));

                    mainImageTouchView.setImageBitmap(originalBitmap);
                    mainImageTouchView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

                    secondImageTouchView.setImageBitmap(Bitmap.createBitmap(originalBitmap));
                    secondImageTouchView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                    secondImageTouchView.setScaleEnabled(false);
                } catch (Exception e) {
                    error = true;
                }
            }

            if (error) {
                try {
                    ToastUtils.makeText(EditImageActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the fragment created in onCreate for each of the 14 positions; position n is the
     * page for mode n in onBackPressed, finishModeAndSave and ConfirmClickListener.
     */
    class EditPagerAdapter extends FragmentPagerAdapter {
        public EditPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mainMenuFragment;
                case 1:
                    return stickerFragment;
                case 2:
                    return filterListFragment;
                case 3:
                    return cropFragment;
                case 4:
                    return rotateFragment;
                case 5:
                    return addTextFragment;
                case 6:
                    return doodleFragment;
                case 7:
                    return addTagFragment;
                case 8:
                    return frameFragment;
                case 9:
                    return colorMatrixFragment;
                case 10:
                    return tiltShiftFragment;
                case 11:
                    return vignetteFragment;
                case 12:
                    return backgroundFragment;
                case 13:
                    return borderFragment;
                default:
                    return MainMenuFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return 14;
        }
    }
}
