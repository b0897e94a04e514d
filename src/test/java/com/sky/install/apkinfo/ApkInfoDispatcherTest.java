package com.sky.install.apkinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** ApkInfoDispatcher reads the package name and version of an APK file (sample.apk: manifest only). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkInfoDispatcherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsThePackageOfAnApkAndNothingOfAnotherFile() throws Exception {
        File apk = tmp.newFile("sample.apk");
        try (InputStream in = getClass().getResourceAsStream("/apkinfo/sample.apk")) {
            Files.copy(in, apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        Object pkg = ApkInfoDispatcher.getPackageInfo(apk);
        assertEquals("com.example.sample", ApkInfoDispatcher.getPackageName(pkg));
        assertEquals(7, ApkInfoDispatcher.getVersionCode(pkg));
        assertEquals("1.7", ApkInfoDispatcher.getVersionName(pkg));
        assertEquals("com.example.sample", ApkInfoDispatcher.getApplicationInfo(apk).packageName);

        File text = tmp.newFile("not.apk");
        Files.write(text.toPath(), new byte[]{1, 2, 3});
        assertNull(ApkInfoDispatcher.getPackageInfo(text));
        assertEquals(-1, ApkInfoDispatcher.getVersionCode(null));
    }
}
