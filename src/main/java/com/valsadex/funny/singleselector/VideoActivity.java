/*
 * Plays one video, whose path arrives in the "saved_media_file" intent extra, with ExoPlayer on a
 * SurfaceView sized to the video's aspect ratio. It adds play/pause, loop, seeking, six fixed
 * speeds, a details dialog and frame capture. The flags playing, ended and looping are shared by
 * the button listeners, the player-state callback and the lifecycle methods, and they decide both
 * what a tap does and which play-button image is shown. Once the player reports ready, a Handler
 * polls its position to move the seek bar and the position text. A capture runs captureFrame, then
 * saveBitmap (which writes the JPEG and sets shootPath), then showShootDialog, whose buttons and
 * dismiss listener act on shootPath and use shootHandled to decide whether the saved image is
 * kept.
 */
package com.valsadex.funny.singleselector;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.check.TextChecks;
import com.base.common.toast.ToastUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.valsadex.funny.R;
import com.valsadex.funny.editimagesingleselector.util.DensityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.Listener {

    /**
     * Container around the surface; onCreate resizes it to the full screen width and a height
     * derived from the first frame's aspect ratio.
     */
    private FrameLayout videoFrame;
    private SurfaceView surfaceView;

    private ImageView cancelButton;
    private ImageView infoButton;
    private ImageView shootButton;

    // video
    String videoPath;
    /**
     * From Android N on this is the Uri returned by MediaStoreUtils.findVideoUri, and before that
     * the raw path parsed as a Uri. onRestart reuses it to rebuild the player, and onDestroy sets
     * it to null.
     */
    private Uri videoUri;
    /**
     * Counts milliseconds: its max is set to the player duration in STATE_READY, and the polling
     * tick sets its progress to the current position.
     */
    private SeekBar seekBar;
    /**
     * Set to null by releasePlayer, for example after a playback error, so the controls test it
     * before calling into it.
     */
    ExoPlayer player;
    ImageView playButton;
    ImageView loopButton;
    /**
     * Both texts use timeFormat, so 83,000 ms is shown as 01:23.
     */
    private TextView positionText;
    private TextView durationText;
    /**
     * One of the six speed labels carries the selected color at a time. Each speed listener
     * recolors all six.
     */
    TextView speed05Text;
    TextView speed075Text;
    TextView speed1Text;
    TextView speed125Text;
    TextView speed15Text;
    TextView speed2Text;

    /**
     * Starts true because surfaceCreated starts playback on its own. The video_play drawable is
     * shown while this is true and video_pause while it is false.
     */
    boolean playing = true;
    /**
     * Set in STATE_ENDED when looping is off. While it is true, a play tap restarts from 0, a
     * capture uses the full duration, onPause leaves the player alone and onResume restarts from
     * 0.
     */
    boolean ended;
    /**
     * Toggled by the loop button and read only when the player reaches STATE_ENDED, so turning it
     * on after the video has already ended does not restart it.
     */
    boolean looping;

    /**
     * Pixel size of the first decoded frame. It drives the frame layout in onCreate and the width
     * and height rows of the details dialog.
     */
    float videoWidth;
    float videoHeight;

    /**
     * Filled by the details button from the MediaStore row whose DATA column equals videoPath. If
     * no row matches, these fields keep their earlier values, null or 0 on the first open.
     */
    String displayName;
    String dateTaken;
    /**
     * In milliseconds, as read from the MediaStore DURATION column.
     */
    long duration;
    /**
     * File size in bytes, kept as the column's string and parsed when the dialog is shown.
     */
    String size;
    String dataPath;

    // date format
    SimpleDateFormat dateFormat;
    /**
     * "mm:ss" formatted in UTC, so a Date built from a millisecond count reads as elapsed time
     * rather than as a local clock time. dateFormat, by contrast, formats DATE_TAKEN in local
     * time.
     */
    SimpleDateFormat timeFormat;

    // 视频截图
    private String shootPath;
    /**
     * Timestamp with second resolution that is used in capture file names, so two captures in the
     * same second produce the same name.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Set to true by the delete, save and share buttons so that the dismiss listener does not
     * remove the image. The dismiss listener then resets it to false for the next capture dialog.
     */
    private boolean shootHandled = false;

    /**
     * Created on the main thread as a field, so it runs there. Message 0 is the polling tick that
     * moves the position text and the seek bar.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (player != null) {
                        long position = player.getCurrentPosition();
                        positionText.setText(timeFormat.format(new Date(position)));
                        // setProgress from code reaches onProgressChanged with fromUser false, so
                        // the polling does not trigger a seek.
                        seekBar.setProgress((int) position);
                        // Removing any queued tick before posting the next keeps a single tick
                        // pending, even after STATE_READY has posted another one. The loop runs
                        // until STATE_ENDED, without looping, or onDestroy removes message 0.
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All setup sits in one try. Any Exception or OutOfMemoryError here closes the activity,
        // for example a missing extra or a frame that cannot be decoded.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_video);
            videoPath = getIntent().getStringExtra("saved_media_file");
            // From N on the video is addressed through the Uri that MediaStoreUtils.findVideoUri
            // gives for the path. Older releases parse the path string directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoUri = MediaStoreUtils.findVideoUri(this, videoPath);
            } else {
                videoUri = Uri.parse(videoPath);
            }

            videoFrame = findViewById(R.id.video_frame);
            surfaceView = findViewById(R.id.surface_view);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The UTC zone is needed because Date(0) would otherwise be formatted with the local
            // offset, showing a non-zero minute field in zones with half-hour offsets.
            timeFormat = new SimpleDateFormat("mm:ss");
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            cancelButton = findViewById(R.id.btn_cancel);
            infoButton = findViewById(R.id.btn_info);
            playButton = findViewById(R.id.btn_play);
            loopButton = findViewById(R.id.btn_loop);
            shootButton = findViewById(R.id.btn_shoot);
            seekBar = findViewById(R.id.video_sb);
            positionText = findViewById(R.id.video_position_text);
            durationText = findViewById(R.id.video_duration_text);
            speed05Text = findViewById(R.id.speed_0_5);
            speed075Text = findViewById(R.id.speed_0_75);
            speed1Text = findViewById(R.id.speed_1);
            speed125Text = findViewById(R.id.speed_1_25);
            speed15Text = findViewById(R.id.speed_1_5);
            speed2Text = findViewById(R.id.speed_2);

            // The first frame is decoded only to learn the video's pixel size. A null frame makes
            // getWidth throw, and the outer catch then finishes the activity.
            Bitmap bitmap;
            String videoPathRefer = videoPath;
            // From Q on the retriever opens the video through the Uri from findVideoUri, and
            // before that through the file path. The retriever is released right after the frame
            // is taken.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, MediaStoreUtils.findVideoUri(this, videoPathRefer));
                bitmap = retriever.getFrameAtTime();
                retriever.release();
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPathRefer);
                bitmap = retriever.getFrameAtTime();
                retriever.release();
            }

            // Multiplying by 1.0f makes the later division a float division instead of an integer
            // one.
            videoWidth = bitmap.getWidth() * 1.0f;
            videoHeight = bitmap.getHeight() * 1.0f;
            // Example: a 1920×1080 frame gives 0.5625, and on a 1080-px-wide screen the frame
            // becomes 1080 × round(607.5) = 1080 × 608 px. A portrait 1080×1920 frame gives 1.778,
            // and the same screen then gets a 1920 px tall frame.
            float VHRatio = videoHeight / videoWidth;

            // 适配大小
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth();
            params.height = Math.round(ScreenUtils.getScreenWidth() * VHRatio);
            videoFrame.setLayoutParams(params);

            // Playback does not start here. surfaceCreated attaches the surface, seeks to 0 and
            // starts the player once the surface exists.
            surfaceView.getHolder().addCallback(this);

            // The player is built and prepared before any surface exists, so buffering can begin
            // while the view is laid out.
            player = new ExoPlayer.Builder(this).build();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
            MediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(videoUri));
            player.setMediaSource(audioSource);
            player.prepare();
            // Registers this activity for onPlayerError and onPlayerStateChanged, which drive the
            // flags, the duration text and the polling.
            player.addListener(this);

            // The cancel button closes the activity with the same exit animation as the back key
            // in onKeyDown.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            });

            // The whole handler runs inside a try. Any failure, from the query through showing the
            // dialog, ends silently and no dialog appears.
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                                MediaStore.Video.VideoColumns.WIDTH, MediaStore.Video.VideoColumns.HEIGHT, MediaStore.Video.VideoColumns.DURATION, MediaStore.Images.ImageColumns.DATE_TAKEN};
                        // The query has no selection, so it returns every external video row and
                        // the match against videoPath is done in the loop below.
                        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
                        File file = new File(videoPath);
                        if (cursor != null) {
                            try {
                                while (cursor.moveToNext()) {
                                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                    // The comparison continues past a match, so if several rows
                                    // share the path, the last one supplies the values.
                                    if (path.equals(file.getPath())) {
                                        displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                                        dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
                                        size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                        duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                        dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                    }
                                }
                            } finally {
                                cursor.close();
                            }
                        }

                        // The layout has an address row that is hidden for videos and a duration
                        // row that is made visible.
                        View view = View.inflate(VideoActivity.this, R.layout.dialog_detail, null);
                        TextView title = view.findViewById(R.id.title);
                        TextView address = view.findViewById(R.id.address);
                        address.setVisibility(View.GONE);
                        TextView time = view.findViewById(R.id.time);
                        TextView width = view.findViewById(R.id.width);
                        TextView height = view.findViewById(R.id.height);
                        TextView durationText = view.findViewById(R.id.duration);
                        durationText.setVisibility(View.VISIBLE);
                        TextView size = view.findViewById(R.id.size);
                        TextView path = view.findViewById(R.id.path);
                        LinearLayout ok = view.findViewById(R.id.ok);

                        // Removes the text after the last dot, so "clip.mp4" becomes "clip" and
                        // "a.b.mp4" becomes "a.b". A null name is printed as "null" in the title.
                        if (displayName != null) {
                            if (displayName.contains(".")) {
                                int lastIndex = displayName.lastIndexOf(".");
                                displayName = displayName.substring(0, lastIndex);
                            }
                        }

                        title.setText(getResources().getString(R.string.image_title) + ": " + displayName);
                        try {
                            // DATE_TAKEN is a millisecond count stored as a string. A null or
                            // non-numeric value makes Long.valueOf throw, and the row then shows
                            // "failure".
                            time.setText(getResources().getString(R.string.image_time) + ": " + dateFormat.format(Long.valueOf(dateTaken)));
                        } catch (Exception e) {
                            time.setText(getResources().getString(R.string.image_time) + ": " + "failure");
                        }

                        // Width and height come from the frame decoded in onCreate, not from the
                        // MediaStore WIDTH and HEIGHT columns that the query also requests.
                        width.setText(getResources().getString(R.string.image_width) + ": " + Math.round(videoWidth));
                        height.setText(getResources().getString(R.string.image_height) + ": " + Math.round(videoHeight));
                        // Duration is read from MediaStore, so it shows 00:00 when no row matched
                        // and the field is still 0.
                        durationText.setText(getResources().getString(R.string.video_duration) + ": " + timeFormat.format(new Date(duration)));

                        // The qualifier is needed because the local TextView named size hides the
                        // field. Example: 5,000,000 bytes gives 4882 KB, which is over 1024, so it
                        // shows "4 MB" by integer division, while 800,000 bytes shows "781 KB".
                        if (VideoActivity.this.size != null) {
                            if (Long.valueOf(VideoActivity.this.size) / 1024 > 1024) {
                                size.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(VideoActivity.this.size) / 1024 / 1024 + " MB");
                            } else {
                                size.setText(getResources().getString(R.string.image_size) + ": " + Long.valueOf(VideoActivity.this.size) / 1024 + " KB");
                            }
                        } else {
                            size.setText(getResources().getString(R.string.image_size) + ": " + "failure");
                        }

                        path.setText(getResources().getString(R.string.image_path) + ": " + dataPath);

                        final Dialog dialog = new Dialog(VideoActivity.this);
                        dialog.setContentView(view);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        // Looks up the framework title divider by name and makes it transparent
                        // when the dialog has one.
                        View dividerView = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                        if (dividerView != null) {
                            dividerView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // Size and gravity are set on the window after show(). The width is fixed
                        // at 330 dp converted to pixels, and the height wraps the content.
                        dialog.show();
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = (int) Math.round(DensityUtils.dpToPx(VideoActivity.this, 330.0F));
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.gravity = Gravity.CENTER_VERTICAL;
                        dialog.setCancelable(true);
                        // The back key dismisses the dialog, but touches outside it do not.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setAttributes(params);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            });

            // The tap has three outcomes. After the end, it restarts from 0. While playing, it
            // pauses. While paused, it resumes. The icon is video_pause when paused and video_play
            // when playing.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (ended) {
                        // The restart runs 400 ms later, and ended stays true until then. A second
                        // tap inside that window therefore takes this branch again and posts
                        // another restart.
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                ended = false;
                                playing = true;
                                if (player != null) {
                                    player.seekTo(0);
                                    player.setPlayWhenReady(true);
                                }

                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.video_play);
                                }
                            }
                        }, 400);
                    } else {
                        if (playing) {
                            playing = false;
                            if (player != null) {
                                player.setPlayWhenReady(false);
                            }

                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.video_pause);
                            }
                        } else {
                            playing = true;
                            if (player != null) {
                                player.setPlayWhenReady(true);
                            }

                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.video_play);
                            }
                        }
                    }
                }
            });

            // Only the flag and its icon change here. The flag takes effect at the next
            // STATE_ENDED.
            loopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (!looping) {
                        looping = true;
                        loopButton.setImageResource(R.drawable.ic_video_loop_select);
                    } else {
                        looping = false;
                        loopButton.setImageResource(R.drawable.ic_video_loop);
                    }
                }
            });

            // Both branches pass videoPath rather than videoUri. After the end, the content
            // position can lag behind the end, so the full duration is used to capture the final
            // frame.
            shootButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (player != null) {
                        if (ended) {
                            long postitionMillis = player.getDuration();
                            captureFrame(videoPath, postitionMillis);
                        } else {
                            long positionMillis = player.getContentPosition();
                            captureFrame(videoPath, positionMillis);
                        }
                    }
                }
            });

            // Only drags by the user act. Each progress step seeks to that millisecond, resumes
            // playback and clears ended, so a finished video can be restarted by dragging.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (player != null) {
                            player.seekTo(progress);
                            player.setPlayWhenReady(true);
                            playing = true;
                            ended = false;

                            if (playButton != null) {
                                playButton.setImageResource(R.drawable.video_play);
                            }
                        }
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                    // do nothing
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                    // do nothing
                }
            });

            // Same pattern for all six speeds. The label color changes at once, and 400 ms later
            // the runnable sets the speed, restarts from 0 and resumes. PlaybackParameters(float)
            // changes the speed and leaves the pitch at 1.
            speed05Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (player != null) {
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PlaybackParameters pp = new PlaybackParameters(0.5f);
                                player.setPlaybackParameters(pp);
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                                playing = true;
                                ended = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.video_play);
                                }
                            }
                        }, 400);

                        // The chosen label takes the selected color and the other five take the
                        // unselected color.
                        speed05Text.setTextColor(Color.parseColor("#F7B935"));
                        speed075Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed1Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed125Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed15Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed2Text.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }
            });

            // As with 0.5x, but at 0.75x. The selected color moves to the 0.75 label.
            speed075Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (player != null) {
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PlaybackParameters pp = new PlaybackParameters(0.75f);
                                player.setPlaybackParameters(pp);
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                                playing = true;
                                ended = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.video_play);
                                }
                            }
                        }, 400);

                        speed05Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed075Text.setTextColor(Color.parseColor("#F7B935"));
                        speed1Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed125Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed15Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed2Text.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }
            });

            // As with 0.5x, at normal speed. This is the way back to 1.0 after another speed was
            // chosen.
            speed1Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (player != null) {
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PlaybackParameters pp = new PlaybackParameters(1.0f);
                                player.setPlaybackParameters(pp);
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                                playing = true;
                                ended = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.video_play);
                                }
                            }
                        }, 400);

                        speed05Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed075Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed1Text.setTextColor(Color.parseColor("#F7B935"));
                        speed125Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed15Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed2Text.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }
            });

            // As with 0.5x, at 1.25x, and playback restarts from 0.
            speed125Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (player != null) {
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PlaybackParameters pp = new PlaybackParameters(1.25f);
                                player.setPlaybackParameters(pp);
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                                playing = true;
                                ended = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.video_play);
                                }
                            }
                        }, 400);

                        speed05Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed075Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed1Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed125Text.setTextColor(Color.parseColor("#F7B935"));
                        speed15Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed2Text.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }
            });

            // As with 0.5x, at 1.5x, and playback restarts from 0.
            speed15Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (player != null) {
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PlaybackParameters pp = new PlaybackParameters(1.5f);
                                player.setPlaybackParameters(pp);
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                                playing = true;
                                ended = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.video_play);
                                }
                            }
                        }, 400);

                        speed05Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed075Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed1Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed125Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed15Text.setTextColor(Color.parseColor("#F7B935"));
                        speed2Text.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }
            });

            // As with 0.5x, at 2x, and playback restarts from 0.
            speed2Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (player != null) {
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PlaybackParameters pp = new PlaybackParameters(2.0f);
                                player.setPlaybackParameters(pp);
                                player.seekTo(0);
                                player.setPlayWhenReady(true);
                                playing = true;
                                ended = false;
                                if (playButton != null) {
                                    playButton.setImageResource(R.drawable.video_play);
                                }
                            }
                        }, 400);

                        speed05Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed075Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed1Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed125Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed15Text.setTextColor(Color.parseColor("#FFFFFF"));
                        speed2Text.setTextColor(Color.parseColor("#F7B935"));
                    }
                }
            });

            getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
        }  catch (OutOfMemoryError e) {
            finish();
        }
    }

    /**
     * Runs each time the holder creates a surface, not only the first time. Each run reattaches
     * the player, restarts from 0 and resets the position text.
     */
    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (player != null) {
            player.setVideoSurface(holder.getSurface());
            player.seekTo(0);
            player.setPlayWhenReady(true);
            positionText.setText(timeFormat.format(new Date(0)));
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // do nothing
    }

    /**
     * After this, player is null, so the null-checked controls do nothing until onRestart builds a
     * new player.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        releasePlayer();
        ToastUtils.makeText(VideoActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only READY and ENDED act. READY occurs after prepare and again after seeks or buffering, and
     * each time it refreshes the duration, sets the seek bar max and posts a polling tick.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                break;
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_READY:
                if (player != null) {
                    long duration = player.getDuration();
                    long position = player.getCurrentPosition();
                    positionText.setText(timeFormat.format(new Date(position)));
                    durationText.setText(timeFormat.format(new Date(duration)));
                    // Casting to int limits the seek bar range to about 24.8 days in milliseconds.
                    seekBar.setMax((int) duration);
                    seekBar.setProgress((int) position);
                    // A delay of 0 starts the polling loop at once. If a tick is already queued,
                    // the next tick's removeMessages collapses the duplicate.
                    handler.sendEmptyMessageDelayed(0, 0);
                }
                break;
            case Player.STATE_ENDED:
                // With looping on, playback restarts from 0 and the flags return to playing.
                // Polling keeps running because it was never stopped.
                if (looping) {
                    if (player != null) {
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                    }

                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_play);
                    }
                    playing = true;
                    ended = false;
                } else {
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.video_pause);
                    }
                    // Polling continues for another 100 ms before message 0 is removed, and the
                    // playing flag keeps its last value.
                    ended = true;
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                handler.removeMessages(0);
                            }
                        }
                    }, 100);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the activity returns from the stopped state, before onStart and onResume. It
     * discards the old player and builds a new one for the same Uri, attaches the current surface
     * and starts from 0.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        releasePlayer();
        player = new ExoPlayer.Builder(this).build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(VideoActivity.this, Util.getUserAgent(this, getPackageName()));
        MediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(videoUri));
        player.setMediaSource(audioSource);
        player.prepare();
        player.addListener(this);

        // The new player has no surface until this call, because surfaceCreated only fires for
        // newly created surfaces.
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
        playing = true;
        ended = false;
    }

    /**
     * Pauses unless the video has ended, and changes only the icon. The playing flag keeps its
     * value, and onResume resumes without reading it.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            // An ended video is not paused here because it is already stopped, and onResume will
            // restart it from 0.
            if (!ended) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }

                if (playButton != null) {
                    playButton.setImageResource(R.drawable.video_pause);
                }
            }

        } catch (OutOfMemoryError e) {
            // do nothing
        }
    }

    /**
     * Also runs right after onCreate, when the player is prepared but may still be waiting for
     * surfaceCreated to attach the surface.
     */
    @Override
    public void onResume() {
        super.onResume();

        // An ended video restarts from 0 with the flags reset. In any other case playback resumes
        // and the play icon is shown.
        if (ended) {
            if (player != null) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
            }
            playing = true;
            ended = false;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.video_play);
            }
        } else {
            if (player != null) {
                player.setPlayWhenReady(true);
            }

            if (playButton != null) {
                playButton.setImageResource(R.drawable.video_play);
            }
        }
    }

    /**
     * Releases the player, drops the Uri and stops the polling, so no tick touches the views after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        releasePlayer();
        videoUri = null;

        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    /**
     * Releases the player, detaches this listener and sets the field to null. A second call does
     * nothing because of the null check.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * The back key is consumed here and closes the activity with the exit animation. Other keys go
     * to the default handling.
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

    /**
     * This looks through the decor view's children for one whose resource entry name is
     * navigationBarBackground. Only when it is found, and only from Lollipop on, is BarUtils.setNavBarColor called
     * with black.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            boolean haveNavigationBar = false;
            ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
            if (rootView != null) {
                for (int i = 0; i < rootView.getChildCount(); i++) {
                    rootView.getChildAt(i).getContext().getPackageName();
                    // Children without an id are skipped because getResourceEntryName needs a real
                    // resource id.
                    if (rootView.getChildAt(i).getId() != View.NO_ID) {
                        String childName = getResources().getResourceEntryName(rootView.getChildAt(i).getId());
                        if ("navigationBarBackground".equals(childName)) {
                            haveNavigationBar = true;
                            break;
                        }
                    }
                }
            }

            if (haveNavigationBar) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    BarUtils.setNavBarColor(this, Color.BLACK);
                }
            }
        }
    }

    /**
     * positionMillis is in milliseconds and the retriever wants microseconds, so 12,345 ms becomes
     * 12,345,000 µs. OPTION_CLOSEST_SYNC returns the nearest sync frame, so the image can differ
     * from the frame on screen. The frame is saved before the dialog opens, so its buttons see the
     * new shootPath. A null frame or any exception ends the capture silently.
     */
    public final void captureFrame(String path, long positionMillis) {
        try {
            // From Q on the retriever opens the video through the Uri from findVideoUri, and
            // before that through the plain path. The two branches are otherwise the same.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, MediaStoreUtils.findVideoUri(this, path));
                Bitmap frame = retriever.getFrameAtTime(positionMillis * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                retriever.release();
                if (frame == null) {
                    return;
                }

                // save
                saveBitmap(this, frame);
                // show
                showShootDialog(frame);
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                Bitmap frame = retriever.getFrameAtTime(positionMillis * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                retriever.release();
                if (frame == null) {
                    return;
                }

                // save
                saveBitmap(this, frame);
                // show
                showShootDialog(frame);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Shows the captured frame with delete, save and share actions. Those three set shootHandled
     * before dismissing, so the dismiss listener keeps the file. A back-key cancel reaches the
     * listener with shootHandled false and removes the capture.
     */
    private void showShootDialog(Bitmap bitmap) {
        View view = View.inflate(this, R.layout.dialog_shoot, null);
        ImageView image = view.findViewById(R.id.shoot_image);
        ImageView delete = view.findViewById(R.id.shoot_delete);
        ImageView save = view.findViewById(R.id.shoot_save);
        ImageView share = view.findViewById(R.id.shoot_share);

        final Dialog dialog = new Dialog(VideoActivity.this);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View dividerView = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dividerView != null) {
            dividerView.setBackgroundColor(Color.TRANSPARENT);
        }

        image.setImageBitmap(bitmap);
        // Removes the MediaStore row for shootPath, then the file itself. If shootPath is null,
        // the File constructor throws, the catch swallows it, and the dialog is still dismissed.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                shootHandled = true;
                try {
                    File file = new File(shootPath);
                    if (file.exists()) {
                        String[] STORE_IMAGES = {
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DATA
                        };

                        // Every external image row is read, the DATA column is compared in the
                        // loop, and the first match is deleted by _ID before the loop stops.
                        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                if (path != null && path.equals(file.getPath())) {
                                    String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                    getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + id, null);

                                    break;
                                }
                            }

                            cursor.close();
                        }
                        // The scanner is given the path before the file is deleted.
                        new MediaStoreUtils.MediaScanner(getApplicationContext(), file.getPath());
                        file.delete();
                    }
                } catch (Exception e) {
                    // do nothing
                }

                dialog.dismiss();
            }
        });

        // Nothing more is written here, because saveBitmap already saved the image. Local
        // receivers are told the path through the "refresh_video_shoot_image" action and the
        // "video_shoot_image_path" extra.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                shootHandled = true;
                Intent intent = new Intent();
                intent.setAction("refresh_video_shoot_image");
                intent.putExtra("video_shoot_image_path", shootPath);
                LocalBroadcastManager.getInstance(VideoActivity.this).sendBroadcast(intent);

                dialog.dismiss();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                shootHandled = true;
                try {
                    // From N on the stream Uri comes from MediaStoreUtils.findImageUri, and before
                    // that from Uri.fromFile. If the file is missing, the chooser still opens,
                    // without EXTRA_STREAM.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    File picFile = new File(shootPath);
                    if (picFile.exists() && picFile.isFile()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setType("image/*");
                            Uri uri = MediaStoreUtils.findImageUri(VideoActivity.this, picFile.getAbsolutePath());
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                        } else {
                            intent.setType("image/*");
                            Uri uri = Uri.fromFile(picFile);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    // FLAG_ACTIVITY_NEW_TASK is set on the send intent before it is wrapped in the
                    // chooser.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    VideoActivity.this.startActivity(Intent.createChooser(intent, getResources().getString(R.string.image_share)));
                } catch (Exception e) {
                    // do nothing
                }

                // Share sends the same refresh broadcast as save, even when starting the chooser
                // failed, so a shared capture is treated as kept.
                Intent intent = new Intent();
                intent.setAction("refresh_video_shoot_image");
                intent.putExtra("video_shoot_image_path", shootPath);
                LocalBroadcastManager.getInstance(VideoActivity.this).sendBroadcast(intent);

                dialog.dismiss();
            }
        });

        // Fires on every dismissal, including the ones made by the three buttons. With
        // shootHandled false it removes the row and the file as delete does. Otherwise it only
        // resets the flag.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                if (!shootHandled) {
                    try {
                        File file = new File(shootPath);
                        if (file.exists()) {
                            String[] STORE_IMAGES = {
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.DATA
                            };

                            Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    if (path != null && path.equals(file.getPath())) {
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
                    } catch (Exception e) {
                        // do nothing
                    }
                } else {
                    shootHandled = false;
                }
            }
        });

        // Size is applied after show(). The width is the screen width minus 30 dp, so a 1080 px
        // screen at density 3 gives 1080 − 90 = 990 px.
        try {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(30);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * From Q on, the bitmap goes through MediaStoreUtils.saveJpegToGallery, and shootPath is built as
     * the matching DCIM path for the delete and share lookups. Before Q, the JPEG is written to
     * shootPath directly. The package checks are tried in order and the first match wins. Several
     * of them share the same folder.
     */
    static void saveBitmap(VideoActivity activity, Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ExifHelper.useCameraFolder()) {
                // The file name is "IMG_" plus the fileNameFormat timestamp plus ".jpg", built
                // once so that shootPath and the saved file share the same name.
                String displayName = "IMG_" + activity.fileNameFormat.format(new Date()) + ".jpg";
                activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + displayName).getPath();
                MediaStoreUtils.saveJpegToGallery(activity, bitmap, displayName, "Camera");
            } else {
                String displayName = "IMG_" + activity.fileNameFormat.format(new Date()) + ".jpg";
                // dir stays null when none of the TextChecks calls below returns true. In that
                // case shootPath is not reassigned here.
                String dir = null;
                if (TextChecks.isInvalid(activity.getPackageName())) {
                    dir = "one s20 camera";
                    activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + displayName).getPath();
                } else if (TextChecks.isAlwaysTrue(activity.getPackageName())) {
                    dir = "funny camera";
                    activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + displayName).getPath();
                } else if (TextChecks.isAlwaysValid(activity.getPackageName())) {
                    dir = "cool mi camera";
                    activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + displayName).getPath();
                } else if (TextChecks.isBlank(activity.getPackageName())) {
                    dir = "one s10 camera";
                    activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + displayName).getPath();
                } else if (TextChecks.isHidden(activity.getPackageName())) {
                    dir = "s20 camera";
                    activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + displayName).getPath();
                } else if (TextChecks.isDefault(activity.getPackageName())) {
                    dir = "s camera 2";
                    activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + displayName).getPath();
                } else if (TextChecks.isEmpty(activity.getPackageName())) {
                    dir = "funny camera";
                    activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + displayName).getPath();
                } else if (TextChecks.isUnset(activity.getPackageName())) {
                    dir = "one hw camera";
                    activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + displayName).getPath();
                } else if (TextChecks.isPending(activity.getPackageName())) {
                    dir = "photo editor";
                    activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + displayName).getPath();
                } else if (TextChecks.isLocked(activity.getPackageName())) {
                    dir = "funny camera";
                    activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + displayName).getPath();
                }

                // Saves under the display name and folder picked above, with the folder given
                // separately from shootPath.
                MediaStoreUtils.saveJpegToGallery(activity, bitmap, displayName, dir);
            }
        } else {
            // no matching app leaves the path unset
            activity.shootPath = null;
            // Before Q the camera-folder check comes first and the same TextChecks chain follows.
            // Each branch builds its own timestamped name, but only one branch runs.
            if (ExifHelper.useCameraFolder()) {
                activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + ("IMG_" + activity.fileNameFormat.format(new Date()) + ".jpg")).getPath();
            } else if (TextChecks.isInvalid(activity.getPackageName())) {
                activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + ("IMG_" + activity.fileNameFormat.format(new Date()) + ".jpg")).getPath();
            } else if (TextChecks.isAlwaysTrue(activity.getPackageName())) {
                activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + ("IMG_" + activity.fileNameFormat.format(new Date()) + ".jpg")).getPath();
            } else if (TextChecks.isAlwaysValid(activity.getPackageName())) {
                activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + ("IMG_" + activity.fileNameFormat.format(new Date()) + ".jpg")).getPath();
            } else if (TextChecks.isBlank(activity.getPackageName())) {
                activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + ("IMG_" + activity.fileNameFormat.format(new Date()) + ".jpg")).getPath();
            } else if (TextChecks.isHidden(activity.getPackageName())) {
                activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + ("IMG_" + activity.fileNameFormat.format(new Date()) + ".jpg")).getPath();
            } else if (TextChecks.isDefault(activity.getPackageName())) {
                activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + ("IMG_" + activity.fileNameFormat.format(new Date()) + ".jpg")).getPath();
            } else if (TextChecks.isEmpty(activity.getPackageName())) {
                activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + ("IMG_" + activity.fileNameFormat.format(new Date()) + ".jpg")).getPath();
            } else if (TextChecks.isUnset(activity.getPackageName())) {
                activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + ("IMG_" + activity.fileNameFormat.format(new Date()) + ".jpg")).getPath();
            } else if (TextChecks.isPending(activity.getPackageName())) {
                activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + ("IMG_" + activity.fileNameFormat.format(new Date()) + ".jpg")).getPath();
            } else if (TextChecks.isLocked(activity.getPackageName())) {
                activity.shootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "funny camera" + File.separator + ("IMG_" + activity.fileNameFormat.format(new Date()) + ".jpg")).getPath();
            }

            try {
                // A null shootPath makes the File constructor throw. The catch below
                // swallows it, so nothing is written.
                new File(activity.shootPath).getParentFile().mkdirs();
                // The JPEG is written straight to shootPath at quality 100, the highest JPEG
                // setting, and then MediaStoreUtils.saveImage is called with that path.
                FileOutputStream out = new FileOutputStream(activity.shootPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                MediaStoreUtils.saveImage(activity.getApplicationContext(), activity.shootPath);
            } catch (Exception e) {
                // do nothing
            }
        }
    }
}
