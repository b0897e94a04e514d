package com.zennetra.picamera.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zennetra.picamera.R;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.mine.AboutActivity;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.skyhttp.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.CloudServer;

/** About (from the settings tab): the version row checks the store, a newer package is downloaded for the installer; the terms open. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpgradeTest {

    @Test
    public void versionRowSaysUpToDateThenDownloadsANewerPackage() throws Exception {
        SignedIn.session();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.view_version_number).performClick();
        SignedIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(about.getString(R.string.hint_version_is_new), ShadowToast.getTextOfLatestToast());

        byte[] apk = "newer package".getBytes("UTF-8");
        CloudServer.get().publishApk("com.xpt.picamera", 10002, "1.0.2", apk);
        about.findViewById(R.id.view_version_number).performClick();
        SignedIn.idleUntil(() -> ApkVersionManager.getInstance().getApkVersionInfo() != null
                && ApkVersionManager.getInstance().getApkVersionInfo().getAppVersion().getVersionCode() == 10002);
        ApkVersionInfo newer = ApkVersionManager.getInstance().getApkVersionInfo();
        File file = ApkDownloadTasks.apkFile(about, newer);
        SignedIn.idleUntil(() -> !ApkDownloadTasks.isDownloading(newer) && file.exists());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        about.findViewById(R.id.view_service_term).performClick();
        assertEquals(ProtocolActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionRowSaysWhenTheStoreCannotBeReached() throws Exception {
        SignedIn.session();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String cloud = System.getProperty(ApiClient.CLOUD_URL_PROPERTY);
        System.setProperty(ApiClient.CLOUD_URL_PROPERTY, "http://127.0.0.1:1/");   // nothing listens there
        try {
            about.findViewById(R.id.view_version_number).performClick();
            SignedIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(about.getString(R.string.request_apk_version_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty(ApiClient.CLOUD_URL_PROPERTY, cloud);
        }
    }
}
