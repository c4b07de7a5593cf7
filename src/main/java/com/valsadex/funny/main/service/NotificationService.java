/*
 * Runs as a started Service that uses a Handler loop to check repeatedly whether to post a
 * notification about today's photos in the app's album. onStartCommand clears any pending
 * callbacks and runs checkRunnable at once. Each run then schedules the next by sending handler a
 * message, and handler re-posts checkRunnable after a delay. Inside the evening window, if
 * is_send_notification in default SharedPreferences is still false, a PhotoNotifyTask counts
 * photos off the main thread and, if there are any, posts notification 1 and sets the flag.
 * onDestroy tears down the receiver, the loop, the task and all notifications.
 */
package com.valsadex.funny.main.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsadex.funny.R;
import com.valsadex.funny.main.ui.FunnyCameraActivity;
import com.valsadex.funny.main.util.AlbumPathResolver;
import com.valsadex.funny.singleselector.ImageProductionActivity;
import com.valsadex.funny.singleselector.entry.Image;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public class NotificationService extends Service {

    /**
     * The latest count task. A new check cancels it before starting another, and onDestroy cancels
     * it too.
     */
    private PhotoNotifyTask photoCountTask;
    private NotificationManager notificationManager;
    /**
     * Its inSampleSize is set in onCreate, and it is used once to decode a reduced thumbnail.
     */
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * A downsampled large icon, used only below API 21. From API 21 up, the full resource is
     * decoded for each notification.
     */
    private Bitmap thumbnail;

    /**
     * Each startService reaches onStartCommand, which resets the loop, so this call both starts
     * and restarts checking. Any Exception or Error is dropped.
     */
    public static void startNotificationService(Context context) {
        try {
            context.startService(new Intent(context, NotificationService.class));
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    /**
     * Stopping the service runs onDestroy, which ends the loop and removes posted notifications.
     */
    public static void stopNotificationService(Context context) {
        try {
            context.stopService(new Intent(context, NotificationService.class));
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    @Override // android.app.Service
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // inSampleSize 3 asks the decoder for about a third of the width and height, roughly a
        // ninth of the pixels.
        this.decodeOptions.inSampleSize = 3;
        this.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_layout, this.decodeOptions);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("start_main_activity");
        // Registered here and removed in onDestroy. Only in-process local broadcasts with
        // start_main_activity reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.startMainReceiver, intentFilter);
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int flags2) {
        // Removing all callbacks first keeps repeated starts from stacking several check loops.
        // The fresh check runs on the next pass of the handler's looper.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.post(this.checkRunnable);
        return super.onStartCommand(intent, flags, flags2);
    }

    @Override // android.app.Service
    public void onDestroy() {
        // Each release is guarded by a null check. cancelAll also removes any notification this
        // service posted.
        super.onDestroy();
        if (this.startMainReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.startMainReceiver);
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.photoCountTask != null) {
            this.photoCountTask.cancel(true);
            this.photoCountTask = null;
        }
        if (this.notificationManager != null) {
            this.notificationManager.cancelAll();
        }
    }

    /**
     * Counts today's album photos on a worker thread and posts on the main thread. checkRunnable
     * decides when to start it.
     */
    public final class PhotoNotifyTask extends AsyncTask<Void, Void, Integer> {

        PhotoNotifyTask() {
        }

        @Override // android.os.AsyncTask
        protected final Integer doInBackground(Void[] voidArr) {
            return countTodayPhotos();
        }

        @Override // android.os.AsyncTask
        protected final void onPostExecute(Integer todayPhotoCount) {
            super.onPostExecute(todayPhotoCount);
            // Zero photos posts nothing and leaves the flag false, so the next check inside the
            // window counts again.
            if (todayPhotoCount > 0) {
                try {
                    Intent intent = new Intent(NotificationService.this, ImageProductionActivity.class);
                    // 268468224 is FLAG_ACTIVITY_NEW_TASK plus FLAG_ACTIVITY_CLEAR_TASK, so a tap
                    // opens ImageProductionActivity in a fresh task.
                    intent.setFlags(268468224);
                    intent.putExtra("notification", "notification");
                    PendingIntent activity = PendingIntent.getActivity(NotificationService.this, 0, intent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
                    // Built without a channel id, so the setPriority(2) call below, which is
                    // PRIORITY_MAX, sets the ranking.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(NotificationService.this);
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder.setSmallIcon(R.drawable.notification_status_bar_icon);
                        builder.setFullScreenIntent(activity, true);
                        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                        builder.setLargeIcon(BitmapFactory.decodeResource(NotificationService.this.getResources(), R.drawable.ic_layout));
                    } else {
                        // Below API 21, the smaller thumbnail decoded in onCreate is reused
                        // instead of decoding again.
                        builder.setSmallIcon(R.drawable.notification_status_bar_icon);
                        builder.setLargeIcon(NotificationService.this.thumbnail);
                    }
                    builder.setWhen(System.currentTimeMillis());
                    builder.setAutoCancel(true);
                    builder.setContentTitle("Funny Camera");
                    if (todayPhotoCount == 1) {
                        builder.setTicker("New photo of today");
                        builder.setContentText(todayPhotoCount + " New photo of today >>");
                    } else {
                        builder.setTicker("New photos of today");
                        builder.setContentText(todayPhotoCount + " New photos of today >>");
                    }
                    builder.setContentIntent(activity);
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    builder.setPriority(2);
                    Notification build = builder.build();
                    // Fixed id 1 replaces any previous notification. Setting the flag afterwards
                    // blocks further posts until a check outside the window clears it.
                    NotificationService.this.notificationManager.notify(1, build);
                    PreferenceManager.getDefaultSharedPreferences(NotificationService.this).edit().putBoolean("is_send_notification", true).apply();
                } catch (Exception e) {
                }
            }
        }

        /**
         * Reads path and add time for each image in the bucket named after the album folder and
         * keeps those whose path contains that name. It returns how many were added on the current
         * local day, and any exception yields 0.
         */
        private Integer countTodayPhotos() {
            int i = 0;
            try {
                AlbumPathResolver albumPathResolver = new AlbumPathResolver(NotificationService.this);
                ArrayList<Image> list = new ArrayList<Image>();
                list.clear();
                ArrayList arrayList = new ArrayList();
                File albumDir = AlbumPathResolver.toDirectory(albumPathResolver.getAlbumPath());
                String path = albumDir.getPath();
                // The folder name is the text after the last separator of the album path, and it
                // serves both as the bucket filter and as the path check.
                String substring = path.substring(path.lastIndexOf(File.separator) + 1);
                Cursor query = NotificationService.this.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED}, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " =?", new String[]{substring}, MediaStore.MediaColumns.DATE_ADDED);
                if (query != null) {
                    while (query.moveToNext()) {
                        String string = query.getString(query.getColumnIndex(MediaStore.MediaColumns.DATA));
                        long longValue = query.getLong(query.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
                        Image image = new Image(string, longValue, null, 0L);
                        arrayList.add(image);
                    }
                    query.close();
                }
                // The comparator's order has no effect on the count.
                Collections.sort(arrayList, new Image());
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    Image image = (Image) it.next();
                    if (image.path != null) {
                        if (image.path.contains(substring)) {
                            list.add(image);
                        }
                    }
                }
                ArrayList<Integer> array = new ArrayList<Integer>();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MM dd");
                String format = simpleDateFormat.format(new Date());
                if (list.size() > 0) {
                    while (i < list.size()) {
                        // DATE_ADDED is in seconds, so it is multiplied by 1000 for Date; a match
                        // needs the same local year, month and day as now.
                        String format2 = simpleDateFormat.format(new Date(((Image) list.get(i)).dateAdded * 1000));
                        if (format2.equals(format)) {
                            array.add(i);
                        }
                        i++;
                    }
                }
                return array.size();
            } catch (SecurityException e) {
                return 0;
            } catch (Exception e2) {
                return 0;
            }
        }
    }

    /**
     * A Handler built with no arguments binds to the constructing thread's looper, which for a
     * service is the main thread, so checkRunnable and task starts run there. Message 0 re-posts
     * after 1800000 ms and message 1 after 7200000 ms.
     */
    private Handler handler = new Handler() {
        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                NotificationService.this.handler.postDelayed(NotificationService.this.checkRunnable, 1800000L);
            } else if (message.what == 1) {
                NotificationService.this.handler.postDelayed(NotificationService.this.checkRunnable, 7200000L);
            }
        }
    };

    /**
     * Each run decides whether to count photos and then always sends a message that schedules the
     * next run, so the loop lasts until removeCallbacksAndMessages.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override // java.lang.Runnable
        public final void run() {
            long currentTimeMillis = System.currentTimeMillis();
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(currentTimeMillis);
            int hours = instance.get(Calendar.HOUR_OF_DAY);
            // When AM_PM is PM, HOUR_OF_DAY runs from 12 to 23, so only 21 and 22 fall inside the
            // window below; 20 or 23 resets the flag instead.
            int ampm = instance.get(Calendar.AM_PM);
            // During AM hours the next check is 2 hours away. During PM hours it is 30 minutes
            // away.
            if (ampm == Calendar.PM) {
                // Outside the allowed hours: check again later and reset the sent flag
                if ((hours < 9 || hours > 10) && (hours < 21 || hours > 22)) {
                    PreferenceManager.getDefaultSharedPreferences(NotificationService.this).edit().putBoolean("is_send_notification", false).apply();
                } else if (!PreferenceManager.getDefaultSharedPreferences(NotificationService.this).getBoolean("is_send_notification", false)) {
                    if (NotificationService.this.photoCountTask != null) {
                        // Cancelling before replacing keeps at most one count task running.
                        NotificationService.this.photoCountTask.cancel(true);
                    }
                    NotificationService.this.photoCountTask = new PhotoNotifyTask();
                    NotificationService.this.photoCountTask.execute();
                }
                NotificationService.this.handler.sendEmptyMessage(0);
            } else {
                NotificationService.this.handler.sendEmptyMessage(1);
                PreferenceManager.getDefaultSharedPreferences(NotificationService.this).edit().putBoolean("is_send_notification", false).apply();
            }
        }
    };

    /**
     * Opens FunnyCameraActivity in a new, cleared task when the local start_main_activity
     * broadcast arrives.
     */
    private BroadcastReceiver startMainReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("start_main_activity")) {
                Intent intent2 = new Intent(NotificationService.this, FunnyCameraActivity.class);
                // 32768 is FLAG_ACTIVITY_CLEAR_TASK. The 268435456 added next is
                // FLAG_ACTIVITY_NEW_TASK, which a start from a service context needs.
                intent2.setFlags(32768);
                intent2.addFlags(268435456);
                NotificationService.this.startActivity(intent2);
            }
        }
    };
}
