/*
 * Runs as a periodic JobScheduler job that counts today's images in the app's album folder and,
 * within an evening window, posts one high-priority notification that opens
 * ImageProductionActivity. scheduleJob registers job 1001 to repeat hourly and persist, and
 * cancelJob removes it. On each run, onStartJob hands the work to a PhotoCheckTask. Its
 * doInBackground queries MediaStore off the main thread, and its onPostExecute decides whether to
 * post, then calls jobFinished. The boolean is_send_notification in default SharedPreferences
 * allows at most one post per window and is cleared outside it. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, opens FunnyCameraActivity on request.
 */
package com.valsadex.funny.main.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.check.UpdateHelper;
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
import java.util.List;

/**
 * The API 21 requirement matches the availability of JobScheduler and JobService, which this class
 * depends on for its scheduling.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NotificationJobService extends JobService {

    /**
     * The current background check, kept so that a new job run can cancel the previous one before
     * starting its own.
     */
    private PhotoCheckTask photoCheckTask;

    /**
     * Set by onStartJob and read in onPostExecute, which passes it to jobFinished to end the run.
     */
    private JobParameters jobParams;

    /**
     * Set in onCreate. The channel created there and the notify calls in onPostExecute both use
     * it.
     */
    private NotificationManager notificationManager;

    /**
     * Opens FunnyCameraActivity in a fresh task when the local action start_main_activity arrives.
     * It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver newPhotoReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("start_main_activity")) {
                try {
                    Intent intent2 = new Intent(NotificationJobService.this, FunnyCameraActivity.class);
                    // 32768 is FLAG_ACTIVITY_CLEAR_TASK and 268435456 is FLAG_ACTIVITY_NEW_TASK. A
                    // start from a service needs a new task, and clear task drops any activities
                    // already in it.
                    intent2.setFlags(32768);
                    intent2.addFlags(268435456);
                    // The activity starts only if some activity resolves the intent, and the
                    // surrounding catch discards any failure, so a failed launch is silent.
                    if (NotificationJobService.this.getPackageManager().resolveActivity(intent2, 0) != null) {
                        NotificationJobService.this.startActivity(intent2);
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("start_main_activity");
            // LocalBroadcastManager delivers only broadcasts sent inside this process.
            LocalBroadcastManager.getInstance(this).registerReceiver(this.newPhotoReceiver, intentFilter);
            this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from API 26. This channel id must match the one passed to
            // NotificationCompat.Builder in onPostExecute, and IMPORTANCE_HIGH plays the role that
            // setPriority plays on older versions.
            if (Build.VERSION.SDK_INT >= 26) {
                this.notificationManager.createNotificationChannel(new NotificationChannel("com_os14_camera_push", "New photo push", NotificationManager.IMPORTANCE_HIGH));
            }
        } catch (Exception e) {
        }
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int i, int i2) {
        // A JobService can also be started with startService. Only an intent whose action is
        // update_version calls UpdateHelper.checkUpdate with this package name; any other intent
        // goes straight to the default handling.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("update_version")) {
                UpdateHelper.checkUpdate(this, getPackageName());
            }
        }
        return super.onStartCommand(intent, i, i2);
    }

    @Override // android.app.Service
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.newPhotoReceiver);
        super.onDestroy();
    }

    /**
     * Replaces any pending job 1001 with a fresh periodic one, so repeated calls leave one
     * registration. Every Exception and Error is swallowed, so a failure to schedule goes
     * unreported.
     */
    public static void scheduleJob(Context context) {
        try {
            boolean jobExists;
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) {
                return;
            }
            // Looks for an existing job with id 1001, the same id that cancelJob and the builder
            // below use.
            List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
            jobExists = false;
            if (allPendingJobs != null && allPendingJobs.size() > 0) {
                for (JobInfo jobInfo : allPendingJobs) {
                    if (jobInfo.getId() == 1001) {
                        jobExists = true;
                        break;
                    }
                }
            }
            // Cancelling first drops the old schedule, so the replacement starts with a new one.
            if (jobExists) {
                jobScheduler.cancel(1001);
            }
            JobInfo.Builder builder = new JobInfo.Builder(1001, new ComponentName(context, NotificationJobService.class));
            builder.setRequiresDeviceIdle(false);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // Persisted keeps the job across reboots, and 3600000 ms is a one-hour period. The
            // idle and charging settings add no constraint, and NETWORK_TYPE_ANY requires only
            // that some network is connected.
            builder.setPersisted(true);
            builder.setRequiresCharging(false);
            builder.setPeriodic(3600000L);
            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    /**
     * Cancels job 1001 only if it is pending. With no pending jobs, or none with that id, it does
     * nothing. Errors and exceptions are swallowed, as in scheduleJob.
     */
    public static void cancelJob(Context context) {
        try {
            boolean jobExists;
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) {
                return;
            }
            List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
            if (allPendingJobs == null || allPendingJobs.size() <= 0) {
                jobExists = false;
            } else {
                jobExists = false;
                for (JobInfo jobInfo : allPendingJobs) {
                    if (jobInfo.getId() == 1001) {
                        jobExists = true;
                    }
                }
            }
            if (jobExists) {
                jobScheduler.cancel(1001);
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    /**
     * Returning true tells the system that the work continues on the task's background thread. The
     * run ends only when onPostExecute calls jobFinished in its finally block.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // A previous task that is still running is cancelled so only the newest one reports. A
        // cancelled AsyncTask does not run onPostExecute.
        if (photoCheckTask != null) {
            photoCheckTask.cancel(true);
        }
        jobParams = params;
        photoCheckTask = new PhotoCheckTask();
        photoCheckTask.execute();
        return true;
    }

    /**
     * Returning false asks for no retry of the interrupted run. The periodic schedule still fires
     * the next one.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * Counts today's album photos off the main thread and posts on the main thread. It is an inner
     * class because it calls back into the service for context, preferences and jobFinished.
     */
    public final class PhotoCheckTask extends AsyncTask<Void, Void, Integer> {

        PhotoCheckTask() {}

        @Override
        protected final Integer doInBackground(Void[] voidArr) {
            // countTodayPhotos returns 0 on failure rather than null, so onPostExecute can compare
            // the result directly.
            return countTodayPhotos();
        }

        @Override
        protected final void onPostExecute(Integer todayPhotoCount) {
            super.onPostExecute(todayPhotoCount);
            // The outer try/finally makes jobFinished run on every exit path, including the early
            // returns and the caught exceptions below. Passing false asks for no reschedule.
            try {
            long currentTimeMillis = System.currentTimeMillis();
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(currentTimeMillis);
            // HOUR_OF_DAY runs from 0 to 23, and when AM_PM is PM it runs from 12 to 23. So only
            // 21 and 22 pass the window test below: 21:40 can post, while 20:15 or 23:05 resets
            // the flag.
            int hours = instance.get(Calendar.HOUR_OF_DAY);
            int ampm = instance.get(Calendar.AM_PM);

            // With zero photos today, nothing is posted and the flag is left unchanged.
            if (todayPhotoCount > 0) {
                try {
                    if (ampm == Calendar.PM) {
                        // Notify at most once while inside the allowed hours; reset the flag outside them
                        if ((hours < 9 || hours > 10) && (hours < 21 || hours > 22)) {
                            PreferenceManager.getDefaultSharedPreferences(NotificationJobService.this).edit().putBoolean("is_send_notification", false).apply();
                            return;
                        } else if (!PreferenceManager.getDefaultSharedPreferences(NotificationJobService.this).getBoolean("is_send_notification", false)) {
                            // API 26 and up must name a channel, so this branch builds with the
                            // channel id created in onCreate. The branch after it uses the older
                            // constructor and setPriority instead.
                            if (Build.VERSION.SDK_INT >= 26) {
                                Intent intent = new Intent(NotificationJobService.this, ImageProductionActivity.class);
                                // 268468224 is 268435456 plus 32768, which is
                                // FLAG_ACTIVITY_NEW_TASK combined with FLAG_ACTIVITY_CLEAR_TASK,
                                // so a tap opens ImageProductionActivity in a fresh task.
                                intent.setFlags(268468224);
                                intent.putExtra("notification", "notification");
                                // Request code 0 with the same target gives the same PendingIntent
                                // every time. FLAG_IMMUTABLE is passed from API 23, where the flag
                                // exists.
                                PendingIntent activity = PendingIntent.getActivity(NotificationJobService.this, 0, intent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(NotificationJobService.this, "com_os14_camera_push");
                                if (Build.VERSION.SDK_INT >= 21) {
                                    builder.setSmallIcon(R.drawable.notification_status_bar_icon);
                                    // The same PendingIntent serves as both the full-screen intent
                                    // and the content intent, and true marks it as high priority.
                                    builder.setFullScreenIntent(activity, true);
                                    builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                                    builder.setLargeIcon(BitmapFactory.decodeResource(NotificationJobService.this.getResources(), R.drawable.ic_layout));
                                }
                                builder.setWhen(System.currentTimeMillis());
                                builder.setAutoCancel(true);
                                builder.setContentTitle("Funny Camera");
                                // Only the wording depends on the count: 1 gives "1 New photo of
                                // today >>", and 3 gives "3 New photos of today >>".
                                if (todayPhotoCount == 1) {
                                    builder.setTicker("New photo of today");
                                    builder.setContentText(todayPhotoCount+" New photo of today >>");
                                } else {
                                    builder.setTicker("New photos of today");
                                    builder.setContentText(todayPhotoCount+" New photos of today >>");
                                }
                                builder.setContentIntent(activity);
                                builder.setDefaults(Notification.DEFAULT_ALL);
                                Notification build = builder.build();
                                // Id 1 is fixed, so each new post replaces an earlier notification
                                // with that id.
                                notificationManager.notify(1, build);
                                PreferenceManager.getDefaultSharedPreferences(NotificationJobService.this).edit().putBoolean("is_send_notification", true).apply();
                                return;
                            }
                            Intent intent2 = new Intent(NotificationJobService.this, ImageProductionActivity.class);
                            intent2.setFlags(268468224);
                            intent2.putExtra("notification", "notification");
                            PendingIntent activity2 = PendingIntent.getActivity(NotificationJobService.this, 0, intent2, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
                            NotificationCompat.Builder largeIcon = new NotificationCompat.Builder(NotificationJobService.this);
                            if (Build.VERSION.SDK_INT >= 21) {
                                largeIcon.setSmallIcon(R.drawable.notification_status_bar_icon);
                                largeIcon.setFullScreenIntent(activity2, true);
                                largeIcon.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                                largeIcon.setLargeIcon(BitmapFactory.decodeResource(NotificationJobService.this.getResources(), R.drawable.ic_layout));
                            }
                            largeIcon.setWhen(System.currentTimeMillis());
                            largeIcon.setAutoCancel(true);
                            largeIcon.setContentTitle("Funny Camera");
                            if (todayPhotoCount == 1) {
                                largeIcon.setTicker("New photo of today");
                                largeIcon.setContentText(todayPhotoCount+" New photo of today >>");
                            } else {
                                largeIcon.setTicker("New photos of today");
                                largeIcon.setContentText(todayPhotoCount+" New photos of today >>");
                            }
                            largeIcon.setContentIntent(activity2);
                            largeIcon.setDefaults(Notification.DEFAULT_ALL);
                            // 2 is PRIORITY_MAX. On versions without channels, it takes the place
                            // of the channel's high importance.
                            largeIcon.setPriority(2);
                            Notification build2 = largeIcon.build();
                            notificationManager.notify(1, build2);
                            PreferenceManager.getDefaultSharedPreferences(NotificationJobService.this).edit().putBoolean("is_send_notification", true).apply();
                            return;
                        } else {
                            return;
                        }
                    } else {
                        // AM hours always clear the flag, so the next evening window can post
                        // again.
                        PreferenceManager.getDefaultSharedPreferences(NotificationJobService.this).edit().putBoolean("is_send_notification", false).apply();
                        return;
                    }
                } catch (Exception e) {
                    // Any exception while building or posting is dropped, and the finally block
                    // still ends the job.
                    return;
                }
            }
            return;
            } finally {
                NotificationJobService.this.jobFinished(jobParams, false);
            }
        }

        /**
         * Counts MediaStore images whose bucket name equals the album folder name, whose path
         * contains that name, and whose add date falls on today's date. Returns 0 on any
         * exception, including a missing storage permission.
         */
        private Integer countTodayPhotos() {
            int i = 0;
            try {
                AlbumPathResolver albumPathResolver = new AlbumPathResolver(NotificationJobService.this);
                ArrayList<Image> list = new ArrayList<Image>();
                list.clear();
                ArrayList arrayList = new ArrayList();
                File albumDir = AlbumPathResolver.toDirectory(albumPathResolver.getAlbumPath());
                String path = albumDir.getPath();
                // Takes the text after the last separator as the album folder name; for example, a
                // path ending in /Pictures/Album gives Album. Both the bucket filter and the
                // contains check use this name.
                String substring = path.substring(path.lastIndexOf(File.separator) + 1);
                // Selects path and add time for images whose bucket display name equals the folder
                // name, in ascending add time. The name is bound as a selection argument, not
                // concatenated into the selection.
                Cursor query = NotificationJobService.this.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED}, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " =?", new String[]{substring}, MediaStore.MediaColumns.DATE_ADDED);
                if (query != null) {
                    while (query.moveToNext()) {
                        String string = query.getString(query.getColumnIndex(MediaStore.MediaColumns.DATA));
                        long longValue = query.getLong(query.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
                        Image image = new Image(string, longValue, null, 0L);
                        arrayList.add(image);
                    }
                    // The cursor is closed after the loop. If reading a row throws, the outer
                    // catch returns 0.
                    query.close();
                }
                // The comparator's order does not change the result, which only tallies matches.
                Collections.sort(arrayList, new Image());
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    Image image = (Image) it.next();
                    // A null path is skipped rather than dereferenced.
                    if (image.path != null) {
                        if (image.path.contains(substring)) {
                            list.add(image);
                        }
                    }
                }
                ArrayList<Integer> array = new ArrayList<Integer>();
                // Both dates are formatted as year, month and day in the default time zone. Two
                // times match exactly when they fall on the same local calendar day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy MM dd");
                String format = simpleDateFormat.format(new Date());
                if (list.size() > 0) {
                    while (i < list.size()) {
                        // DATE_ADDED holds seconds, so it is multiplied by 1000 to give the
                        // milliseconds Date expects.
                        String format2 = simpleDateFormat.format(new Date(((Image) list.get(i)).dateAdded * 1000));
                        if (format2.equals(format)) {
                            // Only the size of this index list is used, so it works as a counter.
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
}
