/*
 * Contract for installing the APK at a path and reporting the outcome.
 */
package app.installer;

public interface InstallerInterface {
    ApkInstallResult install(String apkPath);
}
