// Stand-in for the installer inside the bundled jar raw/beeinstall_v7.jar (class cn.bee.install.Installation,
// not in the checkout), which BeeInstaller loads and calls as Installation(Context).install(String) -> Boolean.
// It installs through the project's own session installer (app.installer, whose session entry is named
// "BeeInstallation"): a PackageInstaller session gets the whole APK and its commit status is the answer.
package cn.bee.install;

import android.content.Context;

import app.installer.AndroidQInstaller;

public class Installation {
    private final Context context;

    public Installation(Context context) {
        this.context = context;
    }

    public Boolean install(String apkPath) {
        return new AndroidQInstaller(context).install(apkPath).isSuccess();
    }
}
