/*
 * Hosts the square-photo editor: it decodes the chosen image off the main thread, hands it to a
 * SquareLayoutView, and lets the user change the background mode (blur, color, gradient, texture)
 * and the aspect ratio through five fragments paged in a CustomViewPager. The bottom buttons
 * switch both the pager page and the highlighted icon, and the gradient and texture pages first
 * download their assets if they are not yet on disk. Local broadcasts handled by ActionReceiver
 * carry background picks to the layout, and LayoutListener carries layout events back to the blur
 * fragment and the save button. Saving goes through a SaveDialog, scales the rendered bitmap in
 * prepareSaveBitmap, writes it in SaveImageTask and then opens ShareActivity. The static
 * ExifHelper.imageShared flag is cleared by edits and set after a save, and it decides what the
 * back action does.
 */
package com.melvozo.squarephoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.ShareActivity;
import com.base.common.check.ExifHelper;
import com.base.common.check.LoadTimer;
import com.base.common.check.MediaStoreUtils;
import com.base.common.check.ModeTracker;
import com.base.common.check.ResolutionHelper;
import com.base.common.check.TextChecks;
import com.base.common.helper.PreferenceHelper;
import com.base.common.helper.AdHelper;
import com.base.common.loading.LoadingDialog;
import com.base.common.loading.RotateLoading;
import com.base.common.save.ResolutionOption;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveDialog;
import com.base.common.save.SaveOption;
import com.base.common.toast.ToastUtils;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.editimage.common.strings.BackgroundAssets;
import com.brinelin.imageeditlibrary.editimage.common.strings.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.common.strings.FilterDownloader;
import com.melvozo.squarephoto.adapter.BgColorAdapter;
import com.melvozo.squarephoto.adapter.BgGradientAdapter;
import com.melvozo.squarephoto.adapter.BgTextureAdapter;
import com.melvozo.squarephoto.adapter.BottomGalleryAdapater;
import com.melvozo.squarephoto.adapter.RatioAdapter;
import com.melvozo.squarephoto.bitmap.BitmapLoader;
import com.melvozo.squarephoto.bitmap.ImageSaver;
import com.melvozo.squarephoto.fragment.BgBlurFragment;
import com.melvozo.squarephoto.fragment.BgColorFragment;
import com.melvozo.squarephoto.fragment.BgGradientFragment;
import com.melvozo.squarephoto.fragment.BgTextureFragment;
import com.melvozo.squarephoto.fragment.RatioFragment;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;
import com.melvozo.squarephoto.view.SquareLayoutView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for every button registered in onCreate; onClick handles back, save
 * and shadow itself and passes every other view to onTabClick.
 */
public class SquarePhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the highlighted bottom tab, using the same numbering as the pager pages (0 blur, 1
     * color, 2 gradient, 3 texture, 4 ratio); updateTabIcons reads it to unhighlight the old tab
     * before it is overwritten.
     */
    private int currentTab = 0;

    /**
     * Spinners shown over the gradient and texture buttons while their assets download; their
     * isStarted state also stops a second download from starting.
     */
    RotateLoading gradientLoadingView;
    RotateLoading textureLoadingView;
    /**
     * Download badges on the gradient and texture buttons, hidden once the assets are on disk or a
     * download starts, and shown again when a download fails.
     */
    ImageView gradientDownloadIcon;
    ImageView textureDownloadIcon;
    private ActionReceiver actionReceiver;
    /**
     * Current load tasks are kept so that a newer load can cancel an older one before it delivers
     * its bitmap.
     */
    private PhotoLoadTask photoLoadTask;
    private ReselectLoadTask reselectTask;
    public SquareLayoutView squareLayoutView;
    private CustomViewPager viewPager;

    private ImageView backButton, ratioButton, blurButton, colorButton, gradientButton, textureButton, shadowButton;
    private TextView saveButton;

    private BottomGalleryAdapater galleryAdapter;
    private List<Fragment> fragments;
    private RatioFragment ratioFragment;
    private BgBlurFragment blurFragment;
    private BgColorFragment colorFragment;
    private BgGradientFragment gradientFragment;
    private BgTextureFragment textureFragment;

    private RotateLoading loadingView;
    /**
     * Path of the source image from the launching intent; PhotoLoadTask reads its EXIF rotation
     * and SaveImageTask forwards it to ShareActivity.
     */
    String filePath;
    /**
     * Starts as the intent extra, is replaced on each save click and again in SaveImageTask by the
     * path actually written; it is then passed to ShareActivity, MediaStoreUtils.saveImage and
     * AdHelper.
     */
    String outputPath;
    private String reselectPhotoPath;
    /**
     * Half of the screen size in pixels, used as the decode target for both load tasks so the
     * working bitmap stays near half-screen size.
     */
    private int halfWidth;
    private int halfHeight;
    /**
     * Builds the timestamp part of saved file names, for example IMG_ followed by the
     * yyyyMMdd_HHmmss pattern and the extension.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Option picked in the save dialog; set in onSaved, read by prepareSaveBitmap and
     * SaveImageTask.doInBackground, and cleared after each save attempt finishes.
     */
    SaveOption saveResult;
    SaveImageTask saveTask;
    /**
     * Scaled render handed to SaveImageTask; it is recycled after a successful write and only
     * dropped after a failed one.
     */
    Bitmap saveBitmap;
    /**
     * Main-thread handler whose only handled message, what == 0, stops the main loading spinner;
     * other message codes are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                loadingView.stop();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Integer halves of the display, for example a 1080 x 2340 screen gives 540 x 1170 as the
        // decode bounds.
        halfWidth = metrics.widthPixels / 2;
        halfHeight = metrics.heightPixels / 2;
        backButton = findViewById(R.id.back_up);
        saveButton = findViewById(R.id.save);
        // The save button stays hidden until LayoutListener.onLoadingFinished reports that the
        // layout has finished loading.
        saveButton.setVisibility(View.GONE);
        blurButton = findViewById(R.id.iv_bg_blur);
        colorButton = findViewById(R.id.iv_bg_color);
        gradientButton = findViewById(R.id.iv_bg_gradient);
        textureButton = findViewById(R.id.iv_bg_texture);
        ratioButton = findViewById(R.id.iv_bg_ratio);
        gradientDownloadIcon = findViewById(R.id.gradient_download_icon);
        textureDownloadIcon = findViewById(R.id.texture_download_icon);

        shadowButton = findViewById(R.id.iv_shadow);
        squareLayoutView = findViewById(R.id.square_layout_view);
        ratioFragment = new RatioFragment();
        blurFragment = new BgBlurFragment();
        colorFragment = new BgColorFragment();
        gradientFragment = new BgGradientFragment();
        textureFragment = new BgTextureFragment();

        // The blur fragment reaches the layout through this field, and onTabClick and
        // LayoutListener go through it too, so it must be set before any click or layout event
        // arrives.
        blurFragment.squareLayout = squareLayoutView;

        // The order of these adds fixes the pager index of each page; onTabClick, showGradientTab,
        // showTextureTab and updateTabIcons hard-code indices 0 to 4, so changing the order breaks
        // them.
        fragments = new ArrayList<>();

        fragments.add(blurFragment);
        fragments.add(colorFragment);
        fragments.add(gradientFragment);
        fragments.add(textureFragment);
        fragments.add(ratioFragment);

        galleryAdapter = new BottomGalleryAdapater(getSupportFragmentManager(), fragments);
        viewPager = findViewById(R.id.bottom_gallery);
        viewPager.setAdapter(galleryAdapter);
        // Back-reference the ratio tab uses in onTabClick to read the layout's current ratio.
        ratioFragment.activity = this;
        loadingView = findViewById(R.id.loading);
        gradientLoadingView = findViewById(R.id.loading_gradient);
        textureLoadingView = findViewById(R.id.loading_texture);
        // Badges are hidden at start when the gradient or texture assets are already on disk, so a
        // tap on those tabs opens them without a download.
        if (BackgroundAssets.isLightDownloaded(getApplicationContext())) {
            gradientDownloadIcon.setVisibility(View.GONE);
        }
        if (BackgroundAssets.isGraphicDownloaded(getApplicationContext())) {
            textureDownloadIcon.setVisibility(View.GONE);
        }

        // The layout receives the main spinner so it can drive it while it works.
        squareLayoutView.setLoadingView(loadingView);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        blurButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        gradientButton.setOnClickListener(this);
        textureButton.setOnClickListener(this);
        ratioButton.setOnClickListener(this);
        shadowButton.setOnClickListener(this);
        // Layout events come back through LayoutListener, which updates the blur fragment and
        // reveals the save button.
        squareLayoutView.setListener(new LayoutListener());

        // Six local actions are handled by ActionReceiver; the registration is removed in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("select_image");
        filter.addAction("set_background_color");
        filter.addAction("set_background_gradient");
        filter.addAction("set_background_texture");
        filter.addAction("receiver_finish");
        filter.addAction("finish_activity");
        actionReceiver = new ActionReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);

        Intent intent = getIntent();
        filePath = intent.getStringExtra("file_path");
        outputPath = intent.getStringExtra("extra_output");

        // Loading is asynchronous, so the layout is empty until PhotoLoadTask finishes; the shared
        // flag is reset so a new session counts as unsaved and back shows the exit dialog.
        loadPhoto(filePath);
        ExifHelper.imageShared = false;
        currentTab = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A path stored in default preferences under this key asks for the photo to be replaced
        // when the screen comes back to the front.
        reselectPhotoPath = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("instagram_reselect_photo_path", null);
        // After reloading, the key is set to null so the replacement runs once even when onResume
        // is called again.
        if (reselectPhotoPath != null) {
            reselectPhoto(reselectPhotoPath);
            ExifHelper.imageShared = false;
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putString("instagram_reselect_photo_path", null)
                    .apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    public static void start(Activity activity, String filePath, String outputPath) {
        // A null or empty path only shows a toast and no screen is opened.
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.makeText(activity, R.string.no_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, SquarePhotoActivity.class);
        intent.putExtra("file_path", filePath);
        intent.putExtra("extra_output", outputPath);
        // Opened for a result with request code 2, with a slide-in animation and no exit animation
        // for the caller.
        activity.startActivityForResult(intent, 2);
        activity.overridePendingTransition(R.anim.activity_in, 0);
        // Each launch resets the square_to_camera preference to false.
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit()
                .putBoolean("square_to_camera", false)
                .apply();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_up) {
            // The on-screen back button and the hardware back key share onBackRequested.
            onBackRequested();
        } else if (v.getId() == R.id.save) {
            // The save path only runs while the layout exists; after onDestroy it is null.
            if (squareLayoutView != null) {
                // Picks the output file: the camera-folder check comes first, then the TextChecks
                // calls on the package name in order, and the first that passes sets
                // DCIM/<folder>/IMG_<timestamp>.jpg. If none passes, outputPath keeps its previous
                // value from the intent or the last save. The name always ends in .jpg here;
                // SaveImageTask rebuilds it for PNG.
                if (ExifHelper.useCameraFolder()) {
                    outputPath = android.os.Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM + File.separator + "Camera" +
                                    File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (TextChecks.isInvalid(getPackageName())) {
                    outputPath = android.os.Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" +
                                    File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (TextChecks.isAlwaysTrue(getPackageName())) {
                    outputPath = android.os.Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM + File.separator + "funny camera" +
                                    File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (TextChecks.isAlwaysValid(getPackageName())) {
                    outputPath = android.os.Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" +
                                    File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (TextChecks.isBlank(getPackageName())) {
                    outputPath = android.os.Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" +
                                    File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (TextChecks.isHidden(getPackageName())) {
                    outputPath = android.os.Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM + File.separator + "s20 camera" +
                                    File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (TextChecks.isDefault(getPackageName())) {
                    outputPath = android.os.Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM + File.separator + "s camera 2" +
                                    File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (TextChecks.isEmpty(getPackageName())) {
                    outputPath = android.os.Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM + File.separator + "funny camera" +
                                    File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (TextChecks.isUnset(getPackageName())) {
                    outputPath = android.os.Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM + File.separator + "one hw camera" +
                                    File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (TextChecks.isPending(getPackageName())) {
                    outputPath = android.os.Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM + File.separator + "photo editor" +
                                    File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (TextChecks.isLocked(getPackageName())) {
                    outputPath = android.os.Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM + File.separator + "funny camera" +
                                    File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                }
                // When the preference is false, which a first save through the visible dialog
                // stores, the stored resolution and format are reused instead of asking again.
                if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getBoolean("square_save_dialog_need_show", true)) {
                    // Any Exception or OutOfMemoryError raised while building the dialog is caught
                    // and the click then has no further effect.
                    try {
                        String resolution = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getString("square_save_quality_without_show_save_dialog", null);
                        String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                .getString("square_save_format_without_show_save_dialog", null);
                        // Both stored values are needed; if either is missing the flow falls back
                        // to saveOriginal and shows the dialog.
                        if (resolution != null && format != null) {
                            // Resolution choices are built from the layout's current on-screen
                            // size.
                            ArrayList<ResolutionOption> options = ResolutionHelper.buildResolutionOptions(
                                    getResources(), squareLayoutView.getWidth(), squareLayoutView.getHeight());
                            SaveDialog dialog = new SaveDialog(SquarePhotoActivity.this, resolution, format, outputPath, options, new SaveCallback() {
                                @Override
                                public void onSaved(SaveOption option, boolean isSaveWithoutShowDialog) {
                                    // Choices are recorded only when the user picked them in a
                                    // shown dialog, so later clicks skip the dialog with the same
                                    // resolution label and format.
                                    if (!isSaveWithoutShowDialog) {
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                .edit()
                                                .putBoolean("square_save_dialog_need_show", false)
                                                .apply();
                                        String resolution = ResolutionHelper.getResolutionLabel(option);
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                .edit()
                                                .putString("square_save_quality_without_show_save_dialog", resolution)
                                                .putString("square_save_format_without_show_save_dialog", option.format)
                                                .apply();
                                    }
                                    // From here the flow matches saveOriginal: scale the render,
                                    // then write it on a background thread.
                                    saveResult = option;
                                    if (prepareSaveBitmap()) {
                                        // Any running save is cancelled first so only one task
                                        // works with saveBitmap at a time.
                                        if (saveTask != null) {
                                            saveTask.cancel(true);
                                        }
                                        saveTask = new SaveImageTask();
                                        saveTask.execute(saveBitmap);
                                    } else {
                                        ToastUtils.makeText(getApplicationContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError() {
                                    ToastUtils.makeText(getApplicationContext(), "An error occurred while saving", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Clicking the dialog's own save button runs onSaved with the
                            // preloaded choices without showing the dialog; the dialog is shown
                            // only when that button is absent.
                            if (dialog.saveButton != null) {
                                dialog.saveButton.performClick();
                            } else {
                                dialog.show();
                            }
                        } else {
                            saveOriginal();
                        }
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                    }
                } else {
                    try {
                        // First-time path: shows the dialog preset to the original size and JPEG.
                        saveOriginal();
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                    }
                }
            }
        } else if (v.getId() == R.id.iv_shadow) {
            // Toggles shadow mode; turning it on clears the shared flag so back asks again,
            // turning it off does not.
            shadowEnabled = !shadowEnabled;
            if (shadowEnabled) {
                shadowButton.setImageResource(R.drawable.square_icon_shadow_selected);
                ExifHelper.imageShared = false;
            } else {
                shadowButton.setImageResource(R.drawable.square_icon_shadow);
            }
            squareLayoutView.setShadowMode(shadowEnabled);
        } else {
            try {
                // Exceptions from tab handling are caught so a failed tab switch leaves the screen
                // as it was.
                onTabClick(v);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts false to match the unselected shadow icon set by the layout.
     */
    private boolean shadowEnabled = false;

    public void onTabClick(View v) {
        if (v.getId() == R.id.iv_bg_blur) {
            // Page 0 is the blur fragment, matching the order of the fragments list.
            viewPager.setCurrentItem(0);
            BgBlurFragment fragment = blurFragment;
            fragment.squareLayout.setStatus(SquareLayoutView.STATUS.BLUR);
            SquareLayoutView layout = fragment.squareLayout;
            // pick the background kept for the layout's current mode
            switch (layout.status) {
                case BLUR:
                    ModeTracker.onModeChanged();
                    layout.currentBackground = layout.blurBackground;
                    // Only the BLUR case animates from previousBackground through switchBackground
                    // and then records the new previous background; the other modes only set
                    // currentBackground.
                    layout.switchBackground(layout.previousBackground, layout.currentBackground, layout.transitionView);
                    layout.previousBackground = layout.currentBackground;
                    break;
                case COLOR:
                    ModeTracker.onModeChanged();
                    layout.currentBackground = layout.colorBackground;
                    break;
                case GRADIENT:
                    ModeTracker.onModeChanged();
                    layout.currentBackground = layout.gradientBackground;
                    break;
                case TEXTURE:
                    ModeTracker.onModeChanged();
                    layout.currentBackground = layout.textureBackground;
                    break;
                default:
                    break;
            }
            // updateTabIcons runs before currentTab is overwritten so it can still unhighlight the
            // old tab.
            updateTabIcons(currentTab, 0);
            currentTab = 0;
        } else if (v.getId() == R.id.iv_bg_color) {
            viewPager.setCurrentItem(1);
            // The color page keeps no selection: a selectedPosition of -1 marks nothing chosen,
            // and the adapter is refreshed only when it changes.
            BgColorAdapter adapter = colorFragment.colorAdapter;
            // clear the selected color
            if (-1 <= BackgroundColors.colors.length - 1 && adapter.selectedPosition != -1) {
                adapter.selectedPosition = -1;
                adapter.notifyDataSetChanged();
            }
            updateTabIcons(currentTab, 1);
            currentTab = 1;
        } else if (v.getId() == R.id.iv_bg_gradient) {
            // Taps are ignored while the download spinner runs, so a second download of the same
            // archive cannot start.
            if (gradientLoadingView.isStarted) {
                return;
            }
            // BackgroundAssets is initialised before the on-disk check and before its URL and key
            // arrays are read below.
            BackgroundAssets.init(getApplicationContext());
            // When the assets are already on disk the page opens at once with no network use.
            if (BackgroundAssets.isLightDownloaded(getApplicationContext())) {
                showGradientTab();
                return;
            }
            // Offline, only a toast is shown; the badge stays visible so the user can try again.
            if (!ExifHelper.isNetworkAvailable(getApplicationContext())) {
                ToastUtils.makeText(this, "No network", Toast.LENGTH_SHORT).show();
                return;
            }
            // Two-slot holder because the anonymous callback cannot assign captured locals; slot 0
            // is the start time and slot 1 the end, so 1000 and 3500 log 2500 ms.
            final long[] duration = new long[2];
            // The gradient download uses index 1 of the URL and key arrays, saves ByTypeThree.zip
            // into the light directory, and reports back through the callback.
            FilterDownloader.download(getApplicationContext(), BackgroundAssets.downloadUrls[1],
                    BackgroundAssets.getLightDir(getApplicationContext()), "ByTypeThree.zip",
                    BackgroundAssets.downloadKeys[1], new DownloadCallback() {
                        @Override
                        public void onStart() {
                            duration[0] = System.currentTimeMillis();
                            // Views are null-checked because the callback may run after the screen
                            // is gone.
                            if (gradientLoadingView != null) {
                                gradientLoadingView.start();
                            }
                            if (gradientDownloadIcon != null) {
                                gradientDownloadIcon.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            duration[1] = System.currentTimeMillis();
                            LoadTimer.logDuration(getApplicationContext(), duration[1] - duration[0]);
                            if (gradientLoadingView != null) {
                                gradientLoadingView.stop();
                            }
                            // On success the spinner stops and the gradient page opens; the badge
                            // stays hidden from onStart.
                            showGradientTab();
                        }

                        @Override
                        public void onFailure() {
                            if (gradientLoadingView != null) {
                                gradientLoadingView.stop();
                            }
                            if (gradientDownloadIcon != null) {
                                // A failed download brings the badge back so the tab can be tapped
                                // again.
                                gradientDownloadIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }, this);
        } else if (v.getId() == R.id.iv_bg_texture) {
            // Same guard as the gradient tab, using the texture spinner.
            if (textureLoadingView.isStarted) {
                return;
            }
            BackgroundAssets.init(getApplicationContext());
            if (BackgroundAssets.isGraphicDownloaded(getApplicationContext())) {
                showTextureTab();
                return;
            }
            if (!ExifHelper.isNetworkAvailable(getApplicationContext())) {
                ToastUtils.makeText(this, "No network", Toast.LENGTH_SHORT).show();
                return;
            }
            final long[] duration = new long[2];
            // The texture download uses index 2 of the URL and key arrays and saves ByTypeFour.zip
            // into the graphic directory.
            FilterDownloader.download(getApplicationContext(), BackgroundAssets.downloadUrls[2],
                    BackgroundAssets.getGraphicDir(getApplicationContext()), "ByTypeFour.zip",
                    BackgroundAssets.downloadKeys[2], new DownloadCallback() {
                        @Override
                        public void onStart() {
                            duration[0] = System.currentTimeMillis();
                            if (textureLoadingView != null) {
                                textureLoadingView.start();
                            }
                            if (textureDownloadIcon != null) {
                                textureDownloadIcon.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            duration[1] = System.currentTimeMillis();
                            // Logs the download time in milliseconds, end minus start.
                            LoadTimer.logDuration(getApplicationContext(), duration[1] - duration[0]);
                            if (textureLoadingView != null) {
                                textureLoadingView.stop();
                            }
                            // On success the spinner stops and the texture page opens.
                            showTextureTab();
                        }

                        @Override
                        public void onFailure() {
                            if (textureLoadingView != null) {
                                textureLoadingView.stop();
                            }
                            if (textureDownloadIcon != null) {
                                // A failed download brings the texture badge back for a retry.
                                textureDownloadIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }, this);
        } else if (v.getId() == R.id.iv_bg_ratio) {
            // Page 4 is the ratio fragment, the last one added in onCreate.
            viewPager.setCurrentItem(4);
            RatioFragment fragment = ratioFragment;
            // The selected ratio is read back from the layout each time, so the page reflects
            // ratio changes made elsewhere.
            fragment.selectedRatio = fragment.activity.squareLayoutView.getRatio();
            // The adapter is null until the fragment builds its list; then only selectedRatio is
            // updated and the list picks it up later.
            if (fragment.ratioAdapter != null) {
                RatioAdapter adapter = fragment.ratioAdapter;
                float ratio = adapter.currentRatio = fragment.selectedRatio;
                // select the entry matching the current ratio
                for (int i = 0; i < adapter.ratios.length; i++) {
                    // Exact float equality is used; if no entry matches, selectedPosition keeps
                    // its previous value.
                    if (ratio == adapter.ratios[i]) {
                        adapter.selectedPosition = i;
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
            updateTabIcons(currentTab, 4);
            currentTab = 4;
        }
    }

    /**
     * Resets the icon of oldIndex to its plain drawable, then sets the selected drawable for
     * newIndex; for example 0 to 4 unhighlights blur and highlights ratio. Indices outside 0 to 4
     * are ignored, and equal indices leave that tab highlighted.
     */
    private void updateTabIcons(int oldIndex, int newIndex) {
        switch (oldIndex) {
            case 0:
                if (blurButton != null)
                    blurButton.setImageResource(R.drawable.square_icon_blur);
                break;
            case 1:
                if (colorButton != null)
                    colorButton.setImageResource(R.drawable.square_icon_color);
                break;
            case 2:
                if (gradientButton != null)
                    gradientButton.setImageResource(R.drawable.square_icon_gradient);
                break;
            case 3:
                if (textureButton != null)
                    textureButton.setImageResource(R.drawable.square_icon_texture);
                break;
            case 4:
                if (ratioButton != null)
                    ratioButton.setImageResource(R.drawable.square_icon_ratio);
                break;
            default:
                break;
        }
        switch (newIndex) {
            case 0:
                if (blurButton != null)
                    blurButton.setImageResource(R.drawable.square_icon_blur_selected);
                break;
            case 1:
                if (colorButton != null)
                    colorButton.setImageResource(R.drawable.square_icon_color_selected);
                break;
            case 2:
                if (gradientButton != null)
                    gradientButton.setImageResource(R.drawable.square_icon_gradient_selected);
                break;
            case 3:
                if (textureButton != null)
                    textureButton.setImageResource(R.drawable.square_icon_texture_selected);
                break;
            case 4:
                if (ratioButton != null)
                    ratioButton.setImageResource(R.drawable.square_icon_ratio_selected);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the gradient page and refreshes the fragment so items from a newly downloaded archive
     * appear, then moves the highlight.
     */
    void showGradientTab() {
        viewPager.setCurrentItem(2);
        gradientFragment.refresh();
        updateTabIcons(currentTab, 2);
        currentTab = 2;
    }

    /**
     * Opens the texture page, refreshes it for newly downloaded items, then moves the highlight.
     */
    void showTextureTab() {
        viewPager.setCurrentItem(3);
        textureFragment.refresh();
        updateTabIcons(currentTab, 3);
        currentTab = 3;
    }

    private void onBackRequested() {
        // After a save the flag is true and back goes straight to AdHelper with the saved path;
        // otherwise the user is asked first.
        if (ExifHelper.imageShared) {
            AdHelper.showInterstitial(this, outputPath);
        } else {
            showExitDialog();
        }
    }

    /**
     * Builds the exit-or-save dialog from dialog_exit with a transparent window background; cancel
     * just closes it, exit closes it and hands over to AdHelper.
     */
    private void showExitDialog() {
        View v = View.inflate(this, R.layout.dialog_exit, null);
        TextView msgTextView = (TextView) v.findViewById(R.id.exit_msg);
        TextView cancelTextView = (TextView) v.findViewById(R.id.cancel);
        TextView exitTextView = (TextView) v.findViewById(R.id.exit);

        msgTextView.setText(R.string.exit_or_save);

        final Dialog dialog = new Dialog(SquarePhotoActivity.this);
        dialog.setContentView(v);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The platform title divider is looked up by name and may not exist, hence the null check
        // before making it transparent.
        int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = dialog.findViewById(dividerId);
        if ( divider != null) {
            divider.setBackgroundColor(0);
        }

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });
        exitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
                // Exit does not call finish here; it passes outputPath to AdHelper and then stores
                // a true flag in default preferences.
                AdHelper.showInterstitial(SquarePhotoActivity.this, outputPath);
                PreferenceManager.getDefaultSharedPreferences(SquarePhotoActivity.this).edit()
                        .putBoolean("from_homepage_instagram", true)
                        .apply();
            }
        });

        // Any exception from showing or sizing the dialog is caught, in which case the dialog may
        // not appear.
        try {
            dialog.show();

            // Window attributes are applied after show; 330 dp becomes 990 px at density 3, height
            // wraps the content and the window is centred vertically.
            WindowManager.LayoutParams dialogLayoutParams = dialog.getWindow().getAttributes();
            dialogLayoutParams.width = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(330.0F));
            dialogLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            // Back closes the dialog, a touch outside it does not.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(dialogLayoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * Cancelling the previous task makes AsyncTask call onCancelled instead of onPostExecute for
     * it, so only the latest load reaches the layout.
     */
    private void loadPhoto(String filePath) {
        if (photoLoadTask != null) {
            photoLoadTask.cancel(true);
        }
        photoLoadTask = new PhotoLoadTask();
        photoLoadTask.execute(filePath);
    }

    /**
     * Same cancel-then-start order as loadPhoto, for the reselected photo.
     */
    private void reselectPhoto(String filePath) {
        if (reselectTask != null) {
            reselectTask.cancel(true);
        }
        reselectTask = new ReselectLoadTask();
        reselectTask.execute(filePath);
    }

    /**
     * Returns true only when saveBitmap holds the render scaled to the chosen width; the caller
     * shows a save error toast on false.
     */
    final boolean prepareSaveBitmap() {
        // Without a chosen option or resolution there is nothing to scale to.
        if (saveResult == null) {
            return false;
        }
        ResolutionOption resolution = saveResult.resolution;
        if (resolution == null) {
            return false;
        }
        // Only the option's width is used as the target size.
        int maxSize = resolution.width;
        try {
            // A fresh render of the layout is taken on every save so it includes the latest
            // background and ratio.
            saveBitmap = squareLayoutView.getSaveBitmap();
            int width = saveBitmap.getWidth();
            int height = saveBitmap.getHeight();
            // Only the width sets the factor, and it is applied to both axes, so the aspect ratio
            // is kept. For example, a 1080 x 1350 render with width 2160 gives scale 2.0 and
            // a 2160 x 2700 result.
            float scale = (maxSize * 1.0f) / width;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // The last argument turns on filtering, which smooths the resized pixels.
            Bitmap bmScaleSize = Bitmap.createBitmap(saveBitmap, 0, 0, width, height, matrix, true);
            // The unscaled render is released right after the copy is made.
            saveBitmap.recycle();
            saveBitmap = bmScaleSize;
        } catch (Exception e) {
            return false;
        } catch (OutOfMemoryError e) {
            return false;
        }
        return true;
    }

    /**
     * Shows the save dialog preset to "Original" and ".jpg"; its callback mirrors the one in
     * onClick, storing the choices when picked in the dialog and then scaling and writing the
     * render.
     */
    private void saveOriginal() {
        ArrayList<ResolutionOption> options = ResolutionHelper.buildResolutionOptions(
                getResources(), squareLayoutView.getWidth(), squareLayoutView.getHeight());
        SaveDialog dialog = new SaveDialog(SquarePhotoActivity.this, "Original", ".jpg", outputPath, options, new SaveCallback() {
            @Override
            public void onSaved(final SaveOption option, final boolean isSaveWithoutShowDialog) {
                if (!isSaveWithoutShowDialog) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .edit()
                            .putBoolean("square_save_dialog_need_show", false)
                            .apply();
                    String resolution = ResolutionHelper.getResolutionLabel(option);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .edit()
                            .putString("square_save_quality_without_show_save_dialog", resolution)
                            .putString("square_save_format_without_show_save_dialog", option.format)
                            .apply();
                }
                saveResult = option;
                if (prepareSaveBitmap()) {
                    if (saveTask != null) {
                        saveTask.cancel(true);
                    }
                    saveTask = new SaveImageTask();
                    saveTask.execute(saveBitmap);
                } else {
                    ToastUtils.makeText(getApplicationContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError() {
                ToastUtils.makeText(getApplicationContext(), "An error occurred while saving", Toast.LENGTH_SHORT).show();
            }
        });
        // Here the dialog is always shown, unlike the stored-choice path that clicks its button.
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to onBackRequested, so the activity never finishes
        // directly on back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate so no broadcast reaches a destroyed screen.
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }
        // Pending load and save tasks are cancelled so their callbacks do not touch views after
        // destruction.
        if (photoLoadTask != null) {
            photoLoadTask.cancel(true);
        }
        if (saveTask != null) {
            saveTask.cancel(true);
        }
        // Fields are nulled so the activity stops holding the pager, adapters and fragments.
        if (viewPager != null) {
            viewPager = null;
        }
        if (galleryAdapter != null) {
            galleryAdapter = null;
        }
        if (fragments != null && fragments.size() > 0) {
            fragments.clear();
            fragments = null;
        }
        if (ratioFragment != null) {
            ratioFragment = null;
        }
        if (blurFragment != null) {
            blurFragment = null;
        }
        if (colorFragment != null) {
            BgColorFragment fragment = colorFragment;
            // Lists are detached from their adapters before the references are dropped.
            if (fragment.colorList != null) {
                fragment.colorList.setAdapter(null);
                fragment.colorList = null;
            }
            if (fragment.colorAdapter != null) {
                fragment.colorAdapter = null;
            }
            colorFragment = null;
        }
        if (gradientFragment != null) {
            BgGradientFragment fragment = gradientFragment;
            if (fragment.gradientList != null) {
                fragment.gradientList.setAdapter(null);
                fragment.gradientList = null;
            }
            if (fragment.gradientAdapter != null) {
                BgGradientAdapter adapter = fragment.gradientAdapter;
                // Adapter fields are cleared so they no longer reference the context, their item
                // data or their listener.
                adapter.context = null;
                adapter.items = null;
                adapter.listener = null;
                fragment.gradientAdapter = null;
            }
            gradientFragment = null;
        }
        if (textureFragment != null) {
            BgTextureFragment fragment = textureFragment;
            if (fragment.textureList != null) {
                fragment.textureList.setAdapter(null);
                fragment.textureList = null;
            }
            if (fragment.textureAdapter != null) {
                BgTextureAdapter adapter = fragment.textureAdapter;
                adapter.context = null;
                adapter.items = null;
                adapter.listener = null;
                fragment.textureAdapter = null;
            }
            textureFragment = null;
        }
        if (squareLayoutView != null) {
            // Ratio changes are switched off before the layout's bitmaps are released.
            squareLayoutView.setIsChangeRatio(false);
            SquareLayoutView layout = squareLayoutView;
            try {
                // Each bitmap is recycled only when present and not already recycled, so shared or
                // released bitmaps are not recycled twice.
                if (layout.sourceBitmap != null && !layout.sourceBitmap.isRecycled()) {
                    layout.sourceBitmap.recycle();
                    layout.sourceBitmap = null;
                }
                if (layout.displayBitmap != null && !layout.displayBitmap.isRecycled()) {
                    layout.displayBitmap.recycle();
                    layout.displayBitmap = null;
                }
                if (layout.currentBackground != null && !layout.currentBackground.isRecycled()) {
                    layout.currentBackground.recycle();
                    layout.currentBackground = null;
                }
                if (layout.previousBackground != null && !layout.previousBackground.isRecycled()) {
                    layout.previousBackground.recycle();
                    layout.previousBackground = null;
                }
                if (layout.blurBackground != null && !layout.blurBackground.isRecycled()) {
                    layout.blurBackground.recycle();
                    layout.blurBackground = null;
                }
                // Drawable callbacks are cleared before the drawables are removed, so they no
                // longer point back at the image views.
                if (layout.photoImageView != null) {
                    Drawable drawable = layout.photoImageView.getDrawable();
                    if (drawable != null) {
                        drawable.setCallback(null);
                    }
                    layout.photoImageView.setImageDrawable(null);
                    layout.photoImageView = null;
                }
                if (layout.backgroundImageView != null) {
                    Drawable drawable = layout.backgroundImageView.getDrawable();
                    if (drawable != null) {
                        drawable.setCallback(null);
                    }
                    layout.backgroundImageView.setImageDrawable(null);
                    layout.backgroundImageView = null;
                }
            } catch (Exception e) {
            }
            squareLayoutView = null;
        }
        // The shared static flag and tab index are reset so the next session starts unsaved on the
        // blur tab.
        ExifHelper.imageShared = false;
        currentTab = 0;
    }

    /**
     * Decodes the launch image on a background thread and delivers it to the blur fragment and the
     * layout on the main thread.
     */
    final class PhotoLoadTask extends AsyncTask<String, Object, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            String path = params[0];
            // Decoded with a sample size bounded by half the screen, which keeps memory use down
            // for large photos.
            return BitmapLoader.decodeSampled(SquarePhotoActivity.this, path, halfWidth, halfHeight);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner starts before decoding; LayoutListener.onLoadingFinished and the cancel
            // callbacks stop it.
            loadingView.start();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Both onCancelled variants stop the spinner, since either may be called depending on
            // the platform version.
            loadingView.stop();
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            loadingView.stop();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            boolean loadOk = false;
            // A null decode or any exception while preparing the bitmap ends in the error toast.
            if (bitmap != null) {
                try {
                    // A mutable copy in the same pixel config is made so rotation and the layout
                    // work on it rather than on the decoded bitmap.
                    Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                    // The rotation comes from the EXIF data of filePath, so a photo taken sideways
                    // shows upright.
                    Bitmap rotated = ExifHelper.rotateBitmap(ExifHelper.getRotation(SquarePhotoActivity.this, filePath), copy);
                    // The same rotated bitmap goes to the blur preview and the layout.
                    blurFragment.setPreviewBitmap(rotated);
                    squareLayoutView.setBitmap(rotated);
                    loadOk = true;
                } catch (Exception e) {
                }
            }
            if (!loadOk) {
                ToastUtils.makeText(SquarePhotoActivity.this, "Error, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same flow as PhotoLoadTask for a photo picked again on resume, but it reads EXIF rotation
     * from its own path.
     */
    final class ReselectLoadTask extends AsyncTask<String, Object, Bitmap> {
        private String path;

        @Override
        protected Bitmap doInBackground(String... params) {
            // Stored in a field for onPostExecute; AsyncTask makes values written in
            // doInBackground visible in onPostExecute.
            path = params[0];
            return BitmapLoader.decodeSampled(SquarePhotoActivity.this, path, halfWidth, halfHeight);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.start();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            loadingView.stop();
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            loadingView.stop();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            boolean loadOk = false;
            if (bitmap != null) {
                try {
                    Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                    // Rotation is read from the path passed to execute.
                    Bitmap rotated = ExifHelper.rotateBitmap(ExifHelper.getRotation(SquarePhotoActivity.this, path), copy);
                    blurFragment.setPreviewBitmap(rotated);
                    squareLayoutView.setBitmap(rotated);
                    loadOk = true;
                } catch (Exception e) {
                }
            }
            if (!loadOk) {
                ToastUtils.makeText(SquarePhotoActivity.this, "Error, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes saveBitmap in the chosen format, then opens ShareActivity on success or shows an
     * error toast on failure.
     */
    final class SaveImageTask extends AsyncTask<Bitmap, Object, Boolean> {
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates the progress dialog; it is cast to LoadingDialog below when attached.
            progressDialog = SquarePhotoActivity.createLoadingDialog(SquarePhotoActivity.this);
            final FrameLayout container = (FrameLayout) findViewById(R.id.work);
            // Attaching and showing are posted to the container's message queue, so they run after
            // the current main-thread work.
            container.post(new Runnable() {
                @Override
                public final void run() {
                    ((LoadingDialog) progressDialog).attachTo(container);
                    progressDialog.show();
                }
            });
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The dialog is dismissed on cancel as well, so it never stays on screen.
            progressDialog.dismiss();
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(final Boolean saveOk) {
            super.onPostExecute(saveOk);
            progressDialog.dismiss();
            // The result is handled 200 ms after the dialog is dismissed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (saveOk) {
                        // The scaled render is recycled after a successful write, since the file
                        // now holds the image.
                        if (saveBitmap != null && !saveBitmap.isRecycled()){
                            saveBitmap.recycle();
                            saveBitmap = null;
                        }
                        Intent intent = new Intent(SquarePhotoActivity.this, ShareActivity.class);
                        // ShareActivity gets both the source path and the written path.
                        intent.putExtra("file_path", filePath);
                        intent.putExtra("extra_output", outputPath);
                        // Hands the written path to MediaStoreUtils.saveImage before the share
                        // screen opens.
                        MediaStoreUtils.saveImage(getApplicationContext(), outputPath);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                        // Marks the session as saved, so back now goes straight to AdHelper
                        // instead of the exit dialog.
                        ExifHelper.imageShared = true;
                    } else {
                        // On failure the reference is dropped without recycling.
                        saveBitmap = null;
                        ToastUtils.makeText(SquarePhotoActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
                    }
                    // Cleared so the next save needs a fresh option from the dialog.
                    saveResult = null;
                }
            }, 200L);
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // No output path or no chosen option means nothing is written and the result is false.
            if (TextUtils.isEmpty(outputPath)) {
                return false;
            }
            if (saveResult == null) {
                return false;
            }
            try {
                // On API 29 and above the image goes through MediaStore helpers that take a file
                // name and a DCIM sub-folder, and outputPath is rebuilt with the new extension so
                // later steps use the written name.
                if (Build.VERSION.SDK_INT >= 29) {
                    String format = saveResult.format;
                    if (".png".equals(format)) {
                        if (ExifHelper.useCameraFolder()) {
                            String fileName = "IMG_" + dateFormat.format(new Date()) + ".png";
                            outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + fileName).getPath();
                            // Camera-folder mode writes into DCIM/Camera with a PNG name.
                            return MediaStoreUtils.savePngToGallery(SquarePhotoActivity.this, params[0], fileName, "Camera");
                        } else {
                            // Same folder choice as onClick, first passing check wins; if none
                            // passes, subDir stays null and outputPath keeps the .jpg path from
                            // the click.
                            String subDir = null;
                            String fileName = "IMG_" + dateFormat.format(new Date()) + ".png";
                            if (TextChecks.isInvalid(getPackageName())) {
                                subDir = "one s20 camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + fileName).getPath();
                            } else if (TextChecks.isAlwaysTrue(getPackageName())) {
                                subDir = "funny camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + fileName).getPath();
                            } else if (TextChecks.isAlwaysValid(getPackageName())) {
                                subDir = "cool mi camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (TextChecks.isBlank(getPackageName())) {
                                subDir = "one s10 camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (TextChecks.isHidden(getPackageName())) {
                                subDir = "s20 camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (TextChecks.isDefault(getPackageName())) {
                                subDir = "s camera 2";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (TextChecks.isEmpty(getPackageName())) {
                                subDir = "funny camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (TextChecks.isUnset(getPackageName())) {
                                subDir = "one hw camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (TextChecks.isPending(getPackageName())) {
                                subDir = "photo editor";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (TextChecks.isLocked(getPackageName())) {
                                subDir = "funny camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            }
                            // The MediaStore helper's result becomes the task result.
                            return MediaStoreUtils.savePngToGallery(SquarePhotoActivity.this, params[0], fileName, subDir);
                        }
                    }
                    // JPEG follows the same folder choice with a .jpg name.
                    if (".jpg".equals(format)) {
                        if (ExifHelper.useCameraFolder()) {
                            String fileName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                            outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + fileName).getPath();
                            return MediaStoreUtils.saveJpegToGallery(SquarePhotoActivity.this, params[0], fileName, "Camera");
                        } else {
                            String subDir = null;
                            String fileName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                            if (TextChecks.isInvalid(getPackageName())) {
                                subDir = "one s20 camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + fileName).getPath();
                            } else if (TextChecks.isAlwaysTrue(getPackageName())) {
                                subDir = "funny camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + fileName).getPath();
                            } else if (TextChecks.isAlwaysValid(getPackageName())) {
                                subDir = "cool mi camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (TextChecks.isBlank(getPackageName())) {
                                subDir = "one s10 camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (TextChecks.isHidden(getPackageName())) {
                                subDir = "s20 camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (TextChecks.isDefault(getPackageName())) {
                                subDir = "s camera 2";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (TextChecks.isEmpty(getPackageName())) {
                                subDir = "funny camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (TextChecks.isUnset(getPackageName())) {
                                subDir = "one hw camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (TextChecks.isPending(getPackageName())) {
                                subDir = "photo editor";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (TextChecks.isLocked(getPackageName())) {
                                subDir = "funny camera";
                                outputPath = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            }
                            return MediaStoreUtils.saveJpegToGallery(SquarePhotoActivity.this, params[0], fileName, subDir);
                        }
                    }
                } else {
                    // Below API 29 the file is written directly to outputPath.
                    String format = saveResult.format;
                    if (".png".equals(format)) {
                        // Every ".jpg" in the path becomes ".png", so .../IMG_x.jpg becomes
                        // .../IMG_x.png.
                        outputPath = outputPath.replace(".jpg", ".png");
                        return ImageSaver.savePng(params[0], outputPath);
                    }
                    if (".jpg".equals(format)) {
                        return ImageSaver.saveJpeg(params[0], outputPath);
                    }
                }
            } catch (Exception e) {
                return false;
            }
            // A format other than ".png" or ".jpg" writes nothing and returns false.
            return false;
        }
    }

    /**
     * Receives layout callbacks: keeps the blur seek bar and blur radius in step, and ends loading
     * by showing the save button.
     */
    public final class LayoutListener implements SquareLayoutView.Listener {

        @Override
        public void onBlurRadiusChanged() {
            BgBlurFragment fragment = blurFragment;
            if (fragment.blurSeekBar != null) {
                // The seek bar is moved to the fragment's stored radius; null checks cover a
                // fragment whose views are not built yet.
                fragment.blurSeekBar.setProgress(fragment.blurRadius);
            }
            if (fragment.squareLayout != null) {
                // The layout gets 0.24 of the stored radius, truncated, so 50 becomes 12 and 100
                // becomes 24.
                fragment.squareLayout.setBlurRadius((int) (fragment.blurRadius * 0.24f));
            }
        }

        @Override
        public void onLoadingFinished() {
            // Stops the main spinner only when it is running.
            if (loadingView != null && loadingView.isStarted) {
                loadingView.stop();
            }
            // Shows the save button the first time loading finishes; later calls leave it as it
            // is.
            if (saveButton != null && !saveButton.isShown()) {
                saveButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies background picks from local broadcasts to the layout and closes the screen on
     * request; each edit clears the shared flag.
     */
    final class ActionReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("select_image".equals(action)) {
                // Re-sends the request as a separate local broadcast and does not load a photo
                // itself.
                LocalBroadcastManager.getInstance(SquarePhotoActivity.this).sendBroadcast(new Intent("instagram_reselect_photo"));
            } else if ("set_background_color".equals(action)) {
                // Missing position and color extras default to 0, so the list scrolls to the first
                // entry and color 0 is applied.
                int position = intent.getIntExtra("position", 0);
                PreferenceHelper.scrollToPosition(colorFragment.colorList, position);
                int color = intent.getIntExtra("color", 0);
                squareLayoutView.setBackgroundColor(color);
                ExifHelper.imageShared = false;
            } else if ("set_background_gradient".equals(action)) {
                int position = intent.getIntExtra("position", 0);
                PreferenceHelper.scrollToPosition(gradientFragment.gradientList, position);
                String gradient = intent.getStringExtra("gradient");
                // A gradient or texture is applied only when its extra is present, but the list
                // still scrolls and the flag is still cleared.
                if (gradient != null) {
                    squareLayoutView.setBackgroundGradient(gradient);
                }
                ExifHelper.imageShared = false;
            } else if ("set_background_texture".equals(action)) {
                int position = intent.getIntExtra("position", 0);
                PreferenceHelper.scrollToPosition(textureFragment.textureList, position);
                String texture = intent.getStringExtra("texture");
                if (texture != null) {
                    squareLayoutView.setBackgroundTexture(texture);
                }
                ExifHelper.imageShared = false;
            } else if ("receiver_finish".equals(action)) {
                // Finishes with a slide-out animation.
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            } else if ("finish_activity".equals(action)) {
                // Finishes with the default transition.
                finish();
            }
        }
    }
}
