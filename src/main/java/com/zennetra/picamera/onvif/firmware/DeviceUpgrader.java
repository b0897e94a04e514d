/*
 * Runs a firmware upgrade for one ONVIF device as a state machine, where setStatus records each
 * status, tells the listener and starts the action for that status. A check asks FirmwarePackages
 * for a newer version, and a hit waits for confirmation. Downloading reuses or fetches the package
 * on an io thread, and sending pushes it through PackageSender, then polls the device until it
 * reports the target version. A failure drops back to pending confirmation after three seconds.
 * One upgrader per device UUID lives in a static map of soft references, and the static queries
 * scan every live entry.
 */
package com.zennetra.picamera.onvif.firmware;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.upgrade.FirmwareInfo;
import com.zennetra.picamera.onvif.bean.DeviceInformation;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.skyhttp.model.UpgradeInfo;
import com.zennetra.picamera.utils.UpgradeRequestUtils;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class DeviceUpgrader {
    private static final String TAG = DeviceUpgrader.class.getSimpleName();

    /**
     * The numeric order matters: hasActiveUpgrade and retainActive treat 3 to 5 (downloading,
     * package ready, failed) as one active range, so a new status placed inside or beside that
     * range changes their results.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CHECKING = 1;
    public static final int STATUS_PENDING_CONFIRM = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_PACKAGE_READY = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_UPGRADED = 6;

    /**
     * Filled by the last check that found a newer version. Its md5 names the package file, and its
     * url and version drive the download and the final version match.
     */
    private UpgradeInfo upgradeInfo;

    /**
     * Starts at STATUS_IDLE because an int field defaults to 0, and only setStatus changes it.
     */
    private int status;

    private static final int RETRY_LIMIT = 3;
    private static final int RETRY_DELAY = 5;

    private OnvifDevice device;
    private UpgradeListener listener;

    /**
     * Keyed by device UUID. Soft references let the collector drop an unused upgrader under memory
     * pressure, after which getInstance builds a fresh one that starts from STATUS_IDLE.
     */
    private static ArrayMap<String, SoftReference<DeviceUpgrader>> instances = new ArrayMap<>();

    private boolean downloadRequested;
    /**
     * True while a check or a download and send is running, so binding a listener mid-run doesn't
     * restart the check.
     */
    private boolean inProgress;
    /**
     * Decides whether a check with no new version, or a failed check, shows a toast, and makes
     * bindListener push a pending upgrade straight into downloading.
     */
    private boolean autoDownload;

    private DeviceUpgrader(OnvifDevice device) {
        this.device = device;
    }

    /**
     * The callback runs on the main thread, since FirmwarePackages observes its requests there. A
     * found version is kept, then either jumps to downloading when a download was already
     * requested (the flag is consumed once) or waits for confirmation. No new version and a
     * failure both clear the flags and return to idle.
     */
    private void checkNewVersion(){
        FirmwarePackages.checkFirmware(device, new UpgradeRequestUtils.UpgradeCallback() {
            @Override
            public void onResult(boolean hasNew, FirmwareInfo firmwareInfo, UpgradeInfo upgradeInfo, com.zennetra.picamera.ota.model.UpgradeInfo otaInfo) {
                Logger.d(TAG, "onSuccess: hasNew:" + hasNew);
                if (hasNew) {
                    DeviceUpgrader.this.upgradeInfo = upgradeInfo;
                    if (downloadRequested) {
                        downloadRequested = false;
                        setStatus(STATUS_DOWNLOADING);
                    } else {
                        setStatus(STATUS_PENDING_CONFIRM);
                    }
                } else {
                    downloadRequested = false;
                    inProgress = false;
                    setStatus(STATUS_IDLE);
                    if (autoDownload) {
                        ToastUtil.show(App.getInstance().getString(R.string.version_already_newest));
                    }
                }
            }

            @Override
            public void onVersionGot(String ver) {
            }

            @Override
            public void onFailure() {
                downloadRequested = false;
                inProgress = false;
                setStatus(STATUS_IDLE);
                if (autoDownload) {
                    ToastUtil.show(App.getInstance().getString(R.string.upgrade_check_failure));
                }
            }
        });
    }

    /**
     * Runs on an io thread and maps every outcome to PACKAGE_READY or FAILED on the main thread.
     * An empty md5 or url and a failed download emit false, while an exception, such as the
     * IllegalArgumentException getPackagePath throws for an unusable name, reaches onError.
     */
    private void checkLocalPackage() {
        Logger.d(TAG, "startGetPackage");
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                boolean downloaded;
                String packageName = upgradeInfo.getData().getMd5();
                String url = upgradeInfo.getData().getUrl();

                if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(url)) {
                    emitter.onSuccess(false);
                    return;
                }

                // Reuse an already downloaded package whose hash matches
                if (FirmwarePackages.isPackageValid(packageName)) {
                    Logger.d(TAG, "startGetPackage: has local package.");
                    emitter.onSuccess(true);
                    return;
                }

                downloaded = FirmwarePackages.downloadPackage(url, packageName);
                emitter.onSuccess(downloaded);


            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Boolean value) {
                    setStatus(value ? STATUS_PACKAGE_READY : STATUS_FAILED);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    setStatus(STATUS_FAILED);
                }
            });
    }

    /**
     * Everything inside subscribe blocks one io thread: first the socket transfer, then up to 300
     * seconds of polling. So onPackageSent and the upgrade result reach the listener off the main
     * thread. An exception from sendFile skips the polling and ends in FAILED.
     */
    private void sendPackage() {
        Logger.d(TAG, "startSendPackage");
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // An unparsable device address gives an empty host here.
                String host = extractHost(device.getAddress());
                String packageName = upgradeInfo.getData().getMd5();

                PackageSender sender = new PackageSender(host, packageName);
                sender.sendFile();
                if (listener != null) {
                    listener.onPackageSent(device);
                }
                emitter.onSuccess(waitForFirmwareVersion(upgradeInfo.getData().getVersion()));
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Boolean result) {
                    setStatus(result ? STATUS_UPGRADED : STATUS_FAILED);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    setStatus(STATUS_FAILED);
                }
            });
    }

    // Polls the device every 5 seconds, for up to 300 seconds, until it reports the expected firmware version.
    private boolean waitForFirmwareVersion(String nextVersion) {
        // Counted in seconds and reduced by 5 each round, so at most 60 polls run before giving
        // up.
        int timeout = 300;
        try {
            while (timeout > 0) {
                Thread.sleep(5000);
                DeviceInformation information = (DeviceInformation) OnvifUtils.getDeviceInformation(device);
                Logger.v(
                    TAG,
                    device.getAddress() + ", information:" + information + ", " + timeout
                );
                if (information != null && information.isSuccess()) {
                    // Each successful reply refreshes the device's stored information, even before
                    // the version matches.
                    device.setInformation(information);
                    // A match reports onUpgradeResult with failed false. A timeout or an interrupt
                    // below reports failed true and returns false, which sendPackage turns into
                    // FAILED.
                    if (TextUtils.equals(information.getFirmwareVersion(), nextVersion)) {
                        if (listener != null) {
                            listener.onUpgradeResult(false, device);
                        }
                        return true;
                    }
                }
                timeout -= 5;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onUpgradeResult(true, device);
        }
        return false;
    }

    /**
     * Setting the current status again does nothing, so an action never reruns for a repeated
     * status. The listener is told before the action starts.
     */
    private void setStatus(int status) {
        Logger.d(TAG, "doNextStatus: status:" + status + ", onvifDevice:" + device);
        if (this.status == status) {
            Logger.d(TAG, "doNextStatus: ignore.");
            return;
        }
        this.status = status;
        notifyStatusChanged(status);
        doStatusAction(status);
    }

    /**
     * PACKAGE_READY leaves inProgress true from DOWNLOADING, so binding a listener during the send
     * doesn't start a new check.
     */
    private void doStatusAction(int status) {
        switch (status) {
            case STATUS_CHECKING:
                inProgress = true;
                checkNewVersion();
                break;
            case STATUS_PENDING_CONFIRM:
                inProgress = false;
                if (listener != null) {
                    listener.onPendingConfirm(this);
                }
                break;
            case STATUS_DOWNLOADING:
                inProgress = true;
                if (listener != null) {
                    listener.onDownloadStarted();
                }
                checkLocalPackage();
                break;
            case STATUS_PACKAGE_READY:
                sendPackage();
                break;
            // FAILED is not final: three seconds later the timer moves to PENDING_CONFIRM, which
            // calls onPendingConfirm again so the user can retry through handleClick.
            case STATUS_FAILED:
                inProgress = false;
                if (listener != null) {
                    listener.onUpgradeStopped();
                }

                // Fall back to the pending state after a short delay
                Observable.timer(3, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Long aLong) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            setStatus(DeviceUpgrader.STATUS_PENDING_CONFIRM);
                        }
                    });
                break;
            case STATUS_UPGRADED:
                inProgress = false;
                if (listener != null) {
                    listener.onUpgradeStopped();
                }
                break;
            case STATUS_IDLE:
                break;
            default:
                Logger.w(TAG, String.format("doStatusAction: invalid mStatus:%d, please check!" + status));
        }
    }

    private String extractHost(String address) {
        String host = "";
        try {
            URL url = new URL(address);
            host = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return host;
    }

    /**
     * Creates an upgrader when the UUID has no entry or its reference was cleared, so callers
     * share one upgrader per device while it stays reachable.
     */
    public static DeviceUpgrader getInstance(OnvifDevice onvifDevice) {
        if (instances.get(onvifDevice.getUuid()) == null
            || instances.get(onvifDevice.getUuid()).get() == null) {
            Logger.d(
                TAG,
                onvifDevice.getAddress() + "create new SoftReference:" +
                    onvifDevice.getUuid()
            );
            instances.put(onvifDevice.getUuid(), new SoftReference<>(new DeviceUpgrader(onvifDevice)));
        }
        return instances.get(onvifDevice.getUuid()).get();
    }

    /**
     * True when any live upgrader is waiting for confirmation or recovering from a failure. Null
     * entries and cleared references are skipped with a warning.
     */
    public static boolean hasPendingUpgrade() {
        for (Iterator<SoftReference<DeviceUpgrader>> it = instances.values().iterator();
             it.hasNext(); ) {
            SoftReference<DeviceUpgrader> reference = it.next();
            if (reference == null) {
                Logger.w(TAG, "hasUpgradingDevice: soft reference is null.");
                continue;
            }
            DeviceUpgrader upgrader = reference.get();
            if (upgrader != null) {
                if (upgrader.status == DeviceUpgrader.STATUS_PENDING_CONFIRM
                    || upgrader.status == DeviceUpgrader.STATUS_FAILED) {
                    return true;
                }
            } else {
                Logger.w(
                    TAG,
                    "hasUpgradingDevice: has soft reference,but object is null."
                );
            }
        }
        return false;
    }

    /**
     * Because && binds tighter than ||, this reads as downloadRequested OR status in 3..5, so a
     * pending download request counts as active even while idle or checking.
     */
    public static boolean hasActiveUpgrade() {
        for (Iterator<SoftReference<DeviceUpgrader>> it = instances.values().iterator();
             it.hasNext(); ) {
            SoftReference<DeviceUpgrader> reference = it.next();
            if (reference == null) {
                Logger.w(TAG, "hasUpgradingDevice: soft reference is null.");
                continue;
            }
            DeviceUpgrader upgrader = reference.get();
            if (upgrader != null) {
                if (upgrader.downloadRequested
                    || upgrader.status >= DeviceUpgrader.STATUS_DOWNLOADING
                    && upgrader.status <= DeviceUpgrader.STATUS_FAILED) {
                    return true;
                }
            } else {
                Logger.w(
                    TAG,
                    "hasUpgradingDevice: has soft reference,but object is null."
                );
            }
        }
        return false;
    }

    /**
     * Uses the same liveness test as getInstance, without creating anything.
     */
    public static boolean hasInstance(OnvifDevice onvifDevice) {
        return instances.get(onvifDevice.getUuid()) != null
            && instances.get(onvifDevice.getUuid()).get() != null;
    }

    private void notifyStatusChanged(int status) {
        if (listener != null) {
            listener.onStatusChanged(device);
        }
    }

    // Keeps only the upgraders that are downloading, sending or recovering from a failure
    public static void retainActive() {
        // Entries are re-keyed by each upgrader's current device UUID and cleared references are
        // dropped. The map is rebuilt into a new one rather than edited while its values view is
        // being iterated.
        Collection<SoftReference<DeviceUpgrader>> activeCollection = instances.values();
        ArrayMap<String, SoftReference<DeviceUpgrader>> newInstances = new ArrayMap<>();
        for (Iterator<SoftReference<DeviceUpgrader>> it = activeCollection.iterator(); it.hasNext(); ) {
            SoftReference<DeviceUpgrader> reference = it.next();
            if (reference == null) {
                Logger.w(TAG, "hasUpgradingDevice: soft reference is null.");
                continue;
            }
            DeviceUpgrader upgrader = reference.get();
            if (upgrader != null) {
                if (upgrader.status >= DeviceUpgrader.STATUS_DOWNLOADING
                    && upgrader.status <= DeviceUpgrader.STATUS_FAILED) {
                    newInstances.put(upgrader.getDevice().getUuid(), reference);
                }
            } else {
                Logger.w(
                    TAG,
                    "hasUpgradingDevice: has soft reference,but object is null."
                );
            }
        }
        instances.clear();
        instances = newInstances;
    }

    /**
     * Later address lookups, polling and listener callbacks use the new device.
     */
    public void rebindDevice(OnvifDevice newDevice) {
        this.device = newDevice;
        instances.put(device.getUuid(), instances.remove(device.getUuid()));
    }

    /**
     * Auto mode only resumes a pending upgrade into downloading and never starts a check.
     * Otherwise, a running check or download just gets the new listener, and a fresh check starts
     * from idle, upgraded or failed. A pending confirmation is left to wait.
     */
    public void bindListener(boolean isAutoDownload, UpgradeListener listener) {
        this.listener = listener;
        autoDownload = isAutoDownload;
        if (isAutoDownload) {
            Logger.d(TAG, "bindUpgradeListener: auto download.");
            if (status == STATUS_PENDING_CONFIRM) {
                setStatus(STATUS_DOWNLOADING);
            }
            return;
        } else if (inProgress) {
            Logger.d(TAG, "bindUpgradeListener: status:" + status);
            return;
        }
        Logger.d(TAG, "bindUpgradeListener: normal enter.:" + status);
        if (status == STATUS_IDLE || status == STATUS_UPGRADED
            || this.status == STATUS_FAILED) {
            setStatus(STATUS_CHECKING);
        }
    }

    /**
     * A click from idle starts a check with autoDownload on, so its outcome shows a toast. A click
     * while pending confirms the download. Any other status is reset to idle, though a download or
     * send already running in the background still reports its own result later.
     */
    public void handleClick() {
        int newStatus;
        if (status == STATUS_IDLE) {
            newStatus = STATUS_CHECKING;
            autoDownload = true;
        } else if (status == STATUS_PENDING_CONFIRM) {
            newStatus = STATUS_DOWNLOADING;
        } else {
            newStatus = STATUS_IDLE;
            Logger.w(TAG, "doClick: invalid mStatus:" + status);
        }
        setStatus(newStatus);
    }

    public UpgradeListener getListener() {
        return listener;
    }

    /**
     * onPackageSent and onUpgradeResult are called from the io thread that runs sendPackage, while
     * the others come through setStatus. onStatusChanged passes only the device, so the listener
     * reads the status through getStatus.
     */
    public interface UpgradeListener {

        void onStatusChanged(OnvifDevice onvifDevice);

        void onUpgradeAttached(DeviceUpgrader upgrader);

        void onDownloadStarted();

        /**
         * failed is true on timeout or interrupt, and false once the device reports the target
         * version.
         */
        void onUpgradeResult(boolean failed, OnvifDevice onvifDevice);

        void onUpgradeStopped();

        void onPendingConfirm(DeviceUpgrader upgrader);

        void onPackageSent(OnvifDevice onvifDevice);

    }

    public OnvifDevice getDevice() {
        return device;
    }

    public int getStatus() {
        return status;
    }

}
