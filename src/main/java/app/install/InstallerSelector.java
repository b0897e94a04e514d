package app.install;

import app.installer.ApkInstallResult;
import app.installer.InstallerInterface;
import app.installer.SessionInstaller;

import android.content.Context;
import android.os.Build;

public class InstallerSelector {
    private static final String TAG = "h";
    private InstallerInterface installer = null;

    /**
     * A SessionInstaller is created only on API 31 and above. Below that, installer remains null
     * and install returns a failed result.
     */
    public InstallerSelector(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // api level 31
            LogUtil.log(TAG, "new InstallerAndroid12");
            installer = new SessionInstaller(context);
        } else {
            LogUtil.log(TAG, "SkyAndroid12Installation undo");
        }
    }

    public ApkInstallResult install(String apkPath) {
        if (installer == null) {
            ApkInstallResult installResult = new ApkInstallResult();
            installResult.setMessage("install(), no installer below api level 31. apkPath: " + apkPath);
            return installResult;
        }
        return installer.install(apkPath);
    }
}
