/*
 * Checks, under Robolectric, what the application object sets up at start: the static getInstance
 * returns that same object, it records the device's total memory in whole megabytes, and it
 * configures the shared OkGo client with itself as context, three retries, no proxy and a
 * 30-second read timeout. It also checks that a process name is recorded.
 */
package com.valsadex.funny.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;

import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Proxy;

@RunWith(RobolectricTestRunner.class)
public class FunnyCameraAppTest {

    @Test
    public void onCreateRunsTheMainProcessSetup() {
        FunnyCameraApp app = (FunnyCameraApp) RuntimeEnvironment.getApplication();
        assertSame(app, FunnyCameraApp.getInstance());

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Two integer divisions round down to whole megabytes, e.g. 3221225472 bytes gives 3072.
        assertEquals(info.totalMem / 1024L / 1024L, FunnyCameraApp.totalMemoryMb);

        OkGo okGo = OkGo.getInstance();
        assertSame(app, okGo.context);
        assertEquals(3, okGo.retryCount);
        assertEquals(Proxy.NO_PROXY, okGo.getOkHttpClient().proxy());
        assertEquals(30000, okGo.getOkHttpClient().readTimeoutMillis());
        assertTrue(FunnyCameraApp.processName != null);
    }
}
