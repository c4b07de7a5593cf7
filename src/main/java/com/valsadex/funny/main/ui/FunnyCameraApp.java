/*
 * Application subclass that loads the camerapp native library, installs MultiDex, and sets up
 * process-wide state in onCreate. That state is the singleton instance, total device memory in
 * megabytes, an OkGo HTTP client with 30-second timeouts and no proxy, utility initialisation, the
 * process name and a Samsung-only lifecycle callback. The main process also runs the native
 * initApp, a reflective clipboard call and a replacement uncaught-exception handler; other
 * processes instead set a WebView data directory suffix on API 28 and later. Setup failures are
 * swallowed so startup continues. The public static camera and recording flags are declared here
 * but never written by this class.
 */
package com.valsadex.funny.main.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadSystemException;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;
import com.valsadex.funny.main.util.ScreenUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class FunnyCameraApp extends Application {

    public static boolean isBurstShutterHeld;
    public static boolean isTapToRecordMode;
    /**
     * Assigned at the start of setup in both onCreate branches; getInstance returns null before
     * onCreate runs.
     */
    public static FunnyCameraApp instance;
    public static List<Camera.Size> supportedPreviewSizes;
    public static boolean isHoldRecordingActive;
    private ActivityManager activityManager;
    private long totalMemory;
    /**
     * Total device RAM in MiB, copied from totalMemory in onCreate; it stays 0 until then.
     */
    public static long totalMemoryMb;
    public static boolean isFrontCameraSupported;
    public static boolean isFrontFlashOn;
    public static boolean isHdrSupported;
    public static boolean isFlashSupported;
    private ActivityManager.MemoryInfo memoryInfo;
    public static boolean isHoldToRecordMode;
    public static boolean isTablet;
    public static boolean isTapRecordingActive;
    public static String processName;
    /**
     * The one static flag here with a true default.
     */
    public static boolean isSquareRatioSupported = true;
    public static boolean isTrialVersion;
    /**
     * The handler that was installed before onCreate replaced it; the replacement forwards most
     * throwables to it.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    static {
        // Runs when the class is loaded, before any Application callback, so the native initApp
        // can resolve. A missing library throws UnsatisfiedLinkError at this point.
        System.loadLibrary("camerapp");
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex.install has to run in attachBaseContext, before onCreate, so that classes from
        // secondary dex files are available to later code.
        MultiDex.install(this);
    }

    /**
     * Implemented in the camerapp native library; it is called only from the main-process branch
     * of onCreate on API 21 and later.
     */
    public static native void initApp();

    public static FunnyCameraApp getInstance() {
        return instance;
    }

    public static long getTotalMemoryMb() {
        return FunnyCameraApp.totalMemoryMb;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both branches repeat most of the setup. Only the main process gets the native init, the
        // clipboard call and the crash handler; only other processes get the WebView suffix.
        if (isMainProcess()) {
            FunnyCameraApp.instance = this;
            this.activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            this.memoryInfo = new ActivityManager.MemoryInfo();
            this.activityManager.getMemoryInfo(this.memoryInfo);
            // Dividing bytes by 1024 twice gives MiB; for example, 4294967296 bytes becomes 4096.
            this.totalMemory = memoryInfo.totalMem / 1024L / 1024L;
            FunnyCameraApp.totalMemoryMb = this.totalMemory;
            // Both Exception and Error are caught, so a failure stops the rest of this block
            // without stopping onCreate.
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // Read, write and connect timeouts are each 30000 ms, and NO_PROXY makes requests
                // ignore any system proxy.
                builder.readTimeout(30000L, TimeUnit.MILLISECONDS);
                builder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
                builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
                builder.proxy(Proxy.NO_PROXY);
                // Same rule as FunnyCameraApp$1: an empty hostname or peer host, or any exception,
                // is rejected; otherwise the platform default verifier decides.
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public final boolean verify(String hostname, SSLSession session) {
                        try {
                            if (TextUtils.isEmpty(hostname) || TextUtils.isEmpty(session.getPeerHost())) {
                                return false;
                            }
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        } catch (Exception exception) {
                            return false;
                        }
                    }
                });
                OkHttpClient client = builder.build();
                OkGo okGo = OkGo.getInstance();
                okGo.context = this;
                // OkGo gets this context and the built client, and retryCount is set to 3 on the
                // instance that setOkHttpClient returns.
                okGo.setOkHttpClient(client).retryCount = 3;
                Utils.init(this);
                ScreenUtil.init(this);
                FunnyCameraApp.processName = com.blankj.utilcode.util.ProcessUtils.getCurrentProcessName();
                FunnyCameraApp.SamsungEmergencyFix.registerForSamsung(this);
            } catch (Exception ignored) {
            } catch (Error ignored) {
            }
            // initApp and the reflective lookup share one try, so an Exception from the native
            // call skips the clipboard step. An UnsatisfiedLinkError is an Error and is not caught
            // here.
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    initApp();
                    // Looks up the class by name and invokes its static getInstance(Context) with
                    // this application; where the class does not exist, ClassNotFoundException is
                    // caught and ignored.
                    Class<?> clazz = Class.forName("android.sec.clipboard.ClipboardUIManager");
                    Method method = clazz.getDeclaredMethod("getInstance", new Class[]{android.content.Context.class});
                    method.setAccessible(true);
                    method.invoke(null, new Object[]{this});
                } catch (Exception ignored) {
                }
            }
            // Saved before it is replaced so the new handler can delegate to it.
            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public final void uncaughtException(Thread thread, Throwable throwable) {
                    try {
                        if (throwable != null) {
                            // TimeoutException kills the process outright, and so does
                            // DeadSystemException on API 24 and later. Every other throwable,
                            // including null, goes to the saved default handler.
                            if (throwable instanceof TimeoutException) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                                return;
                            }
                            if (Build.VERSION.SDK_INT >= 24) {
                                if (throwable instanceof DeadSystemException) {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                    return;
                                }
                                defaultExceptionHandler.uncaughtException(thread, throwable);
                                return;
                            }
                            defaultExceptionHandler.uncaughtException(thread, throwable);
                            return;
                        }
                        defaultExceptionHandler.uncaughtException(thread, throwable);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            // Returning here keeps the non-main setup below from running in the main process.
            return;
        }
        try {
            // Non-main processes repeat the memory, HTTP and utility setup inside an outer try
            // that silences any failure.
            instance = this;
            this.activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            this.memoryInfo = new ActivityManager.MemoryInfo();
            this.activityManager.getMemoryInfo(this.memoryInfo);
            this.totalMemory = memoryInfo.totalMem / 1024L / 1024L;
            FunnyCameraApp.totalMemoryMb = this.totalMemory;

            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.readTimeout(30000L, TimeUnit.MILLISECONDS);
                builder.writeTimeout(30000L, TimeUnit.MILLISECONDS);
                builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
                builder.proxy(Proxy.NO_PROXY);
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public final boolean verify(String hostname, SSLSession session) {
                        try {
                            if (TextUtils.isEmpty(hostname) || TextUtils.isEmpty(session.getPeerHost())) {
                                return false;
                            }
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        } catch (Exception exception) {
                            return false;
                        }
                    }
                });
                OkHttpClient client = builder.build();
                OkGo okGo = OkGo.getInstance();
                okGo.context = this;
                okGo.setOkHttpClient(client).retryCount = 3;
                Utils.init(this);
                ScreenUtil.init(this);
                FunnyCameraApp.processName = com.blankj.utilcode.util.ProcessUtils.getCurrentProcessName();
                FunnyCameraApp.SamsungEmergencyFix.registerForSamsung(this);
            } catch (Exception ignored) {
            } catch (Error ignored) {
            }
            if (Build.VERSION.SDK_INT >= 28) {
                // Gives this process's WebView its own data directory suffix. From Android 9,
                // processes of one app that use WebView need distinct directories, and the suffix
                // must be set before any WebView is created.
                WebView.setDataDirectorySuffix("com.valsadex.funny.web");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Scans the running app processes for the one whose pid matches this process and returns its
     * name, or null when none matches.
     */
    private String getCurrentProcessName() {
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService("activity");
        String name = null;
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : activityManager.getRunningAppProcesses()) {
            if (runningAppProcessInfo.pid == myPid)
                name = runningAppProcessInfo.processName;
        }
        return name;
    }

    /**
     * Treats the process as main when its name equals the package name, the default name of an
     * app's main process. A null name or any exception also counts as main.
     */
    private boolean isMainProcess() {
        try {
            String currentProcess = getCurrentProcessName();
            if (currentProcess != null) {
                boolean isMain;
                String packageName = getApplicationContext().getPackageName();
                if (packageName.equals(currentProcess)) {
                    isMain = true;
                } else {
                    isMain = false;
                }
                return isMain;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Lifecycle callback registered only on Samsung devices running API 19 to 24. When any
     * activity is destroyed, it sets mContext on the static SemEmergencyManager instance to the
     * application through reflection, then unregisters itself, so it acts at most once.
     */
    public static final class SamsungEmergencyFix implements Application.ActivityLifecycleCallbacks {
        private Application application;

        private SamsungEmergencyFix(Application application) {
            this.application = application;
        }

        public static void registerForSamsung(Application application) {
            // String.equals is case-sensitive, so only the exact lowercase manufacturer value
            // matches.
            if (Build.MANUFACTURER.equals("samsung") &&
                    Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT <= 24)
                application.registerActivityLifecycleCallbacks(new SamsungEmergencyFix(application));
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            try {
                Class<?> samsungClass = Class.forName("com.samsung.android.emergencymode.SemEmergencyManager");
                Field managerField = samsungClass.getDeclaredField("sInstance");
                managerField.setAccessible(true);
                // get(null) reads the static field; if it holds null, the set below throws and the
                // exception is ignored.
                Object sInstance = managerField.get(null);
                Field contextField = samsungClass.getDeclaredField("mContext");
                contextField.setAccessible(true);
                contextField.set(sInstance, this.application);
            } catch (Exception ignored) {
            }
            // Unregistering runs even when the reflection fails, so the callback handles only one
            // destroy.
            this.application.unregisterActivityLifecycleCallbacks(this);
        }

        @Override
        public final void onActivityPaused(Activity activity) {
        }

        @Override
        public final void onActivityResumed(Activity activity) {
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public final void onActivityStarted(Activity activity) {
        }

        @Override
        public final void onActivityStopped(Activity activity) {
        }
    }
}
