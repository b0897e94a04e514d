package com.sky.clientcommon.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * InstallManager: the platform's hidden installPackage is gone here, so the bundled installer hands the APK to a
 * PackageInstaller session; the platform's commit status (played by the test) decides success or failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = InstallTest.CommittedSession.class)
public class InstallTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The platform side of a session: keeps the written APK and the status receiver of the commit. */
    @Implements(PackageInstaller.Session.class)
    public static class CommittedSession extends ShadowPackageInstaller.ShadowSession {
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();
        private IntentSender committedTo;

        @Implementation
        protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) {
            return written;
        }

        @Implementation
        protected void addProgress(float progress) {
        }

        @Implementation
        protected void commit(IntentSender statusReceiver) {
            committedTo = statusReceiver;
        }
    }

    @Test
    public void theApkGoesToAnInstallSessionAndIsDeletedOnlyWhenTheInstallSucceeds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InstallManager manager = new InstallManager(app);
        File apk = tmp.newFile("a.apk");
        byte[] bytes = {1, 2, 3, 4};
        Files.write(apk.toPath(), bytes);

        BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        StrongCallback callback = new StrongCallback() {
            @Override public void onInstallSuccess(String apkPath, String packageName) { results.add(PlatformInstall.INSTALL_SUCCESS); }
            @Override public void onInstallFailed(String apkPath, String packageName, int resultCode, String failMessage) { results.add(resultCode); }
            @Override public boolean isMainThread() { return false; }
        };

        manager.install(apk.getPath(), "com.example.a", callback);
        answer(app.getPackageManager().getPackageInstaller(), PackageInstaller.STATUS_FAILURE, bytes);
        assertEquals(PlatformInstall.ERROR_UNKNOWN, (int) results.poll(20, TimeUnit.SECONDS));
        manager.getExecutor().submit(() -> { }).get(20, TimeUnit.SECONDS); // the install task has ended
        assertTrue("the APK is kept after a failure", apk.exists());

        manager.install(apk.getPath(), "com.example.a", callback);
        answer(app.getPackageManager().getPackageInstaller(), PackageInstaller.STATUS_SUCCESS, bytes);
        assertEquals(PlatformInstall.INSTALL_SUCCESS, (int) results.poll(20, TimeUnit.SECONDS));
        manager.getExecutor().submit(() -> { }).get(20, TimeUnit.SECONDS);
        assertFalse("the APK is deleted after the install", apk.exists());
    }

    @Test
    public void belowApi31TheSelectorAnswersAFailedResult() throws Exception {
        File apk = tmp.newFile("b.apk");
        int sdk = android.os.Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 30);
        app.install.InstallerSelector selector;
        try {
            selector = new app.install.InstallerSelector(RuntimeEnvironment.getApplication());
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }
        assertFalse(selector.install(apk.getPath()).isSuccess());
    }

    /** Waits for the committed session, checks it holds the whole APK, answers its status and ends it. */
    private static void answer(PackageInstaller installer, int status, byte[] expected) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (PackageInstaller.SessionInfo info : installer.getAllSessions()) {
                Object session = Shadow.extract(installer.openSession(info.getSessionId()));
                IntentSender sender = ReflectionHelpers.getField(session, "committedTo");
                if (sender != null) {
                    ByteArrayOutputStream written = ReflectionHelpers.getField(session, "written");
                    assertArrayEquals("the whole APK was written to the session", expected, written.toByteArray());
                    installer.abandonSession(info.getSessionId());
                    sender.getTarget().send(0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status), null, null, null, null, null);
                    return;
                }
            }
            Thread.sleep(100);
        }
        fail("no session was committed");
    }
}
