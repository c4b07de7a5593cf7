/*
 * Serves as the home screen: it inflates one of two layouts by screen aspect ratio and wires
 * feature buttons that check camera or storage permission, write SharedPreferences flags and then
 * open ImageProductionActivity or another feature screen. One lastClickTime debounces the buttons
 * and three of the broadcast actions, and onResume sets the feature flags back to false whenever
 * the screen returns. A local receiver, registered in onCreate and removed in onDestroy, runs
 * Firebase face-contour detection on an image file for BeautyActivity and relaunches
 * ImageProductionActivity on request. onActivityResult routes selector and edit results, and
 * onKeyDown exits on a second back press.
 */
package com.valsadex.funny.main.privacy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.base.common.check.ExifHelper;
import com.base.common.toast.ToastUtils;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.valsadex.funny.R;
import com.valsadex.funny.imageselector.ImageSelectorActivity;
import com.valsadex.funny.main.service.NotificationJobService;
import com.valsadex.funny.main.service.NotificationService;
import com.valsadex.funny.main.ui.CameraSettingsActivity;
import com.valsadex.funny.main.ui.FunnyCameraActivity;
import com.valsadex.funny.main.util.AppUtil;
import com.valsadex.funny.main.util.PermissionHelper;
import com.valsadex.funny.singleselector.ImageProductionActivity;
import com.example.blendexposure.DoubleExposureActivity;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.region.FaceData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraHomepageActivity extends AppCompatActivity {

    /**
     * Debounce timestamp shared by every button handler and by the src, dst and instagram
     * broadcast branches, so a tap on one button also blocks the others for 500 ms. It starts at
     * 0, so the first tap always passes, because the current time minus 0 is far above 500. It is
     * package-private, not private, so any class in this package can also read or reset it.
     */
    long lastClickTime;
    private ImageView settingsButton;
    private ImageView galleryButton;
    private ImageView editButton;
    private TextView beautyButton;
    private LinearLayout cameraButton;
    private ImageView tryItButton;
    private ImageView hslButton;
    private ImageView stickerButton;
    private ImageView doubleExposureButton;
    private ImageView instagramButton;
    private ImageView collageButton;
    private ImageView cutoutButton;
    private ImageView filterShopButton;
    private ImageView repairButton;
    private ImageView partialButton;
    private ImageView curveButton;
    /**
     * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
     * always take the hint branch in onKeyDown, because the gap is far above 2000 ms.
     */
    private long lastBackPressTime = 0;
    /**
     * Kept between back presses so that the second press can cancel the hint toast before the app
     * finishes.
     */
    private Toast exitToast;
    /**
     * Read only by the requestCode 1 branch of onActivityResult; while it is null or the file is
     * missing, that result does nothing.
     */
    private File tempPhotoFile;
    /**
     * Produces names such as IMG_ followed by a 15-character stamp (8 date digits, an underscore,
     * 6 time digits). Two captures in the same second get the same name. The pattern uses the
     * default locale.
     */
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Volatile, so a write from onCreate, the receiver or a task listener is seen by the next read
     * on any thread. It is built in onCreate, closed and set to null after each detection, and
     * rebuilt lazily by the receiver when it finds null.
     */
    private volatile FirebaseVisionFaceDetector faceDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both start at 0 so that the ratio below is still computed if both metric lookups fail.
        float width = 0;
        float height = 0;
        try {
            width = getResources().getDisplayMetrics().widthPixels * 1.0f;
            height = getResources().getDisplayMetrics().heightPixels * 1.0f;
        }catch (Exception e){
            // Falls back to the system-wide Resources, whose display metrics do not depend on this
            // activity's configuration.
            width = Resources.getSystem().getDisplayMetrics().widthPixels * 1.0f;
            height = Resources.getSystem().getDisplayMetrics().heightPixels * 1.0f;
        }
        // Float division, widened to double. Examples: 1080x2340 gives about 2.17, 1080x2160 gives
        // 2.0 and 1080x1920 gives about 1.78. If width stays 0 with a positive height, the ratio
        // is Infinity and takes the first branch. If both are 0, it is NaN, every comparison fails
        // and the else branch runs.
        double ratio = height/width;
        try {
            // Thresholds: a ratio above 1.9 selects the max layout through either of the first two
            // branches; exactly 2.05 falls into the second and exactly 1.9 into the third.
            // Example: 2.0 matches the second branch, and 1.78 reaches the else branch.
            if(ratio>2.05){
                setContentView(R.layout.activity_homepage_main_max);
            }else if(ratio>1.9 && ratio<=2.05){
                setContentView(R.layout.activity_homepage_main_max);
            }else{
                // Runs only for the shorter-ratio case, and before setContentView, so it has been
                // applied by the time the standard layout inflates.
                com.valsadex.funny.main.util.ScreenUtil.adaptScreen(this);
                setContentView(R.layout.activity_homepage_main);
            }
        }catch (Exception e){
            // On an inflation failure the activity shows a short notice, finishes and returns.
            // This skips receiver registration, view lookups and the detector setup, so none of
            // the handlers below exist for that instance.
            try {
                String errorMessage = "start_error:"+e.getMessage();
                ToastUtils.makeText(this,"Initialization failed, please re-enter",0).show();
                finish();
            }catch (Exception e2){}
            return;
        }
        // Five actions share one receiver. LocalBroadcastManager delivers only broadcasts sent
        // inside this process, on the main thread. The registration here is paired with the
        // unregister in onDestroy.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("beauty_function_face_detect_points");
        localIntentFilter.addAction("src_select_from_gallery");
        localIntentFilter.addAction("dst_select_from_gallery");
        localIntentFilter.addAction("instagram_reselect_photo");
        localIntentFilter.addAction("mix_finish_homepage_activity");
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, localIntentFilter);
        // Every ID below must exist in both layouts chosen above. If one is missing, findViewById
        // returns null and the matching setOnClickListener call throws during onCreate.
        settingsButton = findViewById(R.id.btn_setting);
        beautyButton = findViewById(R.id.goto_beauty);
        editButton = findViewById(R.id.btn_edit);
        tryItButton = findViewById(R.id.btn_beautify);
        doubleExposureButton = findViewById(R.id.btn_double_exposure);
        galleryButton = findViewById(R.id.btn_gallery);
        cutoutButton = findViewById(R.id.btn_cutout);
        filterShopButton = findViewById(R.id.btn_filtershop);
        collageButton = findViewById(R.id.btn_collage);
        instagramButton = findViewById(R.id.btn_instagram);
        cameraButton = findViewById(R.id.btn_camera);
        repairButton = findViewById(R.id.btn_repair);
        curveButton = findViewById(R.id.btn_curve);
        hslButton = findViewById(R.id.btn_banner_hsl);
        partialButton = findViewById(R.id.btn_banner_partial);
        stickerButton = findViewById(R.id.btn_banner_sticker);
        // Opens settings with no permission check. Like every launch here, it uses
        // FLAG_ACTIVITY_NEW_TASK and the activity_in enter animation with no exit animation.
        settingsButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // Debounce example: a launch at t=1000 stores 1000; a tap at 1400 gives 400, which
                // is not above 500, so it is ignored; a tap at 1600 gives 600 and proceeds.
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    Intent i = new Intent(CameraHomepageActivity.this, CameraSettingsActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The launch is skipped if no activity resolves the intent, but lastClickTime
                    // is still updated below, so the 500 ms window starts anyway.
                    if (getPackageManager().resolveActivity(i, 0) != null) {
                        startActivity(i);
                        overridePendingTransition(R.anim.activity_in, 0);
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Storage-gated entry that writes three flags and opens ImageProductionActivity.
        // tryItButton below repeats it exactly, with the same flags and the same target.
        beautyButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    // The check uses the single READ_EXTERNAL_STORAGE permission name, but the
                    // request below uses the STORAGE group name. When PermissionUtils.isGranted returns
                    // false, the request is set up and the handler returns without launching
                    // anything.
                    if(!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")){
                        try {
                            // Rationale, callback and theme are all configured on this builder
                            // before request() starts the flow, so they are in place when the flow
                            // uses them.
                            PermissionUtils permissionUtils=  PermissionUtils.permission(PermissionConstants.STORAGE);
                            // This callback always calls shouldRequest.again(true), with no condition in
                            // between.
                            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    shouldRequest.again(true);
                                }
                            });
                            permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    // A dialog is shown whenever the denied list is non-empty; the
                                    // denied-forever list is not checked. The host is
                                    // ActivityUtils' current top activity rather than this one,
                                    // and if none is tracked no dialog appears.
                                    if (!permissionsDenied.isEmpty()) {
                                        Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                        if (topActivity != null) {
                                            new AlertDialog.Builder(topActivity)
                                                    .setTitle(android.R.string.dialog_alert_title)
                                                    .setMessage(R.string.storage_permission_denied_forever_message)
                                                    .setPositiveButton(android.R.string.ok, new PermissionHelper.PositiveClickListener())
                                                    .setNegativeButton(android.R.string.cancel, new PermissionHelper.NegativeClickListener())
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }

                                    }
                                }
                            });

                            // ThemeCallback receives the library's transient request activity as
                            // it is created, and this makes that activity full screen while the
                            // system prompt is up.
                            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                @Override
                                public void onActivityCreate(Activity activity) {
                                    com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                }
                            });
                            permissionUtils.request();
                        } catch (Exception e2) {
                            // If any step of building or starting the request throws, the user
                            // gets a toast pointing to the app's permission settings instead. A
                            // failure inside that toast is also swallowed.
                            try {
                                ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow storage permission", 0).show();
                            } catch (Exception e3) {
                            }
                        }
                        // Returning here skips the lastClickTime update, so another tap within 500
                        // ms can start a second request. A grant does not continue into the
                        // launch: the callback only reacts to denial, and the user taps again.
                        return;
                    }else {
                        // Each flag is a separate edit().apply(), written before the launch.
                        // onResume clears is_enter_from_homepage and from_homepage_beautify when
                        // this screen returns, but is_need_to_show_ad is not among the keys it
                        // clears.
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_beautify", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                        Intent i = new Intent(CameraHomepageActivity.this, ImageProductionActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (getPackageManager().resolveActivity(i, 0) != null ) {
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Same permission flow as the beauty button. Its only difference is that it writes
        // from_homepage_edit instead of from_homepage_beautify.
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    if(!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")){
                        try {
                            PermissionUtils permissionUtils=  PermissionUtils.permission(PermissionConstants.STORAGE);
                            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    shouldRequest.again(true);
                                }
                            });
                            permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    if (!permissionsDenied.isEmpty()) {
                                        Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                        if (topActivity != null) {
                                            new AlertDialog.Builder(topActivity)
                                                    .setTitle(android.R.string.dialog_alert_title)
                                                    .setMessage(R.string.storage_permission_denied_forever_message)
                                                    .setPositiveButton(android.R.string.ok, new PermissionHelper.PositiveClickListener())
                                                    .setNegativeButton(android.R.string.cancel, new PermissionHelper.NegativeClickListener())
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }

                                    }
                                }
                            });

                            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                @Override
                                public void onActivityCreate(Activity activity) {
                                    com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                }
                            });
                            permissionUtils.request();
                        } catch (Exception e2) {
                            try {
                                ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow storage permission", 0).show();
                            } catch (Exception e3) {
                            }
                        }
                        return;
                    }else {
                        // Same three-flag write as the beauty button, with from_homepage_edit as
                        // the feature key; the sticker button reuses this key and adds one more.
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_edit", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                        Intent i = new Intent(CameraHomepageActivity.this, ImageProductionActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (getPackageManager().resolveActivity(i, 0) != null ) {
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Identical to beautyButton: the same storage check, the same three flags and the same
        // ImageProductionActivity target.
        tryItButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    if(!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")){
                        try {
                            PermissionUtils permissionUtils=  PermissionUtils.permission(PermissionConstants.STORAGE);
                            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    shouldRequest.again(true);
                                }
                            });
                            permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    if (!permissionsDenied.isEmpty()) {
                                        Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                        if (topActivity != null) {
                                            new AlertDialog.Builder(topActivity)
                                                    .setTitle(android.R.string.dialog_alert_title)
                                                    .setMessage(R.string.storage_permission_denied_forever_message)
                                                    .setPositiveButton(android.R.string.ok, new PermissionHelper.PositiveClickListener())
                                                    .setNegativeButton(android.R.string.cancel, new PermissionHelper.NegativeClickListener())
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }

                                    }
                                }
                            });

                            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                @Override
                                public void onActivityCreate(Activity activity) {
                                    com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                }
                            });
                            permissionUtils.request();
                        } catch (Exception e2) {
                            try {
                                ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow storage permission", 0).show();
                            } catch (Exception e3) {
                            }
                        }
                        return;
                    }else {
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_beautify", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                        Intent i = new Intent(CameraHomepageActivity.this, ImageProductionActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (getPackageManager().resolveActivity(i, 0) != null ) {
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Storage-gated like the others, but it opens DoubleExposureActivity. Picks for its two
        // images come back through the src and dst broadcasts handled in actionReceiver.
        doubleExposureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    if(!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")){
                        try {
                            PermissionUtils permissionUtils=  PermissionUtils.permission(PermissionConstants.STORAGE);
                            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    shouldRequest.again(true);
                                }
                            });
                            permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    if (!permissionsDenied.isEmpty()) {
                                        Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                        if (topActivity != null) {
                                            new AlertDialog.Builder(topActivity)
                                                    .setTitle(android.R.string.dialog_alert_title)
                                                    .setMessage(R.string.storage_permission_denied_forever_message)
                                                    .setPositiveButton(android.R.string.ok, new PermissionHelper.PositiveClickListener())
                                                    .setNegativeButton(android.R.string.cancel, new PermissionHelper.NegativeClickListener())
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }

                                    }
                                }
                            });

                            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                @Override
                                public void onActivityCreate(Activity activity) {
                                    com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                }
                            });
                            permissionUtils.request();
                        } catch (Exception e2) {
                            try {
                                ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow storage permission", 0).show();
                            } catch (Exception e3) {
                            }
                        }
                        return;
                    }else {
                        // Writes only is_enter_from_homepage; no ad or feature flag is set for
                        // this entry.
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                        Intent i = new Intent(CameraHomepageActivity.this, DoubleExposureActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (getPackageManager().resolveActivity(i, 0) != null ) {
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Plain gallery entry: it writes only the ad and enter flags, so no feature key is set to
        // true for ImageProductionActivity.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    if(!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")){
                        try {
                            PermissionUtils permissionUtils=  PermissionUtils.permission(PermissionConstants.STORAGE);
                            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    shouldRequest.again(true);
                                }
                            });
                            permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    if (!permissionsDenied.isEmpty()) {
                                        Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                        if (topActivity != null) {
                                            new AlertDialog.Builder(topActivity)
                                                    .setTitle(android.R.string.dialog_alert_title)
                                                    .setMessage(R.string.storage_permission_denied_forever_message)
                                                    .setPositiveButton(android.R.string.ok, new PermissionHelper.PositiveClickListener())
                                                    .setNegativeButton(android.R.string.cancel, new PermissionHelper.NegativeClickListener())
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }

                                    }
                                }
                            });

                            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                @Override
                                public void onActivityCreate(Activity activity) {
                                    com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                }
                            });
                            permissionUtils.request();
                        } catch (Exception e2) {
                            try {
                                ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow storage permission", 0).show();
                            } catch (Exception e3) {
                            }
                        }
                        return;
                    }else {
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                        Intent i = new Intent(CameraHomepageActivity.this, ImageProductionActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (getPackageManager().resolveActivity(i, 0) != null ) {
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Storage-gated entry that differs from the gallery entry only by adding
        // from_homepage_cutout.
        cutoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    if(!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")){
                        try {
                            PermissionUtils permissionUtils=  PermissionUtils.permission(PermissionConstants.STORAGE);
                            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    shouldRequest.again(true);
                                }
                            });
                            permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    if (!permissionsDenied.isEmpty()) {
                                        Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                        if (topActivity != null) {
                                            new AlertDialog.Builder(topActivity)
                                                    .setTitle(android.R.string.dialog_alert_title)
                                                    .setMessage(R.string.storage_permission_denied_forever_message)
                                                    .setPositiveButton(android.R.string.ok, new PermissionHelper.PositiveClickListener())
                                                    .setNegativeButton(android.R.string.cancel, new PermissionHelper.NegativeClickListener())
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }

                                    }
                                }
                            });

                            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                @Override
                                public void onActivityCreate(Activity activity) {
                                    com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                }
                            });
                            permissionUtils.request();
                        } catch (Exception e2) {
                            try {
                                ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow storage permission", 0).show();
                            } catch (Exception e3) {
                            }
                        }
                        return;
                    }else {
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_cutout", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                        Intent i = new Intent(CameraHomepageActivity.this, ImageProductionActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (getPackageManager().resolveActivity(i, 0) != null ) {
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Filter shop needs no permission check. The mix_open_filter_store flag it writes is not
        // among the keys onResume sets back to false.
        filterShopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    try {
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("mix_open_filter_store", true).apply();
                        Intent i = new Intent(CameraHomepageActivity.this, FilterShopActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (getPackageManager().resolveActivity(i, 0) != null) {
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }catch (Exception e){}
                    // Reached even when the launch throws, because the empty catch above swallows
                    // the exception; the 500 ms window starts either way.
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Collage needs two permissions, checked one per tap: camera first, then storage. A user
        // with neither grants camera on the first tap, storage on the second, and reaches the
        // selector on the third.
        collageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    if (!PermissionUtils.isGranted("android.permission.CAMERA")) {
                        try {
                            // Camera uses the same builder sequence as storage, with a different
                            // denial handler and a camera-specific toast wording.
                            PermissionUtils permissionUtils = PermissionUtils.permission(PermissionConstants.CAMERA);
                            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    shouldRequest.again(true);
                                }
                            });
                            permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    if (!permissionsDenied.isEmpty()) {
                                        // On camera denial this delegates to
                                        // PermissionHelper.showCameraDeniedTip instead of building
                                        // the storage-style dialog.
                                        PermissionHelper.showCameraDeniedTip();
                                    }
                                }
                            });

                            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                @Override
                                public void onActivityCreate(Activity activity) {
                                    com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                }
                            });
                            permissionUtils.request();
                        } catch (Exception e2) {
                            try {
                                ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow camera permission", 0).show();
                            } catch (Exception e3) {
                            }
                        }
                        return;
                    } else{
                        // Reached only once the camera permission has been granted; it runs the
                        // same storage request flow as the single-permission buttons.
                        if (!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
                            try {
                                PermissionUtils permissionUtils=  PermissionUtils.permission(PermissionConstants.STORAGE);
                                permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                    @Override
                                    public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                        shouldRequest.again(true);
                                    }
                                });
                                permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                    @Override
                                    public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                        if (!permissionsDenied.isEmpty()) {
                                            Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                            if (topActivity != null) {
                                                new AlertDialog.Builder(topActivity)
                                                        .setTitle(android.R.string.dialog_alert_title)
                                                        .setMessage(R.string.storage_permission_denied_forever_message)
                                                        .setPositiveButton(android.R.string.ok, new PermissionHelper.PositiveClickListener())
                                                        .setNegativeButton(android.R.string.cancel, new PermissionHelper.NegativeClickListener())
                                                        .setCancelable(false)
                                                        .create()
                                                        .show();
                                            }

                                        }
                                    }
                                });

                                permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                    @Override
                                    public void onActivityCreate(Activity activity) {
                                        com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                    }
                                });
                                permissionUtils.request();
                            } catch (Exception e2) {
                                try {
                                    ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow storage permission", 0).show();
                                } catch (Exception e3) {
                                }
                            }
                            return;
                        }else {
                            PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                            // Request code 275 ties this launch to the 275 branch of
                            // onActivityResult, which passes the selection to PuzzleActivity. This
                            // launch has no resolveActivity check.
                            ImageSelectorActivity.start(CameraHomepageActivity.this,275);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Storage-gated entry that sets from_homepage_instagram. The instagram_reselect_photo
        // broadcast later sets this same key back to false while raising the reselect key.
        instagramButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    if (!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
                        try {
                            PermissionUtils permissionUtils = PermissionUtils.permission(PermissionConstants.STORAGE);
                            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    shouldRequest.again(true);
                                }
                            });
                            permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    if (!permissionsDenied.isEmpty()) {
                                        Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                        if (topActivity != null) {
                                            new AlertDialog.Builder(topActivity)
                                                    .setTitle(android.R.string.dialog_alert_title)
                                                    .setMessage(R.string.storage_permission_denied_forever_message)
                                                    .setPositiveButton(android.R.string.ok, new PermissionHelper.PositiveClickListener())
                                                    .setNegativeButton(android.R.string.cancel, new PermissionHelper.NegativeClickListener())
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }

                                    }
                                }
                            });

                            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                @Override
                                public void onActivityCreate(Activity activity) {
                                    com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                }
                            });
                            permissionUtils.request();
                        } catch (Exception e2) {
                            try {
                                ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow storage permission", 0).show();
                            } catch (Exception e3) {
                            }
                        }
                        return;
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_instagram", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                        Intent i = new Intent(CameraHomepageActivity.this, ImageProductionActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (getPackageManager().resolveActivity(i, 0) != null ) {
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Camera entry with the same camera-then-storage order as collage, one request per tap,
        // ending in FunnyCameraActivity.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    if (!PermissionUtils.isGranted("android.permission.CAMERA")) {
                        try {
                            PermissionUtils permissionUtils = PermissionUtils.permission(PermissionConstants.CAMERA);
                            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    shouldRequest.again(true);
                                }
                            });
                            permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    if (!permissionsDenied.isEmpty()) {
                                        PermissionHelper.showCameraDeniedTip();
                                    }
                                }
                            });

                            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                @Override
                                public void onActivityCreate(Activity activity) {
                                    com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                }
                            });
                            permissionUtils.request();
                        } catch (Exception e2) {
                            try {
                                ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow camera permission", 0).show();
                            } catch (Exception e3) {
                            }
                        }
                        return;
                    } else{
                        if (!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
                            try {
                                PermissionUtils permissionUtils=  PermissionUtils.permission(PermissionConstants.STORAGE);
                                permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                    @Override
                                    public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                        shouldRequest.again(true);
                                    }
                                });
                                permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                    @Override
                                    public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                        if (!permissionsDenied.isEmpty()) {
                                            Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                            if (topActivity != null) {
                                                new AlertDialog.Builder(topActivity)
                                                        .setTitle(android.R.string.dialog_alert_title)
                                                        .setMessage(R.string.storage_permission_denied_forever_message)
                                                        .setPositiveButton(android.R.string.ok, new PermissionHelper.PositiveClickListener())
                                                        .setNegativeButton(android.R.string.cancel, new PermissionHelper.NegativeClickListener())
                                                        .setCancelable(false)
                                                        .create()
                                                        .show();
                                            }

                                        }
                                    }
                                });

                                permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                    @Override
                                    public void onActivityCreate(Activity activity) {
                                        com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                    }
                                });
                                permissionUtils.request();
                            } catch (Exception e2) {
                                try {
                                    ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow storage permission", 0).show();
                                } catch (Exception e3) {
                                }
                            }
                            return;
                        }else {
                            // No SharedPreferences flags are written before opening the camera
                            // screen.
                            Intent i = new Intent(CameraHomepageActivity.this, FunnyCameraActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (getPackageManager().resolveActivity(i, 0) != null ) {
                                startActivity(i);
                                overridePendingTransition(R.anim.activity_in, 0);
                            }
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // The first of four entries that write from_homepage_edit_pro plus one edit_pro_open_*
        // key. This one raises edit_pro_open_repair. onResume clears all four edit_pro_open_*
        // keys, so a key raised here is false again once the user returns.
        repairButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    if(!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")){
                        try {
                            PermissionUtils permissionUtils=  PermissionUtils.permission(PermissionConstants.STORAGE);
                            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    shouldRequest.again(true);
                                }
                            });
                            permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    if (!permissionsDenied.isEmpty()) {
                                        Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                        if (topActivity != null) {
                                            new AlertDialog.Builder(topActivity)
                                                    .setTitle(android.R.string.dialog_alert_title)
                                                    .setMessage(R.string.storage_permission_denied_forever_message)
                                                    .setPositiveButton(android.R.string.ok, new PermissionHelper.PositiveClickListener())
                                                    .setNegativeButton(android.R.string.cancel, new PermissionHelper.NegativeClickListener())
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }

                                    }
                                }
                            });

                            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                @Override
                                public void onActivityCreate(Activity activity) {
                                    com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                }
                            });
                            permissionUtils.request();
                        } catch (Exception e2) {
                            try {
                                ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow storage permission", 0).show();
                            } catch (Exception e3) {
                            }
                        }
                        return;
                    }else {
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_edit_pro", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("edit_pro_open_repair", true).apply();
                        Intent i = new Intent(CameraHomepageActivity.this, ImageProductionActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (getPackageManager().resolveActivity(i, 0) != null ) {
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Same edit_pro flow as repair, except that it raises edit_pro_open_curve.
        curveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    if(!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")){
                        try {
                            PermissionUtils permissionUtils=  PermissionUtils.permission(PermissionConstants.STORAGE);
                            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    shouldRequest.again(true);
                                }
                            });
                            permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    if (!permissionsDenied.isEmpty()) {
                                        Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                        if (topActivity != null) {
                                            new AlertDialog.Builder(topActivity)
                                                    .setTitle(android.R.string.dialog_alert_title)
                                                    .setMessage(R.string.storage_permission_denied_forever_message)
                                                    .setPositiveButton(android.R.string.ok, new PermissionHelper.PositiveClickListener())
                                                    .setNegativeButton(android.R.string.cancel, new PermissionHelper.NegativeClickListener())
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }

                                    }
                                }
                            });

                            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                @Override
                                public void onActivityCreate(Activity activity) {
                                    com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                }
                            });
                            permissionUtils.request();
                        } catch (Exception e2) {
                            try {
                                ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow storage permission", 0).show();
                            } catch (Exception e3) {
                            }
                        }
                        return;
                    }else {
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_edit_pro", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("edit_pro_open_curve", true).apply();
                        Intent i = new Intent(CameraHomepageActivity.this, ImageProductionActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (getPackageManager().resolveActivity(i, 0) != null ) {
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Same edit_pro flow as repair, except that it raises edit_pro_open_hsl.
        hslButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    if(!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")){
                        try {
                            PermissionUtils permissionUtils=  PermissionUtils.permission(PermissionConstants.STORAGE);
                            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    shouldRequest.again(true);
                                }
                            });
                            permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    if (!permissionsDenied.isEmpty()) {
                                        Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                        if (topActivity != null) {
                                            new AlertDialog.Builder(topActivity)
                                                    .setTitle(android.R.string.dialog_alert_title)
                                                    .setMessage(R.string.storage_permission_denied_forever_message)
                                                    .setPositiveButton(android.R.string.ok, new PermissionHelper.PositiveClickListener())
                                                    .setNegativeButton(android.R.string.cancel, new PermissionHelper.NegativeClickListener())
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }

                                    }
                                }
                            });

                            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                @Override
                                public void onActivityCreate(Activity activity) {
                                    com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                }
                            });
                            permissionUtils.request();
                        } catch (Exception e2) {
                            try {
                                ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow storage permission", 0).show();
                            } catch (Exception e3) {
                            }
                        }
                        return;
                    }else {
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_edit_pro", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("edit_pro_open_hsl", true).apply();
                        Intent i = new Intent(CameraHomepageActivity.this, ImageProductionActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (getPackageManager().resolveActivity(i, 0) != null ) {
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Same edit_pro flow as repair, except that it raises edit_pro_open_partial.
        partialButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    if(!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")){
                        try {
                            PermissionUtils permissionUtils=  PermissionUtils.permission(PermissionConstants.STORAGE);
                            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    shouldRequest.again(true);
                                }
                            });
                            permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    if (!permissionsDenied.isEmpty()) {
                                        Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                        if (topActivity != null) {
                                            new AlertDialog.Builder(topActivity)
                                                    .setTitle(android.R.string.dialog_alert_title)
                                                    .setMessage(R.string.storage_permission_denied_forever_message)
                                                    .setPositiveButton(android.R.string.ok, new PermissionHelper.PositiveClickListener())
                                                    .setNegativeButton(android.R.string.cancel, new PermissionHelper.NegativeClickListener())
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }

                                    }
                                }
                            });

                            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                @Override
                                public void onActivityCreate(Activity activity) {
                                    com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                }
                            });
                            permissionUtils.request();
                        } catch (Exception e2) {
                            try {
                                ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow storage permission", 0).show();
                            } catch (Exception e3) {
                            }
                        }
                        return;
                    }else {
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_edit_pro", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("edit_pro_open_partial", true).apply();
                        Intent i = new Intent(CameraHomepageActivity.this, ImageProductionActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (getPackageManager().resolveActivity(i, 0) != null ) {
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Sticker entry pairs from_homepage_edit, not from_homepage_edit_pro, with
        // edit_open_sticker. onResume clears both keys.
        stickerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(System.currentTimeMillis() - lastClickTime > 500) {
                    if(!PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")){
                        try {
                            PermissionUtils permissionUtils=  PermissionUtils.permission(PermissionConstants.STORAGE);
                            permissionUtils.rationale(new PermissionUtils.OnRationaleListener() {
                                @Override
                                public void rationale(UtilsTransActivity activity, PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                                    shouldRequest.again(true);
                                }
                            });
                            permissionUtils.callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                                    if (!permissionsDenied.isEmpty()) {
                                        Activity topActivity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                        if (topActivity != null) {
                                            new AlertDialog.Builder(topActivity)
                                                    .setTitle(android.R.string.dialog_alert_title)
                                                    .setMessage(R.string.storage_permission_denied_forever_message)
                                                    .setPositiveButton(android.R.string.ok, new PermissionHelper.PositiveClickListener())
                                                    .setNegativeButton(android.R.string.cancel, new PermissionHelper.NegativeClickListener())
                                                    .setCancelable(false)
                                                    .create()
                                                    .show();
                                        }

                                    }
                                }
                            });

                            permissionUtils.theme(new PermissionUtils.ThemeCallback() {
                                @Override
                                public void onActivityCreate(Activity activity) {
                                    com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
                                }
                            });
                            permissionUtils.request();
                        } catch (Exception e2) {
                            try {
                                ToastUtils.makeText(CameraHomepageActivity.this, "Go to Settings>Apps>Cool Photo Editor>Permissions to allow storage permission", 0).show();
                            } catch (Exception e3) {
                            }
                        }
                        return;
                    }else {
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_edit", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("edit_open_sticker", true).apply();
                        Intent i = new Intent(CameraHomepageActivity.this, ImageProductionActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (getPackageManager().resolveActivity(i, 0) != null) {
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_in, 0);
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // Drops the window's background drawable, so only the inflated layout paints behind the
        // views.
        getWindow().setBackgroundDrawable(null);
        // Eager detector creation. Any Exception or Error is swallowed and leaves faceDetector
        // null, and the receiver then builds one on its first detection request.
        try {
            FirebaseVisionFaceDetectorOptions.Builder builder = new FirebaseVisionFaceDetectorOptions.Builder();
            builder.b = 1;
            builder.a = 2;
            FirebaseVisionFaceDetectorOptions options = builder.build();
            faceDetector = FirebaseVision.getInstance().getVisionFaceDetector(options);
        }catch (Exception e){
        }catch (Error e){}
    }

    /**
     * Dispatches on the action string. Face detection returns early from every path inside its
     * try, so it never reaches the chain below. The src, dst and instagram branches share the
     * buttons' 500 ms debounce; the last branch has no debounce.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent broadcastIntent) {
            // A null intent or a null action is ignored without any output.
            if (broadcastIntent != null) {
                final String action = broadcastIntent.getAction();
                if (action != null) {
                    if ("beauty_function_face_detect_points".equals(action)) {
                        try {
                            // Missing extras default to 0.0 and a missing path to null. With a
                            // valid path but no size extras, both sizes round to 0,
                            // createScaledBitmap throws IllegalArgumentException, and the catch
                            // below publishes an empty result.
                            final String face_detect_file_path = broadcastIntent.getStringExtra("beauty_face_detect_file_path");
                            final float face_detect_image_width = broadcastIntent.getFloatExtra("beauty_face_detect_image_width", 0.0F);
                            final float face_detect_image_height = broadcastIntent.getFloatExtra("beauty_face_detect_image_height", 0.0F);
                            final float face_detect_image_left = broadcastIntent.getFloatExtra("beauty_face_detect_image_left", 0.0F);
                            final float face_detect_image_top = broadcastIntent.getFloatExtra("beauty_face_detect_image_top", 0.0F);
                            if (face_detect_file_path != null) {
                                // decodeFile returns null for an unreadable or non-image file. The
                                // decoded bitmap is then scaled to the rounded target size, for
                                // example 719.6 x 1280.4 becomes 720 x 1280, so the detected
                                // points are in that scaled pixel space.
                                Bitmap bitmap = BitmapFactory.decodeFile(face_detect_file_path);
                                if (bitmap != null) {
                                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(face_detect_image_width), Math.round(face_detect_image_height), true);
                                }
                                if (bitmap != null) {
                                    FirebaseVisionImage firebaseVisionImage = FirebaseVisionImage.fromBitmap(bitmap);
                                    // The success and failure listeners close the detector and set
                                    // the field to null, so each later request finds null here and
                                    // builds a fresh detector.
                                    if (faceDetector == null){
                                        FirebaseVisionFaceDetectorOptions.Builder builder = new FirebaseVisionFaceDetectorOptions.Builder();
                                        builder.b = 1;
                                        builder.a = 2;
                                        FirebaseVisionFaceDetectorOptions firebaseVisionFaceDetectorOptions = builder.build();
                                        faceDetector = FirebaseVision.getInstance().getVisionFaceDetector(firebaseVisionFaceDetectorOptions);
                                    }
                                    // Detection is asynchronous and the receiver returns right
                                    // after attaching the listeners. The Play services Task runs
                                    // these listeners on the main thread when no executor is
                                    // passed.
                                    faceDetector.detectInImage(firebaseVisionImage).addOnSuccessListener(new OnSuccessListener() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            // The listener is raw-typed, so the result arrives as
                                            // Object and is cast to the face list here.
                                            List<FirebaseVisionFace> faces = (List<FirebaseVisionFace>) result;
                                            ArrayList<FaceData> facePoints = new ArrayList<>();
                                            facePoints.clear();
                                            // With zero faces the loop is skipped and an empty
                                            // list is still published, so the consumer always gets
                                            // a list from this listener.
                                            if (faces.size() > 0) {
                                                // only the first detected face is used
                                                for (int j = 0; j <= 0; ++j) {
                                                    // Takes the point list of contour index 1 of the
                                                    // first face; only that contour feeds the result.
                                                    List<FirebaseVisionPoint> points = faces.get(j).getContour(1).points;
                                                    for (int i = 0; i < points.size(); i++) {
                                                        // Shifts each point from scaled-bitmap coordinates
                                                        // into the caller's frame by adding the left and top
                                                        // offsets. Example: a point at (100, 50) with left
                                                        // 20 and top 30 becomes (120, 80).
                                                        facePoints.add(new FaceData(points.get(i).x.floatValue() * 1.0F + face_detect_image_left, points.get(i).y.floatValue() * 1.0F + face_detect_image_top));
                                                    }
                                                }
                                            }
                                            // The list is handed to BeautyActivity before
                                            // faceDetectFinished is raised, so the points are
                                            // already stored by the time the flag is set.
                                            BeautyActivity.setSharedResults(facePoints);
                                            try {
                                                ExifHelper.faceDetectFinished = true;
                                                // Closing the detector after a single use is why the
                                                // lazy rebuild above exists. An IOException from
                                                // close is swallowed, and the flag and results are
                                                // already set by then.
                                                if(faceDetector!=null){
                                                    faceDetector.close();
                                                    faceDetector=null;
                                                }
                                            } catch (IOException e) {
                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // On detection failure an empty list is published and
                                            // the flag is raised, using the same handover order as
                                            // the success path.
                                            ArrayList<FaceData> facePoints = new ArrayList<>();
                                            facePoints.clear();
                                            BeautyActivity.setSharedResults(facePoints);
                                            try {
                                                ExifHelper.faceDetectFinished = true;
                                                if(faceDetector!=null){
                                                    faceDetector.close();
                                                    faceDetector=null;
                                                }
                                            } catch (IOException e2) {
                                            }
                                        }
                                    });
                                    // Ends this request on the asynchronous path; the listeners
                                    // publish the result, so the empty-result code below must not
                                    // run as well.
                                    return;
                                }
                                // Reached when the file could not be decoded: an empty list is
                                // published and the flag is raised at once.
                                ArrayList<FaceData> facePoints = new ArrayList<>();
                                facePoints.clear();
                                BeautyActivity.setSharedResults(facePoints);
                                ExifHelper.faceDetectFinished = true;
                                return;
                            }
                            // Reached when no path extra was sent; the same empty handover
                            // applies.
                            ArrayList<FaceData> facePoints = new ArrayList<>();
                            facePoints.clear();
                            BeautyActivity.setSharedResults(facePoints);
                            ExifHelper.faceDetectFinished = true;
                            return;
                        } catch (Exception e) {
                            // Catches any Exception from reading, scaling or starting detection,
                            // for example the zero-size scaling described above, and still
                            // publishes an empty list and raises the flag.
                            ArrayList<FaceData> facePoints = new ArrayList<>();
                            facePoints.clear();
                            BeautyActivity.setSharedResults(facePoints);
                            ExifHelper.faceDetectFinished = true;
                            return;
                        } catch (Error e) {
                            // Errors are handled the same way as exceptions, so any Error thrown
                            // inside the try also ends in an empty result with the flag raised.
                            ArrayList<FaceData> facePoints = new ArrayList<>();
                            facePoints.clear();
                            BeautyActivity.setSharedResults(facePoints);
                            ExifHelper.faceDetectFinished = true;
                            return;
                        }
                    }
                    // Raises the src key and lowers the dst key, so that exactly one of the pair
                    // is true when ImageProductionActivity opens. onResume lowers both keys again
                    // when this screen returns.
                    if (action.equals("src_select_from_gallery")) {
                        if (System.currentTimeMillis() - lastClickTime > 500) {
                            PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_double_exposure_src", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_double_exposure_dst", false).apply();
                            PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                            Intent i = new Intent(CameraHomepageActivity.this, ImageProductionActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (getPackageManager().resolveActivity(i, 0) != null ) {
                                startActivity(i);
                                overridePendingTransition(R.anim.activity_in, 0);
                            }
                            lastClickTime = System.currentTimeMillis();
                        }
                    }else if (action.equals("dst_select_from_gallery")) {
                        // Mirror of the src branch: dst is raised and src is lowered. A src pick
                        // followed by a dst pick within 500 ms is dropped by the shared debounce.
                        if (System.currentTimeMillis() - lastClickTime > 500) {
                            PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_double_exposure_src", false).apply();
                            PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_double_exposure_dst", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                            Intent intent = new Intent(CameraHomepageActivity.this, ImageProductionActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (getPackageManager().resolveActivity(intent, 0) != null ) {
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_in, 0);
                            }
                            lastClickTime = System.currentTimeMillis();
                        }
                    }else if (action.equals("instagram_reselect_photo")) {
                        // Raises the reselect key and lowers from_homepage_instagram, so the two
                        // instagram keys are never both true after this branch runs.
                        if (System.currentTimeMillis() - lastClickTime > 500) {
                            PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_need_to_show_ad", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_instagram_reselect_photo", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_instagram", false).apply();
                            PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                            Intent intent = new Intent(CameraHomepageActivity.this, ImageProductionActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (getPackageManager().resolveActivity(intent, 0) != null ) {
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_in, 0);
                            }
                            lastClickTime = System.currentTimeMillis();
                        }
                    }else if (action.equals("mix_finish_homepage_activity")) {
                        // Opens FunnyCameraActivity and writes open_camera_filter only when the
                        // intent resolves; this branch does not call finish. Any exception is
                        // swallowed, and there is no debounce here.
                        try {
                            Intent intent = new Intent(CameraHomepageActivity.this, FunnyCameraActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (getPackageManager().resolveActivity(intent, 0) != null ) {
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_in, 0);
                                PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("open_camera_filter", true).apply();
                            }
                            return;
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so scheduling happens again each time the screen becomes visible.
        // Any Exception or Error from AppUtil.init or from scheduling is swallowed, so onStart
        // still completes.
        try{
            AppUtil.init(this);
            // The notification job is scheduled on API 21 and later; the polling service runs otherwise.
            if (Build.VERSION.SDK_INT >= 21) {
                NotificationJobService.scheduleJob(this);
            } else {
                NotificationService.startNotificationService(this);
            }
        }catch (Exception e){
        }catch (Error e){}
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen sets these keys back to false. Android calls
        // onActivityResult before onResume, so flags written synchronously in a result handler are
        // cleared here. is_need_to_show_ad, mix_open_filter_store and open_camera_filter are not
        // reset.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_enter_from_homepage", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_edit", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_cutout", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_beautify", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_double_exposure_src", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_double_exposure_dst", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_artist", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_edit_pro", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_instagram", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_instagram_reselect_photo", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("edit_pro_open_repair", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("edit_pro_open_curve", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("edit_pro_open_hsl", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("edit_pro_open_partial", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("edit_open_sticker", false).apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // actionReceiver is assigned in its field initializer, so the instance registered in
        // onCreate is the one removed here. After an early return in onCreate it was never
        // registered, and LocalBroadcastManager finds nothing to remove.
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both branches below. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: the first press at t=10000 gives a gap of 10000, so it records the time and
            // shows the hint; a press at t=11500 gives 1500, which is within 2000, so the app
            // exits; a press at t=12500 instead would give 2500 and restart the window.
            if ((System.currentTimeMillis() - lastBackPressTime) <= 2000) {
                if (exitToast != null) {
                    exitToast.cancel();
                }
                try {
                    finish();
                    // finish ends this activity, and finishAllActivities then closes the rest of
                    // the activities that ActivityUtils tracks.
                    com.blankj.utilcode.util.ActivityUtils.finishAllActivities();
                }catch (Exception e){
                }
            } else {
                lastBackPressTime = System.currentTimeMillis();
                // The toast text is empty because a custom view from toast_exit_view replaces the
                // content; duration 0 is Toast.LENGTH_SHORT.
                exitToast = ToastUtils.makeText(this, "", 0);
                View mToastView = View.inflate(CameraHomepageActivity.this, R.layout.toast_exit_view, null);
                exitToast.setView(mToastView);
                exitToast.setDuration(0);
                // Without window focus, the first press exits immediately instead of showing the
                // hint.
                boolean isShown = CameraHomepageActivity.this.hasWindowFocus();
                try {
                    if (isShown) {
                        exitToast.show();
                    } else {
                        finish();
                        com.blankj.utilcode.util.ActivityUtils.finishAllActivities();
                    }
                }catch (Exception e){
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A resultCode of -1 is Activity.RESULT_OK. Nothing happens unless tempPhotoFile is set
        // and its file exists.
        if (requestCode == 1 && resultCode == -1) {
            try {
                if (tempPhotoFile != null && tempPhotoFile.exists()) {
                    String photoDirPath;
                    // ExifHelper.useCameraFolder decides whether output goes to DCIM/Camera or to
                    // DCIM/photo editor on shared storage. The folder is created if it is missing.
                    if (ExifHelper.useCameraFolder()) {
                        photoDirPath = android.os.Environment
                                .getExternalStoragePublicDirectory(
                                        android.os.Environment.DIRECTORY_DCIM)
                                + File.separator + "Camera";
                    } else {
                        photoDirPath = android.os.Environment
                                .getExternalStoragePublicDirectory(
                                        android.os.Environment.DIRECTORY_DCIM)
                                + File.separator + "photo editor";
                    }
                    File photoDir = new File(photoDirPath);
                    if (!photoDir.exists()) {
                        photoDir.mkdirs();
                    }

                    // Output name is IMG_ plus the timestamp plus .jpg inside the chosen folder.
                    // The file is not created here; only its path is passed to the editor.
                    File photoFile = new File(photoDir, "IMG_" + timestampFormat.format(new Date()) + ".jpg");
                    String outputFilePath = photoFile.getAbsolutePath();
                    // Passes the captured file as input, the new path as output and
                    // single_image_to_edit as the mode string to EditImageActivity.
                    EditImageActivity.startEdit(this, tempPhotoFile.getAbsolutePath(), outputFilePath, "single_image_to_edit");
                    // The two flags are written 300 ms later because onResume runs after this
                    // result is delivered and clears the same keys; writing them immediately would
                    // be undone.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                            public void run() {
                                PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("from_homepage_edit", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraHomepageActivity.this).edit().putBoolean("is_enter_from_homepage", true).apply();
                            }
                        }, 300L);
                }
            } catch (Exception e) {
                // Any failure while building paths or starting the editor becomes an error toast;
                // a failure of the toast itself is swallowed.
                try {
                    ToastUtils.makeText(this, getResources().getString(R.string.error), 0).show();
                } catch (Exception e2) {
                }
            }
        } else if (requestCode == 275 && resultCode == -1) {
            // Result of ImageSelectorActivity started with 275: the select_result path list goes
            // straight to PuzzleActivity.
            PuzzleActivity.launch(this,data.getStringArrayListExtra("select_result"));
            overridePendingTransition(R.anim.activity_in, 0);
        } else if (17 == resultCode ) {
            if ("reselect_image_Action".equals(data.getAction()) && requestCode == 19){
                ImageSelectorActivity.start(this,275);
                overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
            }
        }else{
            // Every other result, such as a cancelled 275 selection (requestCode 275, resultCode
            // 0) or a cancelled capture under request 1, clears the static selectedImages list, so
            // a later selector session starts empty.
            if(ImageSelectorActivity.selectedImages.size()>0){
                ImageSelectorActivity.selectedImages.clear();
            }
        }
        // The superclass runs after this activity's own routing, so it is still reached for every
        // result, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
