package com.sky.clientcommon.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;



import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** InstallManager hands the APK to the platform installer, then the bundled one, and reports the answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstallTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void installManagerReportsTheFailureOfAPlatformWithoutSilentInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = tmp.newFile("a.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        final int[] code = {1};
        final CountDownLatch done = new CountDownLatch(1);
        new InstallManager(app).install(apk.getPath(), "com.example.a", new StrongCallback() {
            @Override public void onInstallSuccess(String apkPath, String packageName) { done.countDown(); }
            @Override public void onInstallFailed(String apkPath, String packageName, int resultCode, String failMessage) {
                code[0] = resultCode;
                done.countDown();
            }
            @Override public boolean isMainThread() { return false; }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // no hidden installPackage here and no installer in the bundled jar: platform then fallback fail
        assertEquals(PlatformInstall.ERROR_UNKNOWN, code[0]);
        assertTrue("the APK is kept after a failure", apk.exists());
    }
}
