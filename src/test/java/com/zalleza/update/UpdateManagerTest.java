/*
 * Robolectric tests of UpdateManager and its ApkDownloader against the local PlatformServer, with
 * a Recorder used directly as the UpdateCallback. All results arrive asynchronously and are
 * awaited through the main looper.
 */
package com.zalleza.update;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.zalleza.Recorder;
import com.zalleza.TestPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Path served;
    private HttpServer server;
    private Recorder game;
    private UpdateManager manager;

    @Before
    public void setUp() throws Exception {
        served = folder.getRoot().toPath();
        server = TestPlatform.start(served);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This Recorder is not registered with Platform; it serves only as the update callback.
        game = new Recorder();
        manager = new UpdateManager(activity, game);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void versionInfoReachesTheGame() throws Exception {
        manager.checkUpdate();
        assertTrue(game.await("update info"));
        assertEquals(3, game.version.getVersionCode());
        assertEquals("1.3.0", game.version.getVersionName());
        assertEquals(TestPlatform.SERVER_URL + "/files/game.apk", game.version.getVersionUrl());
        assertEquals("2026-12-01", game.version.getUpdateTime());
        // An isMust written as the string 1 reads as true, and 0 reads as false after the rewrite
        // below.
        assertTrue(game.version.isMust());
        // The events are cleared so the second await waits for a new update info instead of
        // matching the first one.
        TestPlatform.writeVersion(served, "0");
        game.events.clear();
        manager.checkUpdate();
        assertTrue(game.await("update info"));
        assertFalse(game.version.isMust());
    }

    @Test
    public void unreachableServerGivesUpdateError() throws Exception {
        // With the server stopped, the request fails and the check must end in update error.
        server.stop(0);
        manager.checkUpdate();
        assertTrue(game.await("update error"));
    }

    @Test
    public void downloadSavesTheApkUnderItsName() throws Exception {
        ApkDownloader downloader = manager.getApkDownloader();
        // The 2 MiB file gives a total and a downloaded size of 2 in MB, and the saved copy must
        // match it byte for byte under the given name.
        downloader.startDownload(TestPlatform.SERVER_URL + "/files/game.apk", "game-1.3.0.apk");
        assertTrue(game.await("download finished"));
        // Exactly one progress entry is expected because Recorder collapses repeated progress
        // calls.
        assertEquals("[download start, download progress, download finished]", game.events.toString());
        assertEquals(2, downloader.getTotalMb());
        assertEquals(2, downloader.getDownloadedMb());
        File apk = new File(downloader.getSaveDir(), "game-1.3.0.apk");
        assertArrayEquals(Files.readAllBytes(served.resolve("game.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void cancelledDownloadLeavesNoFile() throws Exception {
        ApkDownloader downloader = manager.getApkDownloader();
        downloader.startDownload(TestPlatform.SERVER_URL + "/files/game.apk", "game-1.3.0.apk");
        // The download is cancelled right after it starts; the test expects no finished event and
        // an empty save directory.
        downloader.cancelDownload();
        assertTrue(game.await("download cancelled"));
        assertFalse(game.events.contains("download finished"));
        assertEquals(0, new File(downloader.getSaveDir()).list().length);
    }

    @Test
    public void missingApkFailsAndALaterDownloadStillWorks() throws Exception {
        ApkDownloader downloader = manager.getApkDownloader();
        downloader.startDownload(TestPlatform.SERVER_URL + "/files/none.apk", "game-1.3.0.apk");
        assertTrue(game.await("download failed"));
        // After a failure, a second download on the same downloader must still finish.
        Thread.sleep(100);
        downloader.startDownload(TestPlatform.SERVER_URL + "/files/game.apk", "game-1.3.0.apk");
        assertTrue(game.await("download finished"));
    }
}
