/*
 * Installs an APK through a PackageInstaller session and blocks until the system reports the
 * outcome. install checks the path, builds session parameters sized from a lightweight parse of
 * the file, and streams the file into a session. It then commits the session with an IntentSender
 * backed by StatusWaiter and waits for the status intent. Failures come back in the returned
 * ApkInstallResult rather than being thrown, except an interrupted wait.
 */
package app.installer;

import app.install.LogUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IIntentReceiver;
import android.content.IIntentSender;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

import com.android.internal.content.PackageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class SessionInstaller implements InstallerInterface {
    private final static String TAG = "c";
    private Context context = null;
    private PackageManager packageManager = null;
    private PackageInstaller packageInstaller = null;
    private UserManager userManager = null;


    public SessionInstaller(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.packageInstaller = packageManager.getPackageInstaller();
        this.userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    /**
     * True when the current user carries the restriction against installing from unknown sources.
     */
    private boolean isUnknownSourcesBlocked() {
        return this.userManager.hasUserRestriction("no_install_unknown_sources");
    }

    /**
     * A missing setting reads as 0, so only a positive value counts as allowed.
     */
    private boolean isNonMarketAppsAllowed() {
        return Settings.Secure.getInt(this.context.getContentResolver(), "install_non_market_apps", 0) > 0;
    }

    /**
     * MODE_FULL_INSTALL means the session supplies the whole package rather than inheriting parts
     * of an installed one.
     */
    private PackageInstaller.SessionParams createSessionParams() {
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);

        // hidden flag INSTALL_REPLACE_EXISTING
        params.installFlags |= 0x00000002;
        return params;
    }


    @Override
    public ApkInstallResult install(String apkPath) {
        LogUtil.log(TAG, "apkPath: " + apkPath);
        ApkInstallResult installResult = new ApkInstallResult();
        // A null, empty or whitespace-only path returns early with only a message set.
        if (apkPath == null || apkPath.trim().isEmpty()) {
            String message = "install(), invalid path. apkPath: " + apkPath;
            installResult.setMessage(message);
            Log.e(TAG, message);
            return installResult;
        }

        PackageInstaller.Session session = null;

        File file = new File(apkPath);
        // A missing file is rejected before any session exists, so nothing needs closing on this
        // path.
        if (!file.exists()) {
            String message = "install(), ##invalid file, file not exist. apkPath: " + apkPath + ", exists: " + file.exists() + ", length: " + file.length();
            Log.e(TAG, message);
            installResult.setMessage(message);
            return installResult;
        }
        PackageInstaller.SessionParams params = createSessionParams();

        try {
            // Parsing supplies the package name, install location and an installed size that
            // includes native code. If parsing or sizing fails, the raw file length becomes the
            // size estimate instead.
            PackageParser.PackageLite packageLite = PackageParser.parsePackageLite(file, 0);
            params.setAppPackageName(packageLite.packageName);
            params.setInstallLocation(packageLite.installLocation);
            params.setSize(
                    PackageHelper.calculateInstalledSize(packageLite, false, params.abiOverride));
        } catch (PackageParser.PackageParserException | IOException e) {
            params.setSize(file.length());
        }
        byte[] buffer = new byte[65536];
        InputStream in;
        try
        {
            // createSession or openSession may throw IOException, which reaches the catch below
            // with session possibly still null.
            int sessionId = this.packageInstaller.createSession(params);
            session = this.packageInstaller.openSession(sessionId);

            OutputStream out = null;
            {
                in = new FileInputStream(file);
                long sizeBytes = file.length();
                try {
                    // Writes one entry starting at offset 0. The total length lets the session
                    // preallocate disk space.
                    out = session.openWrite("BeeInstallation", 0, sizeBytes);
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);

                        // Each chunk adds its share of the total, e.g. 65536 bytes of a
                        // 262144-byte file adds 0.25, so the fractions sum to 1 over the copy. An
                        // empty file skips this to avoid dividing by zero.
                        if (sizeBytes > 0) {
                            float fraction = ((float) count / (float) sizeBytes);
                            session.addProgress(fraction);
                        }
                    }
                    // fsync flushes the written bytes to disk before commit. Both streams are
                    // closed whether or not the copy succeeds.
                    session.fsync(out);
                } finally {
                    Closeables.close(in);
                    Closeables.close(out);
                }
                StatusWaiter statusWaiter = new StatusWaiter();
                // commit returns at once. The outcome arrives later as an intent sent to
                // StatusWaiter's sender, and awaitResult blocks this thread until then.
                session.commit(statusWaiter.getIntentSender());
                Intent result = statusWaiter.awaitResult();
                // A missing status extra counts as STATUS_FAILURE. Any status other than
                // STATUS_SUCCESS is a failure, and the system's status message is kept.
                int status = result.getIntExtra("android.content.pm.extra.STATUS", PackageInstaller.STATUS_FAILURE);
                installResult.setStatus(status);
                installResult.setSuccess(status == PackageInstaller.STATUS_SUCCESS);
                if (installResult.isSuccess()) {
                    LogUtil.log(TAG, "install succeed.");
                } else {
                    String message = "install(), install[" + apkPath + "] failed. message: " + result.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                    Log.e(TAG, message);
                    installResult.setMessage(result.getStringExtra("android.content.pm.extra.STATUS_MESSAGE"));
                }

            }
        }catch (IOException e)
        {
            // The result message carries the exception's simple class name and its message.
            installResult.setMessage(e.getClass().getSimpleName() + " message: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on success and failure. session is null here if createSession or openSession
            // threw.
            Closeables.close(session);
        }
        return installResult;
    }

    /**
     * Turns the asynchronous commit callback into a blocking call: the binder stub's send queues
     * the status intent, and awaitResult takes it.
     */
    private static class StatusWaiter {
        private final LinkedBlockingQueue<Intent> queue = new LinkedBlockingQueue();
        private IIntentSender.Stub sender = new IIntentSender.Stub() {
            public void send(int code, Intent intent, String resolvedType, IBinder whitelistToken, IIntentReceiver finishedReceiver, String requiredPermission, Bundle options) {
                try {
                    // The queue is unbounded, so offer succeeds without waiting out the
                    // five-second timeout.
                    queue.offer(intent, 5L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };

        StatusWaiter() {
        }

        /**
         * Each call builds a new IntentSender, but every one delivers into the same queue.
         */
        public IntentSender getIntentSender() {
            return new IntentSender((IIntentSender)this.sender);
        }

        public Intent awaitResult() {
            try {
                // Waits indefinitely. An interrupt surfaces as a RuntimeException, which install
                // does not catch.
                return this.queue.take();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
