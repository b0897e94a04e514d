package com.zennetra.picamera.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zennetra.picamera.skyhttp.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.CloudServer;

/** The app-update check (About's version row): the store's answer, and a newer package downloaded. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpgradeTest {

    private String cloud;

    @Before
    public void startCloud() {
        cloud = CloudServer.start();
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, cloud);
    }

    @After
    public void clearSetting() {
        System.clearProperty(ApiClient.CLOUD_URL_PROPERTY);
    }

    private static ApkVersionInfo askStore() throws Exception {
        ApkVersionResponse response = ApiClient.getUpgradeApi().queryAppByPkgName("com.xpt.picamera").execute().body();
        assertEquals(0, response.getCode());
        return response.getAppDetails();
    }

    @Test
    public void sameVersionIsNoUpdateAndANewerOneIsDownloadedForTheInstaller() throws Exception {
        assertFalse(ApkInstaller.hasNewVersion(askStore()));

        byte[] apk = "newer package".getBytes("UTF-8");
        CloudServer.get().publishApk("com.xpt.picamera", 10002, "1.0.2", apk);
        ApkVersionInfo newer = askStore();
        assertTrue(ApkInstaller.hasNewVersion(newer));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApkInstaller.startUpgrade(newer, activity);
        File file = ApkDownloadTasks.apkFile(activity, newer);
        for (int i = 0; i < 250 && (ApkDownloadTasks.isDownloading(newer) || !file.exists()); i++) {
            Thread.sleep(20);
        }
        assertFalse(ApkDownloadTasks.isDownloading(newer));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
