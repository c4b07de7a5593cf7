/*
 * Shows a just-recorded video in a looping ExoPlayer preview and lets the user keep it, discard
 * it, turn it into an animated GIF, or send the video or GIF to another app. onCreate reads the
 * video path and duration from the launching intent and works out where a GIF would go. It scans
 * installed packages on a background thread, wires every button, sizes the preview from a video
 * frame, and prepares the player, which starts once the surface exists. Two flags gate the
 * buttons: isConverting blocks leaving, saving and sharing while GifConvertTask runs, and isSaved
 * decides whether leaving deletes the recording or simply closes.
 */
package com.valsadex.funny.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.base.common.InstalledAppInfo;
import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.valsadex.funny.R;
import com.valsadex.funny.main.e.GifEncoder;
import com.valsadex.funny.main.e.GifFrameSet;
import com.base.common.loading.RotateLoading;
import com.valsadex.funny.main.util.DecorateToolHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own surface callback and player listener. surfaceCreated hands the surface to the
 * player, while onPlayerStateChanged and onPlayerError keep playback looping or rebuild the
 * player. Most fields are read and written on the UI thread. The five install flags are the
 * exception: the package-scan thread started in onCreate writes them.
 */
public class CameraShowVideoActivity extends AppCompatActivity implements
        SurfaceHolder.Callback, Player.Listener {

    /**
     * Pattern for GIF names created on Android 10 and above, giving IMG_ plus a yyyyMMdd_HHmmss
     * stamp plus .gif. It resolves to the second, so two conversions in the same second produce
     * the same name.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Scratch output in the app's private files directory, built when the activity object is
     * created. On Android 10 and above the encoder writes here and onPostExecute copies the result
     * into the gallery. Below that, the encoder writes straight to gifPath and this path is not
     * used. Every conversion targets this same path.
     */
    private String tempGifPath = FunnyCameraApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + "temp.gif";

    private LinearLayout rootLayout;
    /**
     * Preview container that onCreate resizes to 260 dp wide, with a height that keeps the video
     * frame's aspect ratio.
     */
    private FrameLayout videoFrame;

    /**
     * Render target for the player; its holder reports to this activity through surfaceCreated.
     */
    private SurfaceView surfaceView;

    private LinearLayout toolLayout;
    private FrameLayout cancelLayout;
    FrameLayout saveLayout;
    private FrameLayout shareLayout;
    FrameLayout gifLayout;
    ImageView saveButton;
    private ImageView gifButton;
    /**
     * Pixel size of the frame read in onCreate. Both stay 0 when no frame could be read, and
     * convertGif then falls back to each sampled frame's own size.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Duration taken from the video_time extra, defaulting to 0. convertGif treats it as whole
     * seconds, so 0 produces no samples and the conversion returns false.
     */
    private int videoTime;

    /**
     * Targets in the sliding share sheet. Five of them open the pinned share flow for one app,
     * shareMoreLayout opens an unrestricted chooser, and downloadLayout only slides the sheet
     * away.
     */
    private LinearLayout shareInstagramLayout;
    private LinearLayout shareTwitterLayout;
    private LinearLayout shareWhatsappLayout;
    private LinearLayout shareFacebookLayout;
    private LinearLayout shareLinkedinLayout;
    private LinearLayout shareMoreLayout;
    private LinearLayout downloadLayout;

    ExoPlayer player;
    /**
     * Set to true by the package-scan thread when a matching package is found, and never reset
     * afterwards. They stay false until that scan completes, so a share tap made before then shows
     * the not-installed toast.
     */
    boolean isFacebookInstalled;
    boolean isInstagramInstalled;
    boolean isTwitterInstalled;
    boolean isWhatsappInstalled;
    boolean isLinkedinInstalled;
    /**
     * Absolute path of the recording, read from the saved_media_file extra. Sharing, saving,
     * deleting and conversion all read from this path.
     */
    String videoPath;
    /**
     * Where a GIF is expected to exist. The share handlers check this file at tap time to choose
     * between a video-or-GIF dialog and sending the video directly. onPostExecute repoints it on
     * Android 10 and above.
     */
    String gifPath;
    /**
     * Content Uri from the media store lookup on Android 7 and above, otherwise the raw path
     * parsed into a Uri. Every player build or rebuild reads it.
     */
    private Uri videoUri;

    /**
     * Spinner shown for the 300 ms save feedback; the handler stops it when message 0 arrives.
     */
    RotateLoading progressBar;
    private RotateLoading gifProgressBar;
    /**
     * Sliding share sheet. The share button raises it, while the root tap, the back key and the
     * download button slide it down and set it to GONE.
     */
    LinearLayout snackbarLayout;

    /**
     * Set by the first save tap and never cleared. Once true, cancel, back and a second save tap
     * all close the screen without deleting the recording.
     */
    boolean isSaved;
    /**
     * True from the GIF tap until GifConvertTask.onPostExecute. While it is set, cancel, back,
     * share and save only show the conversion tip toast.
     */
    boolean isConverting;

    /**
     * Latest conversion task, kept so onDestroy can cancel it.
     */
    GifConvertTask gifTask;
    /**
     * Exit dialog shown while deleteVideo removes the recording. onCreate builds it so that
     * onPreExecute and onPostExecute only need to show and dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * All setup runs inside one try. Any exception thrown before the last line finishes the
     * activity, and the listeners and player after the failing step are never set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_show_video);
            // The dialog is built up front so deleteVideo can show it. It can be cancelled with
            // back but not by touches outside it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Exiting...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // If the extra is missing, videoPath is null and the File constructor on the next line
            // throws a NullPointerException. That sends control to the outer catch, which finishes
            // the screen.
            videoPath = getIntent().getStringExtra("saved_media_file");
            // Replaces every occurrence of mp4 in the file name, not only the extension. For
            // example, clip.mp4 becomes clip.gif.
            String newName = new File(videoPath).getName().replace("mp4", "gif");
            String outDir;
            // The output folder follows the helper's camera-folder setting and is either
            // DCIM/Camera or DCIM/funny camera. The folder and any missing parents are created
            // here, before any GIF is written.
            if (ExifHelper.useCameraFolder()) {
                outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        + File.separator + "Camera";
                File file = new File(outDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        + File.separator + "funny camera";
                File file = new File(outDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            gifPath = outDir + File.separator + newName;
            // Whole seconds as far as convertGif is concerned; the default of 0 leaves nothing to
            // sample.
            videoTime = getIntent().getIntExtra("video_time", 0);
            // Android 7 and above gets a media store content Uri for the path. Older versions wrap
            // the plain path with Uri.parse.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoUri = MediaStoreUtils.findVideoUri(this, videoPath);
            } else {
                videoUri = Uri.parse(videoPath);
            }
            videoFrame = findViewById(R.id.video_frame);
            surfaceView = findViewById(R.id.surface_view);
            rootLayout = findViewById(R.id.root_view);
            toolLayout = findViewById(R.id.rl_frag_decorate_tool);
            DecorateToolHelper.adjust(toolLayout, this);
            cancelLayout = findViewById(R.id.cancel_layout);
            saveLayout = findViewById(R.id.save_layout);
            shareLayout = findViewById(R.id.share_layout);
            gifLayout = findViewById(R.id.gif_layout);
            saveButton = findViewById(R.id.btn_frag_save_video);
            gifButton = findViewById(R.id.btn_gif_video);
            progressBar = findViewById(R.id.progress_bar);
            gifProgressBar = findViewById(R.id.gif_progress_bar);
            // Save and GIF containers are made clickable explicitly. Their enabled state is later
            // switched off to block repeat taps during saving and conversion.
            saveLayout.setClickable(true);
            gifLayout.setClickable(true);
            snackbarLayout = findViewById(R.id.my_snackbar);
            shareInstagramLayout = findViewById(R.id.share_instagram);
            shareTwitterLayout = findViewById(R.id.share_twitter);
            shareWhatsappLayout = findViewById(R.id.share_whatsapp);
            shareFacebookLayout = findViewById(R.id.share_facebook);
            shareLinkedinLayout = findViewById(R.id.share_linkedin);
            shareMoreLayout = findViewById(R.id.share_more);
            downloadLayout = findViewById(R.id.down_btn);
            // Starts the share sheet hidden. It is made invisible, slid down by its current height
            // over 20 ms, and then set to GONE when the animation ends. The listener is attached
            // after start, but end callbacks arrive on later frames, so it still fires.
            snackbarLayout.setVisibility(View.INVISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
            animator.setDuration(20);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    snackbarLayout.setVisibility(View.GONE);
                }
            });
            // Scans installed packages off the UI thread and sets the five install flags. Any
            // Exception or OutOfMemoryError is swallowed, which leaves the flags at whatever
            // values they had reached.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The shared list is emptied before the lock is taken. The rebuild that
                        // follows runs under the same class lock that deleteFiles holds, so a
                        // rebuild and a deletion never overlap.
                        if (ExifHelper.installedApps != null && ExifHelper.installedApps.size() > 0) {
                            ExifHelper.installedApps.clear();
                        }
                        synchronized (CameraShowVideoActivity.class) {
                            ExifHelper.installedApps = ExifHelper.getInstalledApps(getApplicationContext());
                            if ((ExifHelper.installedApps != null) && (ExifHelper.installedApps.size() > 0)) {
                                for (InstalledAppInfo m : ExifHelper.installedApps) {
                                    // Matching uses contains, not equality. Any package whose name
                                    // includes one of these strings sets the flag, including
                                    // longer names that extend it. Several packages matching the
                                    // same string simply set the same flag again.
                                    if (m.packageName.contains("com.facebook.katana")) {
                                        isFacebookInstalled = true;
                                    }

                                    if (m.packageName.contains("com.instagram.android")) {
                                        isInstagramInstalled = true;
                                    }
                                    if (m.packageName.contains("com.twitter.android")) {
                                        isTwitterInstalled = true;
                                    }
                                    if (m.packageName.contains("com.whatsapp")) {
                                        isWhatsappInstalled = true;
                                    }
                                    if (m.packageName.contains("com.linkedin.android")) {
                                        isLinkedinInstalled = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {
                    }
                }
            }).start();

            // Share button for one pinned app, gated on its install flag. When a GIF exists, a
            // dialog offers video, GIF or cancel; otherwise the video is sent at once. Every
            // intent is limited to the app's package and wrapped in a chooser. Any exception is
            // swallowed. The four listeners that follow repeat this flow with their own package
            // and flag.
            shareFacebookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFacebookInstalled) {
                        try {
                            // gifPath is read at tap time. This catches a GIF made earlier on this
                            // screen, and on Android 10 and above it catches the timestamped path
                            // set after conversion.
                            File gifFile = new File(gifPath);
                            if (gifFile.exists()) {
                                // A fresh dialog is inflated on every tap. Each inner listener
                                // captures this dialog through the final local and dismisses it
                                // after acting.
                                View view = View.inflate(CameraShowVideoActivity.this, R.layout.dialog_share, null);
                                TextView shareVideo = view.findViewById(R.id.share_video);
                                TextView shareGif = view.findViewById(R.id.share_gif);
                                TextView shareCancel = view.findViewById(R.id.share_cancel);
                                final Dialog dialog = new Dialog(CameraShowVideoActivity.this);
                                dialog.setContentView(view);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                // Looks up the platform's title divider by resource name and makes
                                // it transparent when the dialog has one; the null check covers
                                // dialogs without it.
                                View title = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                                if (title != null) {
                                    title.setBackgroundColor(Color.TRANSPARENT);
                                }
                                shareVideo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The stream extra and type are set only when the video
                                        // path is an existing regular file. Otherwise the chooser
                                        // still opens, with only the subject and an empty text.
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        File f = new File(videoPath);
                                        if (f.exists() && f.isFile()) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                share.setType("video/*");
                                                // From Android 7, file Uris handed to other apps are
                                                // refused for apps targeting that level, so a media
                                                // store content Uri is attached instead. Older
                                                // versions attach Uri.fromFile.
                                                share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findVideoUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                            } else {
                                                share.setType("video/*");
                                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                            }
                                        }
                                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                        share.putExtra(Intent.EXTRA_TEXT, "");
                                        share.setPackage("com.facebook.katana");
                                        share.setFlags(268435456);
                                        // setPackage narrows the targets to one package, and the
                                        // chooser wraps that intent with the shared title string.
                                        startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                                        dialog.dismiss();
                                    }
                                });


                                shareGif.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        File f = new File(gifPath);
                                        if (f.exists() && f.isFile()) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                share.setType("image/*");
                                                share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findImageUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                            } else {
                                                share.setType("image/*");
                                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                            }
                                        }
                                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                        share.putExtra(Intent.EXTRA_TEXT, "");
                                        share.setPackage("com.facebook.katana");
                                        share.setFlags(268435456);
                                        startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                                        dialog.dismiss();
                                    }
                                });

                                // Cancel only closes the dialog; nothing is sent.
                                shareCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                // The dialog is shown first and only then resized. Its window
                                // attributes are read back, set to a 330 dp width, and applied
                                // again. If anything here throws, the exception is swallowed and
                                // the dialog keeps whatever state it reached.
                                try {
                                    dialog.show();
                                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                                    // dp2px converts density-independent pixels to device pixels.
                                    // For example, at density 3, 330 dp becomes 990 px.
                                    attributes.width = Math.round(SizeUtils.dp2px(330.0f));
                                    attributes.height = -2;
                                    attributes.gravity = 16;
                                    dialog.setCancelable(true);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.getWindow().setAttributes(attributes);
                                } catch (Exception ex) {

                                }
                            } else {
                                // No GIF exists yet, so the video is shared straight away without
                                // the choice dialog.
                                Intent share = new Intent(Intent.ACTION_SEND);
                                File f = new File(videoPath);
                                if (f.exists() && f.isFile()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        share.setType("video/*");
                                        share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findVideoUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                    } else {
                                        share.setType("video/*");
                                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                    }
                                }
                                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                share.putExtra(Intent.EXTRA_TEXT, "");
                                share.setPackage("com.facebook.katana");
                                share.setFlags(268435456);
                                startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        // Shown when the scan did not find the package, or has not finished yet.
                        try {
                            ToastUtils.makeText(CameraShowVideoActivity.this, "You have not installed this app", 0).show();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // Same flow as the first pinned share button, with its own package string and install
            // flag.
            shareInstagramLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isInstagramInstalled) {
                        try {
                            File gifFile = new File(gifPath);
                            if (gifFile.exists()) {
                                View view = View.inflate(CameraShowVideoActivity.this, R.layout.dialog_share, null);
                                TextView shareVideo = view.findViewById(R.id.share_video);
                                TextView shareGif = view.findViewById(R.id.share_gif);
                                TextView shareCancel = view.findViewById(R.id.share_cancel);
                                final Dialog dialog = new Dialog(CameraShowVideoActivity.this);
                                dialog.setContentView(view);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                View title = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                                if (title != null) {
                                    title.setBackgroundColor(Color.TRANSPARENT);
                                }
                                shareVideo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        File f = new File(videoPath);
                                        if (f.exists() && f.isFile()) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                share.setType("video/*");
                                                share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findVideoUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                            } else {
                                                share.setType("video/*");
                                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                            }
                                        }
                                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                        share.putExtra(Intent.EXTRA_TEXT, "");
                                        share.setPackage("com.instagram.android");
                                        share.setFlags(268435456);
                                        startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                                        dialog.dismiss();
                                    }
                                });


                                shareGif.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        File f = new File(gifPath);
                                        if (f.exists() && f.isFile()) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                share.setType("image/*");
                                                share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findImageUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                            } else {
                                                share.setType("image/*");
                                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                            }
                                        }
                                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                        share.putExtra(Intent.EXTRA_TEXT, "");
                                        share.setPackage("com.instagram.android");
                                        share.setFlags(268435456);
                                        startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                                        dialog.dismiss();
                                    }
                                });

                                shareCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                try {
                                    dialog.show();
                                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                                    attributes.width = Math.round(SizeUtils.dp2px(330.0f));
                                    attributes.height = -2;
                                    attributes.gravity = 16;
                                    dialog.setCancelable(true);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.getWindow().setAttributes(attributes);
                                } catch (Exception ex) {

                                }
                            } else {
                                Intent share = new Intent(Intent.ACTION_SEND);
                                File f = new File(videoPath);
                                if (f.exists() && f.isFile()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        share.setType("video/*");
                                        share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findVideoUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                    } else {
                                        share.setType("video/*");
                                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                    }
                                }
                                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                share.putExtra(Intent.EXTRA_TEXT, "");
                                share.setPackage("com.instagram.android");
                                share.setFlags(268435456);
                                startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        try {
                            ToastUtils.makeText(CameraShowVideoActivity.this, "You have not installed this app", 0).show();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // Same pinned flow again, differing only in package string and install flag.
            shareTwitterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isTwitterInstalled) {
                        try {
                            File gifFile = new File(gifPath);
                            if (gifFile.exists()) {
                                View view = View.inflate(CameraShowVideoActivity.this, R.layout.dialog_share, null);
                                TextView shareVideo = view.findViewById(R.id.share_video);
                                TextView shareGif = view.findViewById(R.id.share_gif);
                                TextView shareCancel = view.findViewById(R.id.share_cancel);
                                final Dialog dialog = new Dialog(CameraShowVideoActivity.this);
                                dialog.setContentView(view);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                View title = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                                if (title != null) {
                                    title.setBackgroundColor(Color.TRANSPARENT);
                                }
                                shareVideo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        File f = new File(videoPath);
                                        if (f.exists() && f.isFile()) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                share.setType("video/*");
                                                share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findVideoUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                            } else {
                                                share.setType("video/*");
                                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                            }
                                        }
                                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                        share.putExtra(Intent.EXTRA_TEXT, "");
                                        share.setPackage("com.twitter.android");
                                        share.setFlags(268435456);
                                        startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                                        dialog.dismiss();
                                    }
                                });


                                shareGif.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        File f = new File(gifPath);
                                        if (f.exists() && f.isFile()) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                share.setType("image/*");
                                                share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findImageUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                            } else {
                                                share.setType("image/*");
                                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                            }
                                        }
                                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                        share.putExtra(Intent.EXTRA_TEXT, "");
                                        share.setPackage("com.twitter.android");
                                        share.setFlags(268435456);
                                        startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                                        dialog.dismiss();
                                    }
                                });
                                shareCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                try {
                                    dialog.show();
                                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                                    attributes.width = Math.round(SizeUtils.dp2px(330.0f));
                                    attributes.height = -2;
                                    attributes.gravity = 16;
                                    dialog.setCancelable(true);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.getWindow().setAttributes(attributes);
                                } catch (Exception ex) {

                                }
                            } else {
                                Intent share = new Intent(Intent.ACTION_SEND);
                                File f = new File(videoPath);
                                if (f.exists() && f.isFile()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        share.setType("video/*");
                                        share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findVideoUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                    } else {
                                        share.setType("video/*");
                                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                    }
                                }
                                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                share.putExtra(Intent.EXTRA_TEXT, "");
                                share.setPackage("com.twitter.android");
                                share.setFlags(268435456);
                                startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        try {
                            ToastUtils.makeText(CameraShowVideoActivity.this, "You have not installed this app", 0).show();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // Same pinned flow, gated on the fourth install flag.
            shareWhatsappLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isWhatsappInstalled) {
                        try {
                            File gifFile = new File(gifPath);
                            if (gifFile.exists()) {
                                View view = View.inflate(CameraShowVideoActivity.this, R.layout.dialog_share, null);
                                TextView shareVideo = view.findViewById(R.id.share_video);
                                TextView shareGif = view.findViewById(R.id.share_gif);
                                TextView shareCancel = view.findViewById(R.id.share_cancel);
                                final Dialog dialog = new Dialog(CameraShowVideoActivity.this);
                                dialog.setContentView(view);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                View title = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                                if (title != null) {
                                    title.setBackgroundColor(Color.TRANSPARENT);
                                }
                                shareVideo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        File f = new File(videoPath);
                                        if (f.exists() && f.isFile()) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                share.setType("video/*");
                                                share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findVideoUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                            } else {
                                                share.setType("video/*");
                                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                            }
                                        }
                                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                        share.putExtra(Intent.EXTRA_TEXT, "");
                                        share.setPackage("com.whatsapp");
                                        share.setFlags(268435456);
                                        startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                                        dialog.dismiss();
                                    }
                                });


                                shareGif.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        File f = new File(gifPath);
                                        if (f.exists() && f.isFile()) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                share.setType("image/*");
                                                share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findImageUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                            } else {
                                                share.setType("image/*");
                                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                            }
                                        }
                                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                        share.putExtra(Intent.EXTRA_TEXT, "");
                                        share.setPackage("com.whatsapp");
                                        share.setFlags(268435456);
                                        startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                                        dialog.dismiss();
                                    }
                                });

                                shareCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                try {
                                    dialog.show();
                                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                                    attributes.width = Math.round(SizeUtils.dp2px(330.0f));
                                    attributes.height = -2;
                                    attributes.gravity = 16;
                                    dialog.setCancelable(true);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.getWindow().setAttributes(attributes);
                                } catch (Exception ex) {

                                }
                            } else {
                                Intent share = new Intent(Intent.ACTION_SEND);
                                File f = new File(videoPath);
                                if (f.exists() && f.isFile()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        share.setType("video/*");
                                        share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findVideoUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                    } else {
                                        share.setType("video/*");
                                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                    }
                                }
                                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                share.putExtra(Intent.EXTRA_TEXT, "");
                                share.setPackage("com.whatsapp");
                                share.setFlags(268435456);
                                startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        try {
                            ToastUtils.makeText(CameraShowVideoActivity.this, "You have not installed this app", 0).show();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // Same pinned flow, gated on the last install flag.
            shareLinkedinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLinkedinInstalled) {
                        try {
                            File gifFile = new File(gifPath);
                            if (gifFile.exists()) {
                                View view = View.inflate(CameraShowVideoActivity.this, R.layout.dialog_share, null);
                                TextView shareVideo = view.findViewById(R.id.share_video);
                                TextView shareGif = view.findViewById(R.id.share_gif);
                                TextView shareCancel = view.findViewById(R.id.share_cancel);
                                final Dialog dialog = new Dialog(CameraShowVideoActivity.this);
                                dialog.setContentView(view);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                View title = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                                if (title != null) {
                                    title.setBackgroundColor(Color.TRANSPARENT);
                                }
                                shareVideo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        File f = new File(videoPath);
                                        if (f.exists() && f.isFile()) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                share.setType("video/*");
                                                share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findVideoUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                            } else {
                                                share.setType("video/*");
                                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                            }
                                        }
                                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                        share.putExtra(Intent.EXTRA_TEXT, "");
                                        share.setPackage("com.linkedin.android");
                                        share.setFlags(268435456);
                                        startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                                        dialog.dismiss();
                                    }
                                });


                                shareGif.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        File f = new File(gifPath);
                                        if (f.exists() && f.isFile()) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                share.setType("image/*");
                                                share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findImageUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                            } else {
                                                share.setType("image/*");
                                                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                            }
                                        }
                                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                        share.putExtra(Intent.EXTRA_TEXT, "");
                                        share.setPackage("com.linkedin.android");
                                        share.setFlags(268435456);
                                        startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                                        dialog.dismiss();
                                    }
                                });

                                shareCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                try {
                                    dialog.show();
                                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                                    attributes.width = Math.round(SizeUtils.dp2px(330.0f));
                                    attributes.height = -2;
                                    attributes.gravity = 16;
                                    dialog.setCancelable(true);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.getWindow().setAttributes(attributes);
                                } catch (Exception ex) {

                                }
                            } else {
                                Intent share = new Intent(Intent.ACTION_SEND);
                                File f = new File(videoPath);
                                if (f.exists() && f.isFile()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        share.setType("video/*");
                                        share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findVideoUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                    } else {
                                        share.setType("video/*");
                                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                    }
                                }
                                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                share.putExtra(Intent.EXTRA_TEXT, "");
                                share.setPackage("com.linkedin.android");
                                share.setFlags(268435456);
                                startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        try {
                            ToastUtils.makeText(CameraShowVideoActivity.this, "You have not installed this app", 0).show();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // Shares to any app. There is no install check and no setPackage, so the chooser lists
            // every app that accepts the type. Unlike the pinned buttons, a missing source file
            // shows the error toast instead of sending an intent without a stream.
            shareMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        File gifFile = new File(gifPath);
                        if (gifFile.exists()) {
                            View view = View.inflate(CameraShowVideoActivity.this, R.layout.dialog_share, null);
                            TextView shareVideo = view.findViewById(R.id.share_video);
                            TextView shareGif = view.findViewById(R.id.share_gif);
                            TextView shareCancel = view.findViewById(R.id.share_cancel);
                            final Dialog dialog = new Dialog(CameraShowVideoActivity.this);
                            dialog.setContentView(view);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            View title = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                            if (title != null) {
                                title.setBackgroundColor(Color.TRANSPARENT);
                            }
                            shareVideo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    File f = new File(videoPath);
                                    // Subject, text, flags and startActivity all sit inside the
                                    // existence check here. A chooser therefore opens only when
                                    // there is a file to attach.
                                    if (f.exists() && f.isFile()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            share.setType("video/*");
                                            share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findVideoUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                        } else {
                                            share.setType("video/*");
                                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                        }
                                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                        share.putExtra(Intent.EXTRA_TEXT, "");
                                        share.setFlags(268435456);
                                        startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                                    } else {
                                        // Reached when the video path is missing or is not a
                                        // regular file.
                                        try {
                                            ToastUtils.makeText(CameraShowVideoActivity.this, getResources().getString(R.string.error), 0).show();
                                        } catch (Exception e) {
                                        }
                                    }
                                    // The dialog is dismissed whether the share started or the
                                    // error toast appeared.
                                    dialog.dismiss();
                                }
                            });


                            shareGif.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    File f = new File(gifPath);
                                    if (f.exists() && f.isFile()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            share.setType("image/*");
                                            share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findImageUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                        } else {
                                            share.setType("image/*");
                                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                        }
                                        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                        share.putExtra(Intent.EXTRA_TEXT, "");
                                        share.setFlags(268435456);
                                        startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                                    } else {
                                        try {
                                            ToastUtils.makeText(CameraShowVideoActivity.this, getResources().getString(R.string.error), 0).show();
                                        } catch (Exception e) {
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            });

                            shareCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            try {
                                dialog.show();
                                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                                attributes.width = Math.round(SizeUtils.dp2px(330.0f));
                                attributes.height = -2;
                                attributes.gravity = 16;
                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(attributes);
                            } catch (Exception ex) {

                            }
                        } else {
                            // Without a GIF, the video goes out directly, with the same existence
                            // check and error toast as the dialog path.
                            Intent share = new Intent(Intent.ACTION_SEND);
                            File f = new File(videoPath);
                            if (f.exists() && f.isFile()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    share.setType("video/*");
                                    share.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.findVideoUri(CameraShowVideoActivity.this, f.getAbsolutePath()));
                                } else {
                                    share.setType("video/*");
                                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                                }
                                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                share.putExtra(Intent.EXTRA_TEXT, "");
                                share.setFlags(268435456);
                                startActivity(Intent.createChooser(share, getResources().getString(R.string.image_share)));
                            } else {
                                try {
                                    ToastUtils.makeText(CameraShowVideoActivity.this, getResources().getString(R.string.error), 0).show();
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });

            // Slides the share sheet down by its height over 350 ms and then sets it to GONE. The
            // media store registration happens in the save button's listener, not here.
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
                    animator.setDuration(350);
                    animator.start();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbarLayout.setVisibility(View.GONE);
                        }
                    });
                }
            });

            // size the preview frame to the video's aspect ratio
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // On Android 10 and above the retriever reads through a media store content Uri. Below
            // that it opens the path directly. A source it cannot open throws into the outer catch
            // and the screen closes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                retriever.setDataSource(this, MediaStoreUtils.findVideoUri(this, videoPath));
            } else {
                retriever.setDataSource(videoPath);
            }
            // The frame returned by getFrameAtTime with no argument sets the video's pixel size. A
            // null frame leaves the size at 0 and the container at its layout size.
            Bitmap firstFrame = retriever.getFrameAtTime();
            retriever.release();
            if (firstFrame != null) {
                videoWidth = firstFrame.getWidth();
                videoHeight = firstFrame.getHeight();
                float widthF = videoWidth * 1.0f;
                // For example, a 1080 by 1920 frame gives a ratio of 1.7778. At density 3, 260 dp
                // is 780 px, so the container becomes 780 by 1387 px, with 1386.67 rounded.
                float ratio = videoHeight * 1.0f / widthF;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
                layoutParams.width = SizeUtils.dp2px(260.0f);
                layoutParams.height = Math.round(SizeUtils.dp2px(260.0f) * ratio);
                videoFrame.setLayoutParams(layoutParams);
            }
            // The callback is registered before the player exists, and surfaceCreated posts its
            // work with a delay. By the time it attaches the surface, the player below has been
            // built and prepared.
            surfaceView.getHolder().addCallback(this);
            player = new ExoPlayer.Builder(this).build();
            // A default data source factory serves both forms of videoUri, content Uris on newer
            // systems and plain paths on older ones. The user agent string only matters for
            // network sources.
            DefaultDataSourceFactory factory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, getPackageName()));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(factory)
                    .createMediaSource(MediaItem.fromUri(videoUri));
            // Preparing here lets buffering begin before the surface is attached; playback itself
            // starts in surfaceCreated.
            player.setMediaSource(mediaSource);
            player.prepare();
            // Registering this activity as the listener is what lets onPlayerStateChanged loop at
            // the end and onPlayerError rebuild on failure.
            player.addListener(this);

            // Tapping anywhere on the root slides away a visible share sheet. When the sheet is
            // hidden, the tap does nothing.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
                        animator.setDuration(350);
                        animator.start();
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                snackbarLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });

            // Leaving is blocked during conversion. An unsaved recording is deleted before the
            // screen closes, while a saved one is kept and the screen closes with the exit
            // animation.
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isConverting) {
                        try {
                            ToastUtils.makeText(CameraShowVideoActivity.this, getResources().getString(R.string.video_to_gif_tip), 0).show();
                        } catch (Exception e) {
                        }
                    } else {
                        // deleteVideo finishes the activity itself in its onPostExecute, so no
                        // finish call is needed on this branch.
                        if (!isSaved) {
                            deleteVideo();
                        } else {
                            finish();
                            overridePendingTransition(0, R.anim.activity_out);
                        }
                    }
                }
            });

            // Raises the share sheet by sliding it from its own height to 0 over 350 ms. During
            // conversion it shows the tip instead.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isConverting) {
                        snackbarLayout.setVisibility(View.VISIBLE);
                        // The sheet is made VISIBLE before animating. This matters because the
                        // root tap and back key only slide it down when it is VISIBLE.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", snackbarLayout.getHeight(), 0f);
                        animator.setDuration(350);
                        animator.start();
                    } else {
                        try {
                            ToastUtils.makeText(CameraShowVideoActivity.this, getResources().getString(R.string.video_to_gif_tip), 0).show();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            // Starts a conversion and disables the GIF container. The container is re-enabled only
            // on failure, so a successful conversion can happen once per screen.
            gifLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // execute runs onPreExecute right away on this thread. onPostExecute can only
                    // run on the UI thread after this handler returns, so isConverting is already
                    // true by the time it clears the flag.
                    gifTask = new GifConvertTask();
                    gifTask.execute();
                    gifLayout.setEnabled(false);
                    isConverting = true;
                }
            });

            // The first tap while idle disables the button, marks the recording saved, registers
            // it in the media store, and shows a spinner that the handler ends 300 ms later. Any
            // tap after that closes the screen instead.
            saveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isConverting) {
                        // isSaved is set before the insert is attempted, so a failed insert still
                        // counts as saved and the recording is kept on exit.
                        if (!isSaved) {
                            saveLayout.setEnabled(false);
                            isSaved = true;
                            saveButton.setVisibility(View.GONE);
                            Context context = getApplicationContext();
                            String name = videoPath;
                            try {
                                if (!TextUtils.isEmpty(name) && context != null) {
                                    // The MIME type is video/ plus the file extension, falling
                                    // back to mp4 when the extension is empty. For example,
                                    // clip.mp4 gives video/mp4.
                                    ContentValues values = new ContentValues(2);
                                    String ext = MediaStoreUtils.getFileExtension(name);
                                    String str = TextUtils.isEmpty(ext) ? "mp4" : ext;
                                    // The key comes from the Images class, but its value is the
                                    // same mime_type column name shared by every media table, so
                                    // it applies to the video row.
                                    String mime_type = MediaStore.Images.Media.MIME_TYPE;
                                    values.put(mime_type, "video/" + str);
                                    // _data stores the absolute path. deleteFiles later finds the
                                    // row by comparing this same column with the file path.
                                    values.put("_data", name);
                                    context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                    // The scanner object is constructed and not kept. Any
                                    // exception from it or from the insert is swallowed, and the
                                    // save feedback still runs.
                                    new MediaStoreUtils.MediaScanner(context, name);
                                }
                            } catch (Exception e) {
                            }
                            // The spinner and the 300 ms message 0 together form the visible save
                            // feedback; the handler then shows the done icon.
                            progressBar.start();
                            handler.sendEmptyMessageDelayed(0, 300);
                        } else {
                            finish();
                            overridePendingTransition(0, R.anim.activity_out);
                        }
                    } else {
                        try {
                            ToastUtils.makeText(CameraShowVideoActivity.this, getResources().getString(R.string.video_to_gif_tip), 0).show();
                        } catch (Exception e) {
                        }
                    }
                }
            });
            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            // Any setup failure closes the screen, from a missing extra to a video the retriever
            // cannot open.
            finish();
        }
    }

    /**
     * Attaches the new surface 200 ms later on the UI thread, then seeks to 0 and starts playback.
     * The null check skips the work when onDestroy has released the player in the meantime.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.setVideoSurface(holder.getSurface());
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
            }
        }, 200);
    }

    /**
     * Nothing is done on a size change; the player keeps the surface it was given.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * The surface is left attached when destroyed. The next surfaceCreated, or a rebuild, hands
     * over the current one.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Recovers from any playback error by discarding the player and building a new one 200 ms
     * later. The new player gets the same source, listener and current surface, then plays from 0.
     * An error that recurs triggers another rebuild each time.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops a rebuild from running after the activity is gone, since the delayed task
                // outlives onDestroy.
                if (isDestroyed()) {
                    return;
                }
                releasePlayer();
                player = new ExoPlayer.Builder(CameraShowVideoActivity.this).build();

                DefaultDataSourceFactory factory = new DefaultDataSourceFactory(CameraShowVideoActivity.this,
                        Util.getUserAgent(CameraShowVideoActivity.this, getPackageName()));


                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(factory)
                        .createMediaSource(MediaItem.fromUri(videoUri));

                player.setMediaSource(mediaSource);
                player.prepare();
                player.addListener(CameraShowVideoActivity.this);
                player.setVideoSurface(surfaceView.getHolder().getSurface());
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
        }, 200);
    }


    /**
     * Only STATE_ENDED acts: it seeks to 0 and keeps playing, so the preview loops for as long as
     * the screen is open. Buffering, idle and ready are ignored.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_ENDED: {
                if (player != null) {
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
                break;
            }
            case Player.STATE_IDLE:
                break;
            case Player.STATE_READY:
                break;
            default:
                break;
        }
    }

    /**
     * Returning from the stopped state rebuilds the player from scratch after 200 ms, following
     * the same steps as the error path. The old instance is not reused.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                releasePlayer();
                player = new ExoPlayer.Builder(CameraShowVideoActivity.this).build();

                DefaultDataSourceFactory factory = new DefaultDataSourceFactory(CameraShowVideoActivity.this,
                        Util.getUserAgent(CameraShowVideoActivity.this, getPackageName()));


                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(factory)
                        .createMediaSource(MediaItem.fromUri(videoUri));

                player.setMediaSource(mediaSource);
                player.prepare();
                player.addListener(CameraShowVideoActivity.this);
                player.setVideoSurface(surfaceView.getHolder().getSurface());
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
        }, 200);
    }

    /**
     * Only the superclass call runs; playback is not paused or stopped here.
     */
    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Every resume, including the first, restarts playback from 0 after 200 ms. After onRestart,
     * both tasks are posted with the same delay in call order. The rebuild therefore runs first,
     * and this task then seeks the new player.
     */
    @Override
    public void onResume() {
        super.onResume();
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
            }
        }, 200);
    }

    /**
     * Releases the player, cancels the conversion task with interruption, and drops pending
     * handler messages. This stops the save feedback from touching views after destroy. A
     * cancelled task gets no onPostExecute, so isConverting and the GIF button keep their values.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        videoUri = null;
        if (gifTask != null) {
            // cancel(true) interrupts the worker thread. convertGif's catch blocks turn whatever
            // that causes into a false result that is never delivered.
            gifTask.cancel(true);
        }
        if (handler != null) {
            // Removes the pending message 0 along with any other queued messages and callbacks.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases the player and clears the reference, so the delayed tasks' null checks skip it. It
     * is called before each rebuild and from onDestroy, and a second call does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * Back mirrors the root tap and the cancel button. It first slides away a visible share sheet;
     * otherwise it applies the cancel rules.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
                animator.setDuration(350);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackbarLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                if (isConverting) {
                    try {
                        ToastUtils.makeText(CameraShowVideoActivity.this, getResources().getString(R.string.video_to_gif_tip), 0).show();
                    } catch (Exception e) {
                    }
                } else {
                    if (!isSaved) {
                        deleteVideo();
                    } else {
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    }
                }
            }
            // Back is consumed in every case, so the default back handling never runs. Other keys
            // reach the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Discards the recording in three steps. It shows the exit dialog, deletes the media store row
     * and the file on a background thread, then dismisses the dialog and finishes with the exit
     * animation. The screen closes even when deletion fails, because deleteFiles swallows its
     * errors.
     */
    @SuppressLint("StaticFieldLeak")
    final void deleteVideo() {
        new AsyncTask<Void, Void, Void>() {
            // Runs off the UI thread and always returns null; the result only marks completion.
            protected Void doInBackground(Void... voids) {
                return deleteFiles();
            }

            // Runs on the UI thread after deletion. Dismissing first means the dialog does not
            // outlive the finishing activity.
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                }
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }

            // Runs on the calling UI thread inside execute, so the dialog is up before any
            // deletion work starts.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception ex) {
                }
            }

            // Finds the media store row by walking every video row and comparing _data with the
            // file path exactly. Only the first match is deleted. It then requests a rescan of the
            // path and deletes the file. It runs under the same class lock as the package scan.
            private Void deleteFiles() {
                synchronized (CameraShowVideoActivity.class) {
                    Cursor cursor = null;
                    try {
                        // A file that is already gone skips everything, including the lookup and
                        // removal of any row that still points at it.
                        File f = new File(videoPath);
                        if (f.exists()) {
                            String[] projection = new String[]{"_id", "_data"};
                            // The query has no selection, so every row in the video table is read
                            // until a match is found.
                            cursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                            if (cursor != null) {
                                // Comparison is plain string equality with File.getPath. The row
                                // must therefore hold exactly the same form of the path as
                                // videoPath.
                                while (cursor.moveToNext()) {
                                    String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                    if ((path != null) && (path.equals(f.getPath()))) {
                                        String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                                        // The row's own Uri: the host's media store deletes no rows by a selection alone.
                                        getApplicationContext().getContentResolver().delete(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), "_id=" + String.valueOf(id), null);
                                        break;
                                    }
                                }
                                cursor.close();
                            }
                            // The rescan is requested for the path, and then the file is removed.
                            // The result of delete is not checked.
                            new MediaStoreUtils.MediaScanner(getApplicationContext(), f.getPath());
                            f.delete();
                        }
                    } catch (Exception e) {
                    } finally {
                        // Covers an exception thrown mid-scan; after a normal walk the cursor was
                        // already closed above.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    return null;
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity. Only save posts to it, always with message 0.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 ends the save feedback: the spinner stops, the save icon returns in its
            // done state, and the save container is enabled again so the next tap can close the
            // screen. Other codes are ignored.
            if (msg.what == 0) {
                if (progressBar != null) {
                    progressBar.stop();
                }
                if (saveButton != null) {
                    saveButton.setVisibility(View.VISIBLE);
                    saveButton.setImageResource(R.drawable.bg_save_video_done);
                }
                if (saveLayout != null) {
                    saveLayout.setEnabled(true);
                }
            }
        }
    };


    /**
     * Converts the recording to a GIF in the background. onPreExecute swaps the GIF icon for a
     * spinner, and onPostExecute clears isConverting and then either publishes the result or
     * restores the button. As an inner class it reads the path, duration, video size and both GIF
     * paths straight from the activity.
     */
    @SuppressLint("StaticFieldLeak")
    final class GifConvertTask extends AsyncTask<Void, Void, Boolean> {
        private GifConvertTask() {
        }

        /**
         * Runs inside execute on the UI thread, before doInBackground starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            gifButton.setVisibility(View.GONE);
            gifProgressBar.start();
        }

        protected Boolean doInBackground(Void... voids) {
            return convertGif();
        }

        /**
         * On Android 10 and above, success copies the scratch file into the gallery under a fresh
         * timestamped name. It then repoints gifPath at that public path so later share taps find
         * it. On older versions the encoder already wrote to gifPath.
         */
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            isConverting = false;
            if (aBoolean) {
                // On Android 10 and above both branches build the same IMG_ name and differ only
                // in the DCIM subfolder, which matches the one onCreate chose.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ExifHelper.useCameraFolder()) {
                        // The name comes from the current time at completion, not from the video's
                        // own name.
                        String filename = "IMG_" + dateFormat.format(new Date()) + ".gif";
                        gifPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                + File.separator + "Camera" + File.separator + filename;
                        MediaStoreUtils.copyImageToGallery(CameraShowVideoActivity.this, tempGifPath, filename, "Camera");
                    } else {
                        String filename = "IMG_" + dateFormat.format(new Date()) + ".gif";
                        gifPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                + File.separator + "funny camera" + File.separator + filename;
                        MediaStoreUtils.copyImageToGallery(CameraShowVideoActivity.this, tempGifPath, filename, "funny camera");
                    }
                }
                // After success the GIF container stays disabled and shows the done icon.
                gifButton.setVisibility(View.VISIBLE);
                gifButton.setImageResource(R.drawable.ic_video_gif_done);
                gifProgressBar.stop();
                try {
                    ToastUtils.makeText(CameraShowVideoActivity.this, getResources().getString(R.string.video_to_gif_done), 0).show();
                } catch (Exception e) {
                }
                // The scan is requested for gifPath in both version branches. On Android 10 and
                // above that is the repointed gallery path.
                MediaScannerConnection.scanFile(CameraShowVideoActivity.this, new String[]{gifPath}, null, null);
            } else {
                // On failure the normal icon returns and the container is enabled again, so the
                // user can retry; no message is shown.
                gifButton.setVisibility(View.VISIBLE);
                gifButton.setImageResource(R.drawable.bg_gif_video);
                gifProgressBar.stop();
                gifLayout.setEnabled(true);
            }
        }

        /**
         * Samples frames at fixed steps from 0 to videoTime seconds and scales each one. Frame 0
         * goes to GifEncoder through setFirstFrame before start, the rest through addFrame, and
         * then finish is called. Any Exception or Error returns false, including the one
         * frames.get(0) throws when no frames were collected. The retriever is released in every
         * case.
         */
        private Boolean convertGif() {
            MediaMetadataRetriever retriever = null;
            try {
                // 4 frames per second over the whole video, at a quarter of its size
                GifFrameSet frameSet = new GifFrameSet();
                // Four samples per second of video; the step between them is derived from this
                // value below.
                frameSet.frameRate = 4;
                frameSet.startSecond = 0;
                frameSet.endSecond = videoTime;
                // Quarter size by integer division, so 1080 by 1920 gives 270 by 480. A dimension
                // of 0, or any below 4, becomes 0 here, and the loop then uses each frame's own
                // size.
                int width = videoWidth / 4;
                int height = videoHeight / 4;
                frameSet.width = width;
                frameSet.height = height;

                CameraShowVideoActivity activity = CameraShowVideoActivity.this;
                String filePath = videoPath;

                retriever = new MediaMetadataRetriever();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    retriever.setDataSource(activity, MediaStoreUtils.findVideoUri(activity, filePath));
                } else {
                    retriever.setDataSource(filePath);
                }

                // The step in microseconds is 1000000 / 4 = 250000. It is computed in int and then
                // widened to double.
                double interval = (double) (1000000 / frameSet.frameRate);
                int widthF = frameSet.width;
                int heightF = frameSet.height;

                // Timestamps run from 0 up to, but not including, endSecond seconds. For a
                // videoTime of 3 that gives 0, 250000, and so on up to 2750000, which is 12
                // samples. Frames the retriever returns as null are skipped, so the GIF can have
                // fewer.
                for (double timeUs = frameSet.startSecond * 1000000; timeUs < frameSet.endSecond * 1000000; timeUs += interval) {
                    // OPTION_CLOSEST asks for the frame nearest the exact timestamp rather than
                    // the nearest sync frame. This keeps the samples evenly spaced.
                    Bitmap frame = retriever.getFrameAtTime((long) timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                    if (frame != null) {
                        // The fallback size is taken from the first non-null frame only. Once
                        // widthF and heightF are positive, every later frame is scaled to match.
                        if (widthF <= 0) {
                            widthF = frame.getWidth();
                        }

                        if (heightF <= 0) {
                            heightF = frame.getHeight();
                        }

                        // Every scaled frame is held in memory until encoding. A long video
                        // therefore needs memory for all its samples at once, and an
                        // OutOfMemoryError lands in the Error catch as false.
                        frame = Bitmap.createScaledBitmap(frame, widthF, heightF, true);
                        frameSet.frames.add(frame);
                    }
                }
                ArrayList<Bitmap> frames = frameSet.frames;

                // Frame 0 is handed over before start, so the encoder has it when the output is
                // opened; the remaining frames are added after start.
                GifEncoder gifEncoder = new GifEncoder();
                gifEncoder.setFirstFrame(frames.get(0));
                // On Android 10 and above the encoder writes to the private scratch file, and
                // onPostExecute copies it out. Older versions write directly to the public gifPath
                // derived from the video's name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    gifEncoder.start(tempGifPath);
                } else {
                    gifEncoder.start(gifPath);
                }
                int frameCount = frames.size();
                // Starts at 1 because frame 0 was already passed to setFirstFrame. A single-frame
                // list adds nothing here.
                for (int i = 1; i < frameCount; i++) {
                    gifEncoder.addFrame(frames.get(i));
                }
                gifEncoder.finish();
                // True reaches onPostExecute only when finish returns without throwing.
                return true;
            } catch (Exception e) {
                return false;
            } catch (Error e2) {
                return false;
            } finally {
                // Runs on success, on failure and on interruption, and ignores any exception from
                // release itself.
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception e3) {
                    }
                }
            }
        }
    }
}
