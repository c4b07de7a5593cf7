/*
 * Shows a just-captured photo whose path and rotation arrive as intent extras. It sizes the
 * preview from the photo's aspect ratio, straightens it by its EXIF orientation, and turns it
 * again as the device turns, using an OrientationEventListener that is enabled in onResume and
 * disabled in onPause. The bottom bar offers three actions: leaving (which deletes an unsaved file
 * and its media-store row on a background task), saving (a delayed handler message that opens
 * ShareActivity), and editing. A slide-up panel sends the file to one specific installed app or to
 * the system chooser. The per-app buttons read installed flags filled in by a background scan, and
 * the saved flag decides whether leaving deletes the photo.
 */
package com.valsadex.funny.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.InstalledAppInfo;
import com.base.common.ShareActivity;
import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.toast.ToastUtils;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.valsadex.funny.R;
import com.valsadex.funny.main.glessential.GLRender;
import com.base.common.loading.RotateLoading;
import com.valsadex.funny.main.util.DecorateToolHelper;
import com.valsadex.funny.main.util.ScreenUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * The activity itself handles clicks on the root view and the cancel, save and edit areas through
 * onClick; the share-panel buttons use their own anonymous listeners set up in onCreate.
 */
public class CameraShowPictureActivity extends AppCompatActivity implements View.OnClickListener {
    private FrameLayout rootView, bottomLayout;
    ImageView imageView;
    /**
     * Rotated copy that is on screen; onCreate sets it once, each device turn replaces it, and
     * onDestroy recycles it.
     */
    Bitmap bitmap;
    private LinearLayout buttonLayout;
    private LinearLayout cancelLayout, editLayout;
    private FrameLayout saveLayout;
    private ImageView cancelButton, saveButton, editButton;
    private RotateLoading loadingView;
    private TextView backText, saveText, editText;
    /**
     * Path from the "saved_image_file" extra; it is used for decoding and sharing, and on API
     * levels below 29 also for editing, the save hand-off and deletion (from 29 on those three use
     * GLRender.savedImagePath).
     */
    String imagePath;
    /**
     * saved becomes true only when the save area is tapped; while it is false, cancel and Back
     * delete the photo before closing. fullScreen is true only for images that are neither square
     * nor 4:3 in either orientation.
     */
    private boolean saved, fullScreen = false;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    // share more button
    private LinearLayout shareMoreButton;
    // share facebook button
    private LinearLayout facebookButton;
    // share instagram button
    private LinearLayout instagramButton;
    // share twitter button
    private LinearLayout twitterButton;
    // share whatsapp button
    private LinearLayout whatsappButton;
    // share linkedin button
    private LinearLayout linkedinButton;

    private LinearLayout downButton;
    LinearLayout snackbar;
    // app installed or not;
    boolean facebookInstalled;
    /**
     * The installed flags are written by the background scan in checkInstalledApps and read on the
     * main thread when a share button is tapped; each stays false until the scan finds its
     * package.
     */
    boolean instagramInstalled;
    boolean twitterInstalled;
    boolean whatsappInstalled;

    boolean linkedinInstalled;

    private OrientationEventListener orientationListener;
    /**
     * Last rounded device orientation (0, 90, 180 or 270) that caused a re-rotation; it starts at
     * 0.
     */
    int displayRotation;
    /**
     * Angle already applied to the bitmap on top of the EXIF correction; orientation changes
     * rotate by the difference from this value.
     */
    float rotation;

    /**
     * Unaltered rotation from the intent; it decides the scale type whenever the device turns.
     */
    float savedRotation;

    /**
     * Shown by deleteImageAndExit while the file is removed and dismissed before the activity
     * finishes.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The whole setup is guarded; any Exception or OutOfMemoryError finishes the activity
        // instead of leaving a half-built screen.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_show_picture);

            // Another component can close this screen by sending the local broadcast
            // "receiver_finish"; the receiver is unregistered in onDestroy.
            IntentFilter filter = new IntentFilter();
            filter.addAction("receiver_finish");
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
            // Created once here and reused by every call to deleteImageAndExit.
            progressDialog = new ProgressDialog(CameraShowPictureActivity.this);
            progressDialog.setMessage("Exiting...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);


            imagePath = getIntent().getStringExtra("saved_image_file");
            // Defaults to 0 when the extra is absent.
            rotation = getIntent().getIntExtra("saved_image_rotation", 0);
            savedRotation = rotation;

            // Only 90 and 270 are reset to 0 while savedRotation keeps the original; for example
            // an intent value of 270 gives savedRotation 270 and rotation 0, while 180 leaves both
            // at 180.
            if (rotation == 270)
                rotation = 0;
            else if (rotation == 90)
                rotation = 0;


            rootView = (FrameLayout) findViewById(R.id.root_view);
            bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
            imageView = (ImageView) findViewById(R.id.image);
            buttonLayout = (LinearLayout) findViewById(R.id.btn_layout);
            cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
            saveLayout = (FrameLayout) findViewById(R.id.save_layout);
            editLayout = (LinearLayout) findViewById(R.id.edit_layout);
            cancelButton = (ImageView) findViewById(R.id.btn_cancel);
            saveButton = (ImageView) findViewById(R.id.btn_save);
            editButton = (ImageView) findViewById(R.id.btn_edit);
            loadingView = (RotateLoading) findViewById(R.id.progress_bar);
            backText = (TextView) findViewById(R.id.back_text);
            saveText = (TextView) findViewById(R.id.save_text);
            editText = (TextView) findViewById(R.id.edit_text);

            rootView.setOnClickListener(this);
            cancelLayout.setOnClickListener(this);
            saveLayout.setOnClickListener(this);
            editLayout.setOnClickListener(this);
            DecorateToolHelper.bindClickListener(buttonLayout, this);

            // If the path is null or decoding fails, the image view stays empty but the buttons
            // and share panel are still set up.
            if (imagePath != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap != null) {
                    float ratio;
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Width over height, for example 3000x4000 gives 0.75, 4000x3000 gives
                    // 1.3333334f (the float result of 4/3), and 1080x1920 gives 0.5625, which
                    // falls to the full-screen branch.
                    ratio = (width * 1.0f) / (height * 1.0f);

                    // Square photo: the view is screen width by screen width with CENTER_INSIDE,
                    // light background, plain bottom bar and black labels.
                    if (ratio == 1) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                        params.width = ScreenUtil.getScreenWidth();
                        params.height = ScreenUtil.getScreenWidth();
                        imageView.setLayoutParams(params);
                        cancelButton.setImageResource(R.drawable.bg_exit_video);
                        saveButton.setImageResource(R.drawable.bg_showpic_download);
                        editButton.setImageResource(R.drawable.bg_edit_picture);
                        rootView.setBackgroundColor(Color.WHITE);
                        bottomLayout.setBackground(null);
                        backText.setTextColor(Color.BLACK);
                        saveText.setTextColor(Color.BLACK);
                        editText.setTextColor(Color.BLACK);
                        fullScreen = false;
                    } else if (ratio == 1.3333334f || ratio == 0.75f) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                        params.width = ScreenUtil.getScreenWidth();
                        params.height = Math.round((float) (ScreenUtil.getScreenWidth()) / 3f * 4f);
                        imageView.setLayoutParams(params);
                        cancelButton.setImageResource(R.drawable.bg_exit_video);
                        saveButton.setImageResource(R.drawable.bg_showpic_download);
                        editButton.setImageResource(R.drawable.bg_edit_picture);
                        rootView.setBackgroundColor(Color.WHITE);
                        bottomLayout.setBackground(null);
                        backText.setTextColor(Color.BLACK);
                        saveText.setTextColor(Color.BLACK);
                        editText.setTextColor(Color.BLACK);
                        fullScreen = false;
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                        params.width = ScreenUtil.getScreenWidth();
                        params.height = ScreenUtil.getScreenHeight();
                        imageView.setLayoutParams(params);
                        cancelButton.setImageResource(R.drawable.bg_exit_video_fs);
                        saveButton.setImageResource(R.drawable.bg_showpic_download);
                        editButton.setImageResource(R.drawable.bg_edit_picture_fs);
                        rootView.setBackgroundColor(Color.WHITE);
                        bottomLayout.setBackgroundResource(R.drawable.ic_bottom_bg);
                        backText.setTextColor(Color.WHITE);
                        saveText.setTextColor(Color.WHITE);
                        editText.setTextColor(Color.WHITE);
                        fullScreen = true;
                    }

                    // A file whose EXIF block cannot be read is treated as ORIENTATION_NORMAL.
                    int orientation;
                    try {
                        ExifInterface exifRead = new ExifInterface(imagePath);
                        orientation = exifRead.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    } catch (IOException e) {
                        orientation = ExifInterface.ORIENTATION_NORMAL;
                    }

                    Matrix matrix = new Matrix();
                    // Only the three plain rotation tags become angles; every other value,
                    // including the mirrored ones, maps to 0 degrees.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            orientation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            orientation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            orientation = 270;
                            break;
                        default:
                            orientation = 0;
                            break;
                    }
                    matrix.postRotate(orientation);

                    // The rotated copy goes into the field while the local decode shadows it; for
                    // 90 or 270 degrees the copy has width and height swapped.
                    this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (this.bitmap != null && !this.bitmap.isRecycled())
                        imageView.setImageBitmap(this.bitmap);
                }
            }

            // share layout
            snackbar = findViewById(R.id.my_snackbar);
            // share instagram button
            instagramButton = (LinearLayout) findViewById(R.id.share_instagram);
            // share twitter button
            twitterButton = (LinearLayout) findViewById(R.id.share_twitter);
            // share whatsapp button
            whatsappButton = (LinearLayout) findViewById(R.id.share_whatsapp);
            // share facebook button
            facebookButton = (LinearLayout) findViewById(R.id.share_facebook);
            // share linkedin button
            linkedinButton = (LinearLayout) findViewById(R.id.share_linkedin);
            // more button
            shareMoreButton = (LinearLayout) findViewById(R.id.share_more);
            downButton = (LinearLayout) findViewById(R.id.down_btn);

            // Makes the panel visible, slides it down by its height over 20 ms and sets it GONE
            // when the animation ends, so the screen opens with the panel hidden.
            snackbar.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
            animator.setDuration(20);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    snackbar.setVisibility(View.GONE);
                }
            });

            //check app installed or not;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkInstalledApps();
                    } catch (Exception e) {
                    }
                }
            }).start();

            // Each app button follows one pattern: if its flag is set, it builds an ACTION_SEND
            // with the image stream, restricts it to a fixed package and starts a chooser;
            // otherwise it shows a "not installed" toast.
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (facebookInstalled) {
                        try {
                            String packageName = "com.facebook.katana";
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            File ImageFile = new File(imagePath);
                            // When the file is missing, the intent is still sent, but without a
                            // type or stream.
                            if (ImageFile.exists() && ImageFile.isFile()) {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findImageUri(CameraShowPictureActivity.this, ImageFile.getAbsolutePath()));
                                } else {
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ImageFile));
                                }
                            }
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                            // Limits the send to this one package; the chooser then lists only
                            // that app's matching targets.
                            shareIntent.setPackage(packageName);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                        } catch (Exception e) {

                        }

                    } else {
                        try {
                            ToastUtils.makeText(CameraShowPictureActivity.this,
                                    "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }

                    }
                }
            });

            // Same flow as the previous button, gated by instagramInstalled and sent to its own
            // package.
            instagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (instagramInstalled) {
                        try {
                            String packageName = "com.instagram.android";
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            File ImageFile = new File(imagePath);
                            if (ImageFile.exists() && ImageFile.isFile()) {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findImageUri(CameraShowPictureActivity.this, ImageFile.getAbsolutePath()));
                                } else {
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ImageFile));
                                }
                            }
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                            shareIntent.setPackage(packageName);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                        } catch (Exception e) {

                        }

                    } else {
                        try {
                            ToastUtils.makeText(CameraShowPictureActivity.this,
                                    "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }

                    }
                }
            });

            // Same flow, gated by twitterInstalled.
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (twitterInstalled) {
                        try {
                            String packageName = "com.twitter.android";
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            File ImageFile = new File(imagePath);
                            if (ImageFile.exists() && ImageFile.isFile()) {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findImageUri(CameraShowPictureActivity.this, ImageFile.getAbsolutePath()));
                                } else {
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ImageFile));
                                }
                            }
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                            shareIntent.setPackage(packageName);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                        } catch (Exception e) {
                        }

                    } else {
                        try {
                            ToastUtils.makeText(CameraShowPictureActivity.this,
                                    "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // Same flow, gated by whatsappInstalled.
            whatsappButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (whatsappInstalled) {
                        try {
                            String packageName = "com.whatsapp";
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            File ImageFile = new File(imagePath);
                            if (ImageFile.exists() && ImageFile.isFile()) {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findImageUri(CameraShowPictureActivity.this, ImageFile.getAbsolutePath()));
                                } else {
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ImageFile));
                                }
                            }
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                            shareIntent.setPackage(packageName);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                        } catch (Exception e) {

                        }

                    } else {
                        try {
                            ToastUtils.makeText(CameraShowPictureActivity.this,
                                    "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }

                    }
                }
            });

            // Same flow, gated by linkedinInstalled.
            linkedinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linkedinInstalled) {
                        try {
                            String packageName = "com.linkedin.android";
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            File ImageFile = new File(imagePath);
                            if (ImageFile.exists() && ImageFile.isFile()) {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findImageUri(CameraShowPictureActivity.this, ImageFile.getAbsolutePath()));
                                } else {
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ImageFile));
                                }
                            }
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                            shareIntent.setPackage(packageName);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                        } catch (Exception e) {
                        }

                    } else {
                        try {
                            ToastUtils.makeText(CameraShowPictureActivity.this,
                                    "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // No package is set, so the chooser offers every app that accepts the send, and no
            // installed check is made; only Resources.NotFoundException is caught here.
            shareMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        File ImageFile = new File(imagePath);
                        if (ImageFile.exists() && ImageFile.isFile()) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findImageUri(CameraShowPictureActivity.this, ImageFile.getAbsolutePath()));
                            } else {
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ImageFile));
                            }
                        }
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                    } catch (Resources.NotFoundException e) {
                    }
                }
            });

            // Slides the panel down by its height over 350 ms, then sets it GONE.
            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
                    animator.setDuration(350);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbar.setVisibility(View.GONE);
                        }
                    });
                }
            });

            // Created here but inactive until onResume enables it; it runs on sensor callbacks and
            // rotates the bitmap so the photo stays upright as the device turns.
            orientationListener = new OrientationEventListener(CameraShowPictureActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    try {
                        if (orientation != ORIENTATION_UNKNOWN) {
                            // Shortest angular distance between the new reading and the last
                            // applied orientation, e.g. last 0 and reading 350 gives 350, folded
                            // to 10.
                            int diff = Math.abs(orientation - displayRotation);
                            if (diff > 180) {
                                diff = 360 - diff;
                            }
                            // The 60-degree threshold adds hysteresis: a reading of 50 after 0
                            // does nothing, while 80 passes and is rounded.
                            if (diff > 60) {
                                // Round orientation to 0, 90, 180, 270
                                orientation = (orientation + 45) / 90 * 90 % 360;
                                if (orientation != displayRotation) {
                                    displayRotation = orientation;
                                    int degrees;
                                    // The screen's own rotation is added so the correction is
                                    // relative to the displayed frame, not only to the sensor.
                                    switch (getWindowManager().getDefaultDisplay().getRotation()) {
                                        case Surface.ROTATION_90:
                                            degrees = 90;
                                            break;
                                        case Surface.ROTATION_180:
                                            degrees = 180;
                                            break;
                                        case Surface.ROTATION_270:
                                            degrees = 270;
                                            break;
                                        default:
                                            degrees = 0;
                                            break;
                                    }
                                    // difference between the device orientation and the screen rotation
                                    float rotate = (360 - ((displayRotation + degrees) % 360)) % 360;

                                    // CENTER_CROP is used when the counter-rotation and the
                                    // capture rotation are both quarter turns or both not; when
                                    // exactly one is, CENTER_INSIDE fits the whole image.
                                    if (rotate == 90 || rotate == 270) {
                                        if (savedRotation == 90 || savedRotation == 270)
                                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        else
                                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    } else {
                                        if (savedRotation == 90 || savedRotation == 270)
                                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        else
                                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }

                                    // Rotates by the change only, because the bitmap already
                                    // carries the previous turn; e.g. going from 0 to 270 turns by
                                    // 270, and going back turns by -270.
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate(rotate - rotation);

                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        // Each turn builds a new copy from the current field
                                        // bitmap and puts it on screen.
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                        imageView.setImageBitmap(bitmap);
                                    }
                                    // Records the applied angle so the next change is measured
                                    // from it.
                                    rotation = rotate;
                                }
                            }
                        }
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                    }
                }
            };

            // Clears the window background; the layout's root view supplies the background colour
            // chosen above.
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
        } catch (OutOfMemoryError e) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the photo area hides the share panel if it is showing and otherwise does
            // nothing.
            case R.id.root_view:
                if (snackbar != null && snackbar.getVisibility() == View.VISIBLE) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
                    animator.setDuration(350);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbar.setVisibility(View.GONE);
                        }
                    });
                }
                break;

            // Shows the panel and slides it up from its own height to its resting position over
            // 350 ms.
            case R.id.share_layout:
                snackbar.setVisibility(View.VISIBLE);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(snackbar, "translationY", snackbar.getHeight(), 0);
                animator2.setDuration(350);
                animator2.start();
                break;

            // Unsaved photos are deleted before closing; once saved, the screen just finishes with
            // the exit animation.
            case R.id.cancel_layout:
                if (!saved) deleteImageAndExit();
                else {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                break;
            // saved is set first so a later cancel or Back keeps the file; the save area is
            // disabled and a spinner replaces its icon until message 0 arrives 500 ms later.
            case R.id.save_layout:
                saved = true;
                saveLayout.setEnabled(false);
                saveButton.setVisibility(View.GONE);
                loadingView.start();
                handler.sendEmptyMessageDelayed(0, 500);
                break;
            case R.id.edit_layout:
                // From API 29 on the editor gets GLRender.savedImagePath; below it gets the
                // intent's imagePath.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (!TextUtils.isEmpty(GLRender.savedImagePath) || MediaStoreUtils.isImageFile(GLRender.savedImagePath))
                        EditImageActivity.startEdit(CameraShowPictureActivity.this, GLRender.savedImagePath, "", "single_image_to_edit");
                } else {
                    if (!TextUtils.isEmpty(imagePath) || MediaStoreUtils.isImageFile(imagePath))
                        EditImageActivity.startEdit(CameraShowPictureActivity.this, imagePath, "", "single_image_to_edit");
                }
                break;
        }
    }

    /**
     * Handles only message 0, posted by the save action; it restores the save icon, opens
     * ShareActivity and closes this screen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        if (loadingView != null)
                            loadingView.stop();
                        if (saveButton != null) {
                            saveButton.setVisibility(View.VISIBLE);
                            if (fullScreen)
                                saveButton.setImageResource(R.drawable.bg_showpic_download);
                            else
                                saveButton.setImageResource(R.drawable.bg_showpic_download);
                        }
                        // ShareActivity receives "enter_from_camera" and the photo path under
                        // "extra_output"; finishing here means Back from there does not return to
                        // this screen.
                        Intent intent = new Intent(CameraShowPictureActivity.this, ShareActivity.class);
                        intent.putExtra("enter_from_camera", true);

                        if (Build.VERSION.SDK_INT >= 29)
                            intent.putExtra("extra_output", GLRender.savedImagePath);
                        else
                            intent.putExtra("extra_output", imagePath);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.activity_in, 0);
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    /**
     * Rebuilds the shared ExifHelper.installedApps list and sets a flag for each known package
     * found; a match uses contains, so any package name containing the string counts.
     */
    public void checkInstalledApps() {
        try {
            if (ExifHelper.installedApps != null && ExifHelper.installedApps.size() > 0)
                ExifHelper.installedApps.clear();

            // Locks on the class object because the list is a static shared between instances, so
            // two scans cannot interleave their rebuilds.
            synchronized (CameraShowPictureActivity.class) {
                ExifHelper.installedApps = ExifHelper.getInstalledApps(getApplicationContext());
                if (ExifHelper.installedApps.size() > 0) {
                    for (InstalledAppInfo appInfo : ExifHelper.installedApps) {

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

                        if (appInfo.packageName.contains("com.linkedin.android")) {
                            linkedinInstalled = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e1) {
        }
    }

    /**
     * Starts orientation callbacks only while the activity is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            orientationListener.enable();
        } catch (Exception e) {
        }
    }

    /**
     * Stops the sensor callbacks when the activity leaves the foreground; onResume restarts them.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            orientationListener.disable();
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters the finish receiver, recycles the displayed bitmap and drops pending messages so
     * a delayed save message cannot open ShareActivity after teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (finishReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    /**
     * Closes the screen with the exit animation whatever saved holds; the photo is not deleted on
     * this path.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("receiver_finish")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
        }
    };

    /**
     * Back first hides the share panel if it is visible; otherwise it acts like cancel. It returns
     * true so the default Back handling does not also finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (snackbar != null && snackbar.getVisibility() == View.VISIBLE) {
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
                animator2.setDuration(350);
                animator2.start();
                animator2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackbar.setVisibility(View.GONE);
                    }
                });
            } else {
                if (!saved) deleteImageAndExit();
                else {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The progress dialog is shown on the main thread, the deletion runs on a background thread,
     * and the dialog is dismissed and the activity finished in onPostExecute; exceptions in the
     * background step are swallowed, so the screen closes even if nothing was deleted.
     */
    private void deleteImageAndExit() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Picks the same path that saving and editing use for this API level.
                    if (Build.VERSION.SDK_INT >= 29) {
                        File file = new File(GLRender.savedImagePath);

                        if (file.exists()) {
                            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                            // Queries every image row with only _ID and DATA, then scans linearly
                            // for the row whose DATA equals the file path exactly; it stops at the
                            // first match.
                            Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    if (data != null && data.equals(file.getPath())) {
                                        String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                        // The row is deleted by its _ID, leaving the file itself
                                        // to the delete call below.
                                        getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + id, null);
                                        break;
                                    }
                                }
                                cursor.close();
                            }
                            // A MediaScanner is constructed with the path before the file is
                            // removed; the return value of delete is ignored.
                            new MediaStoreUtils.MediaScanner(getApplicationContext(), file.getPath());
                            file.delete();
                        }
                    } else {
                        // Below API 29 the same steps run on the intent's imagePath.
                        File file = new File(imagePath);

                        if (file.exists()) {
                            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                            Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    if (data != null && data.equals(file.getPath())) {
                                        String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                        getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + id, null);
                                        break;
                                    }
                                }
                                cursor.close();
                            }
                            new MediaStoreUtils.MediaScanner(getApplicationContext(), file.getPath());
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // Shows the dialog only if it is not already on screen, so repeated exits do
                    // not stack dialogs.
                    if (progressDialog != null && !progressDialog.isShowing())
                        progressDialog.show();
                } catch (Exception e) {
                }
            }

            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                try {
                    // The dialog is dismissed before finishing so it is not left attached to a
                    // closing window.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                }
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
        }.execute();
    }
}
