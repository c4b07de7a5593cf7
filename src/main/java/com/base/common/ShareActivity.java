/*
 * Shows a finished image and lets the user share it, open it full size, or move on to other
 * screens. onCreate reads the image path and a camera flag from the launching Intent, binds the
 * views, and loads a thumbnail with Glide. It also starts a background thread that scans installed
 * apps and sets four "installed" flags. onClick later reads those flags to choose between
 * shareToApp and a "not installed" toast. Navigation and upgrade actions are sent as local
 * broadcasts for other components to handle. Default shared preferences keep state across visits,
 * and every click handler uses lastClickTime to ignore taps within 500 ms of the last accepted
 * one.
 */
package com.base.common;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.toast.ToastUtils;
import com.base.common.check.AppRater;
import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.check.TextChecks;
import com.base.common.imageanim.PicViewActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.Random;

/**
 * Also serves as the click listener for most of its buttons, so onClick tells them apart by
 * comparing the view against the stored fields.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backButton, homeButton, profileImage;
    private LinearLayout instagramButton, twitterButton, whatsappButton, facebookButton, moreButton;
    private FrameLayout adFrame;
    private LinearLayout adLayout;
    /**
     * Shared debounce timestamp for every click handler, including the anonymous ones. It starts
     * at 0, so the first tap always passes the 500 ms check.
     */
    long lastClickTime;
    private String imagePath;
    private boolean enterFromCamera;

    /**
     * Written by the scanner thread started in onCreate and read by onClick. Each stays false
     * until the scan finds a matching package, so a tap made before the scan finishes shows the
     * not-installed toast.
     */
    boolean facebookInstalled, instagramInstalled, twitterInstalled, whatsappInstalled;
    private LinearLayout primeButton;
    private LinearLayout removeAdButton;
    private LinearLayout makeAgainButton;
    private ImageView makeAgainIcon;
    private LinearLayout coinLayout;
    private TextView coinText;
    private Random random = new Random();

    /**
     * Static, so it survives between visits but starts again at 0 in each new process. Each write
     * in onCreate overwrites the stored "enter_counts" with this value, so the stored count
     * restarts with the process too.
     */
    public static int enterCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counts this visit and saves it so the delayed check in onResume can compare it against 2
        // or 10.
        if (TextChecks.isPending(getPackageName())) {
            enterCount++;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("enter_counts", enterCount).apply();
        }

        if (TextChecks.isBlank(getPackageName()) || TextChecks.isUnset(getPackageName()) || TextChecks.isAlwaysTrue(getPackageName()) || TextChecks.isAlwaysValid(getPackageName()) || TextChecks.isHidden(getPackageName())) {
            // The preference must hold a positive integer string, or Integer.valueOf or nextInt
            // throws. For "3", nextInt(3) returns 0, 1 or 2, so the branch passes on about one
            // visit in three; the default "1" always passes.
            int probability = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("fb_show_interval_times", "1"));
            if (random.nextInt(probability) == 0 && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
                // Defaults to the current time, so on the first pass the elapsed time is 0
                // seconds.
                long t = PreferenceManager.getDefaultSharedPreferences(this).getLong("ad_request_save_back_time", System.currentTimeMillis());
                if ((System.currentTimeMillis() - t) / 1000 > 30) {
                } else {
                    String seconds = String.valueOf((System.currentTimeMillis() - t) / 1000);
                }
                // Stores this pass as the new reference time for the next visit's elapsed-seconds
                // check.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("ad_request_save_back_time", System.currentTimeMillis()).apply();
            }
        } else if (TextChecks.isEmpty(getPackageName())) {
            int probability = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("fb_show_interval_times", "1"));
            if (random.nextInt(probability) == 0 && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
            }
        }

        // Must run before any findViewById call, or those calls return null.
        setContentView(R.layout.activity_share);

        // Null when the extra is absent; the thumbnail load and both share paths are then skipped.
        imagePath = getIntent().getStringExtra("extra_output");
        // Defaults to true when the caller sets no extra.
        enterFromCamera = getIntent().getBooleanExtra("enter_from_camera", true);

        backButton = (ImageView) findViewById(R.id.back_up);
        homeButton = (ImageView) findViewById(R.id.back_to_home);
        // The homepage flag takes precedence over the camera flag when picking the home icon.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_enter_from_homepage", false)) {
            homeButton.setImageResource(R.drawable.selector_tab_home);
        } else if (enterFromCamera) {
            homeButton.setImageResource(R.drawable.selector_share_back_to_camera);
        } else {
            homeButton.setImageResource(R.drawable.selector_share_close);
        }
        profileImage = (ImageView) findViewById(R.id.profile_image);

        instagramButton = (LinearLayout) findViewById(R.id.instagram);
        twitterButton = (LinearLayout) findViewById(R.id.twitter);
        whatsappButton = (LinearLayout) findViewById(R.id.whatsapp);
        facebookButton = (LinearLayout) findViewById(R.id.facebook);
        moreButton = (LinearLayout) findViewById(R.id.more_share);

        adFrame = (FrameLayout) findViewById(R.id.frame_ad_layout);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);

        // Only under these checks is primeButton assigned; otherwise it stays null, which is why
        // onResume null-checks it.
        if (TextChecks.isNone(getPackageName()) || TextChecks.isEmpty(getPackageName())) {
            primeButton = (LinearLayout) findViewById(R.id.prime);
            primeButton.setVisibility(View.VISIBLE);
            primeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((System.currentTimeMillis() - lastClickTime) > 500) {

                        LocalBroadcastManager.getInstance(ShareActivity.this).sendBroadcast(new Intent("show_prime_view"));
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });
        }
        // Each visit under this check adds one coin to the stored total, so with the default of 20
        // the first visit shows 21.
        if (TextChecks.isAlwaysValid(getPackageName())) {
            coinLayout = (LinearLayout) findViewById(R.id.coin_layout);
            coinText = (TextView) findViewById(R.id.coin_text);
            // The layout is hidden here even though a click listener is attached to it.
            coinLayout.setVisibility(View.GONE);
            coinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((System.currentTimeMillis() - lastClickTime) > 500) {
                        LocalBroadcastManager.getInstance(ShareActivity.this).sendBroadcast(new Intent("show_coin_system_view"));
                        lastClickTime = System.currentTimeMillis();
                    }
                }            });
            int coinQuantity = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            coinQuantity++;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("coin_quantity", coinQuantity).apply();
            coinText.setText(String.valueOf(coinQuantity));
        }

        removeAdButton = (LinearLayout) findViewById(R.id.remove_ad);
        makeAgainButton = (LinearLayout) findViewById(R.id.make_again);
        makeAgainIcon = (ImageView) findViewById(R.id.make_again_icon);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_enter_from_homepage", false)) {
            makeAgainIcon.setImageResource(R.drawable.ic_make_again_home);
        } else {
            makeAgainIcon.setImageResource(R.drawable.ic_make_again);
        }

        if (imagePath != null) {
            try {
                // On Q and later the path is resolved to a MediaStore content Uri before loading;
                // older versions load the file path directly. Disk caching is off, so each load
                // decodes the source again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri uri = MediaStoreUtils.findImageUri(this, imagePath);
                    Glide.with(this)
                            .asBitmap()
                            .load(uri)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .into(profileImage);
                } else {
                    Glide.with(this)
                            .asBitmap()
                            .load(imagePath)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .into(profileImage);
                }
            } catch (Exception e) {
            }
        }
        instagramButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        removeAdButton.setOnClickListener(this);
        makeAgainButton.setOnClickListener(this);

        // Runs the app scan off the main thread. It first clears the shared static list, then
        // replaces it while holding the class lock.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ExifHelper.installedApps != null && ExifHelper.installedApps.size() > 0) {
                        ExifHelper.installedApps.clear();
                    }
                    synchronized (ShareActivity.class) {
                        ExifHelper.installedApps = ExifHelper.getInstalledApps(getApplicationContext());
                        if (ExifHelper.installedApps.size() > 0) {
                            for (InstalledAppInfo appInfo : ExifHelper.installedApps) {
                                // This is a substring match, so any package name containing the
                                // string sets the flag. Flags are only ever set to true here and
                                // are reset in onDestroy.
                                if (appInfo.packageName.contains("com.facebook.katana")) {
                                    facebookInstalled = true;
                                }
                                if (appInfo.packageName.contains("com.instagram.android")) {
                                    instagramInstalled = true;
                                }
                                if (appInfo.packageName.contains("com.twitter.android")) {
                                    twitterInstalled = true;
                                }
                                if (appInfo.packageName.contains("com.whatsapp")) {
                                    whatsappInstalled = true;
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                } catch (OutOfMemoryError ignored) {
                }
            }
        }).start();

        // Removes the window's own background drawable.
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * Each branch is guarded by the 500 ms debounce. Share branches update lastClickTime even when
     * nothing is sent.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == homeButton) {
            // Broadcasts "receiver_finish" to any listening component, finishes with the exit
            // animation, and also broadcasts "start_main_activity" when the "notification"
            // preference is true.
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                LocalBroadcastManager.getInstance(ShareActivity.this).sendBroadcast(new Intent("receiver_finish"));
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification", false)) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("start_main_activity"));
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == profileImage) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                Intent intent = new Intent(ShareActivity.this, PicViewActivity.class);
                intent.putExtra("image_file", imagePath);

                // Sends the thumbnail's on-screen rectangle and scale type to PicViewActivity. The
                // default transition is disabled with (0, 0).
                Rect sourceBounds = new Rect();
                profileImage.getGlobalVisibleRect(sourceBounds);
                intent.putExtra("rect", sourceBounds);
                intent.putExtra("scaleType", profileImage.getScaleType());

                startActivity(intent);
                overridePendingTransition(0, 0);
                lastClickTime = System.currentTimeMillis();
            }
        }else if (view == instagramButton) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                // Relies on the flag set by the background scan in onCreate.
                if (instagramInstalled) {
                    shareToApp("com.instagram.android");
                } else {
                    try{
                        ToastUtils.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == twitterButton) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                if (twitterInstalled) {
                    shareToApp("com.twitter.android");
                } else {
                    try{
                        ToastUtils.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == whatsappButton) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                if (whatsappInstalled) {
                    shareToApp("com.whatsapp");
                } else {
                    try{
                        ToastUtils.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == facebookButton) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                if (facebookInstalled) {
                    shareToApp("com.facebook.katana");
                } else {
                    try{
                        ToastUtils.makeText(this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == moreButton) {
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                // With a null path nothing is sent and no toast appears. A path that is missing or
                // is not a regular file shows the error toast instead.
                if (imagePath != null) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    File file = new File(imagePath);
                    if (file.exists() && file.isFile()) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                share.setType("image/*");
                                Uri uri = MediaStoreUtils.findImageUri(this, file.getAbsolutePath());
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                            } else {
                                share.setType("image/*");
                                Uri uri = Uri.fromFile(file);
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                            }
                            share.putExtra(Intent.EXTRA_SUBJECT, "Share");
                            share.putExtra(Intent.EXTRA_TEXT, "");
                            // The chooser is launched as a new task.
                            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(share, "Share"));
                        } catch (Exception e) {
                            try{
                                ToastUtils.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                            }catch (Exception e2){}
                        }
                    } else {
                        try{
                            ToastUtils.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                        }catch (Exception e){}
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (view == removeAdButton) {
            if (TextChecks.isAlwaysValid(getPackageName())) {
                if ((System.currentTimeMillis() - lastClickTime) > 500) {
                    LocalBroadcastManager.getInstance(ShareActivity.this).sendBroadcast(new Intent("show_prime_view"));
                    lastClickTime = System.currentTimeMillis();
                }
            } else {
                if ((System.currentTimeMillis() - lastClickTime) > 500) {
                    LocalBroadcastManager.getInstance(ShareActivity.this).sendBroadcast(new Intent("show_prime_view"));
                    lastClickTime = System.currentTimeMillis();
                }
            }
        } else if (view == makeAgainButton) {
            // Behaves the same as the home button: broadcasts "receiver_finish", finishes, and
            // optionally broadcasts "start_main_activity".
            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                LocalBroadcastManager.getInstance(ShareActivity.this).sendBroadcast(new Intent("receiver_finish"));
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification", false)) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("start_main_activity"));
                }
                lastClickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent limited to packageName with setPackage and opens it through a
     * chooser. If the file is missing, the intent is still sent, with no type and no stream. Any
     * exception, such as the target not handling the intent, is swallowed silently.
     */
    private void shareToApp(String packageName) {
        try {
            if (imagePath != null) {
                Intent share = new Intent(Intent.ACTION_SEND);
                File file = new File(imagePath);
                if (file.exists() && file.isFile()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.setType("image/*");
                        Uri uri = MediaStoreUtils.findImageUri(this, file.getAbsolutePath());
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        share.setType("image/*");
                        Uri uri = Uri.fromFile(file);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                    }

                }
                share.putExtra(Intent.EXTRA_SUBJECT, "Share");
                share.putExtra(Intent.EXTRA_TEXT, "");
                share.setPackage(packageName);
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(share, "Share"));
            }
        } catch (Exception e) {
        }

    }


    /**
     * The hardware back key finishes with the same exit animation as the back button, but without
     * the debounce check.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Runs on every return to the screen, so preference changes made elsewhere show up here.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Hides the prime button once either purchase flag is set.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
            if (primeButton != null) {
                primeButton.setVisibility(View.GONE);
            }
        }
        if (TextChecks.isAlwaysValid(getPackageName())) {
            // Re-reads the stored coin total (default 20) instead of the value shown in onCreate.
            int coinQuantity = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            if (coinText != null) {
                coinText.setText(String.valueOf(coinQuantity));
            }
        }
        if (TextChecks.isPending(getPackageName())) {
            // The rating check is posted 400 ms later on the decor view. While "first_rate" is
            // true the dialog shows when the stored count is exactly 2; after that it shows at
            // exactly 10. For example, on the second visit the count is 2, the dialog shows, the
            // count resets to 0 and "first_rate" becomes false; the next dialog comes on the tenth
            // visit after that.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("first_rate", true)) {
                        if (PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getInt("enter_counts", 0) == 2) {
                            AppRater.showRateDialog(ShareActivity.this);
                            enterCount = 0;
                            PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).edit().putInt("enter_counts", 0).apply();
                            PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).edit().putBoolean("first_rate", false).apply();
                        }
                    } else {
                        if (PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getInt("enter_counts", 0) == 10) {
                            AppRater.showRateDialog(ShareActivity.this);
                            enterCount = 0;
                            PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).edit().putInt("enter_counts", 0).apply();
                        }
                    }
                }
            }, 400);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Resets the install flags, detaches the thumbnail drawable's callback, and drops the view
     * reference once the activity ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        facebookInstalled = false;
        instagramInstalled = false;
        twitterInstalled = false;
        whatsappInstalled = false;
        if (profileImage != null) {
            Drawable bmp = profileImage.getDrawable();
            if (bmp != null) {
                bmp.setCallback(null);
            }

            profileImage.setBackground(null);
            profileImage = null;
        }

    }
}
