/*
 * Runs OkGo file downloads under Robolectric, once against a local FileServer serving a random
 * file and once against a closed port, and checks the written file, the progress reports and the
 * error callback. Recorder is the FileCallback passed to execute; it stores each callback and its
 * await polls the main looper until the success or error response arrives. Each test sets the
 * OkGo.DOWNLOAD_ADDRESS system property before the request, and clearAddress removes it after
 * every test.
 */
package com.lzy.okgo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Served files and download targets live in folders JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearAddress() {
        // Keeps one test's address from reaching the next test in the same JVM.
        System.clearProperty(OkGo.DOWNLOAD_ADDRESS);
    }

    /** Records what a download reports and waits for its end on the main looper. */
    static class Recorder extends FileCallback {
        final List<Progress> progress = new ArrayList<>();
        /**
         * Both stay null until their callback runs; await stops when either is set.
         */
        Response<File> success, error;

        Recorder(File dir) {
            // Every download is written as pack.zip in the given folder.
            super(dir.getPath(), "pack.zip");
        }

        @Override
        public void onSuccess(Response<File> response) {
            success = response;
        }

        @Override
        public void onError(Response<File> response) {
            error = response;
        }

        @Override
        public void downloadProgress(Progress p) {
            progress.add(p);
        }

        /**
         * Waits up to 200 rounds of 50 ms, about ten seconds, and returns even on timeout, leaving
         * the assertNotNull checks to report it.
         */
        Recorder await() throws InterruptedException {
            for (int i = 0; i < 200 && success == null && error == null; i++) {
                Thread.sleep(50);
                // Runs callbacks posted to the main looper, where the recorder's fields get set.
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    @Test
    public void downloadFromTheFileServerArrivesWholeWithProgress() throws Exception {
        byte[] data = new byte[100_000];
        // A fixed seed makes the same 100,000 bytes on each run.
        new Random(7).nextBytes(data);
        File served = new File(folder.newFolder("root"), "packs/pack.zip");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), data);
        // The server root is the root folder, two levels above the file, so the request path
        // /packs/pack.zip names it.
        FileServer server = new FileServer(served.getParentFile().getParentFile());
        try {
            System.setProperty(OkGo.DOWNLOAD_ADDRESS, server.address());
            // The fixed address a caller names goes to the server that the setting points at.
            Recorder recorder = new Recorder(folder.newFolder("out"));
            OkGo.<File>get("http://203.0.113.10/packs/pack.zip").tag("pack").execute(recorder);
            recorder.await();

            assertNotNull(recorder.success);
            assertArrayEquals(data, Files.readAllBytes(recorder.success.body().toPath()));
            // More than one report shows the file arrived in steps; the last must show the full
            // size, both received and total.
            assertTrue(recorder.progress.size() > 1);
            Progress last = recorder.progress.get(recorder.progress.size() - 1);
            assertEquals(data.length, last.currentSize);
            assertEquals(data.length, last.totalSize);
        } finally {
            server.stop();
        }
    }

    @Test
    public void downloadFromAClosedPortReportsAnError() throws Exception {
        int port;
        // Port 0 asks the system for a free port, and closing the socket leaves no listener on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(OkGo.DOWNLOAD_ADDRESS, "http://127.0.0.1:" + port);
        Recorder recorder = new Recorder(folder.newFolder("out"));
        OkGo.<File>get("http://203.0.113.10/packs/pack.zip").execute(recorder);
        recorder.await();

        assertNotNull(recorder.error);
        // The error response must also read as unsuccessful, and no success may have been
        // reported.
        assertFalse(recorder.error.isSuccessful());
        assertEquals(null, recorder.success);
    }
}
