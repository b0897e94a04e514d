/*
 * Wraps a SessionInstaller created at construction, with no API level check, and passes each
 * install call straight to it.
 */
package app.installer;

import app.install.LogUtil;

import android.content.Context;

public class AndroidQInstaller {
    private final static String TAG = "f";
    private InstallerInterface installer = null;


    public AndroidQInstaller(Context context) {
        LogUtil.log(TAG, "new InstallerAndroidQ");
        installer = new SessionInstaller(context);
    }

    public ApkInstallResult install(String apkPath) {
        return installer.install(apkPath);
    }

}
