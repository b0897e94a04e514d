/*
 * Shows the sub-devices of one NVR in a list and lets the user upgrade them all at once. It is
 * started with the NVR's iot id, which onCreate passes through getData to look up the NVR and then
 * load its sub-devices. The load runs on an IO thread and hands its result to the main thread. On
 * success, setupDeviceList builds an ItemDeviceAdapter over the returned map and registers this
 * activity as its upgrade listener. onCheckComplete then shows the upgrade-all button only while
 * UpgradeChecker reports some device with a download pending.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.nvrsetting.upgrade.UpgradeChecker;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class NVRSubDeviceUpgradeActivity extends BaseActivity implements UpgradeChecker.UpgradeListener {

    private RecyclerView deviceListView;

    private TextView upgradeAllView;
    private LoadingView loadingView;

    /**
     * Stays null until a sub-device load succeeds, which is why the upgrade-all click checks it
     * before use.
     */
    private ItemDeviceAdapter deviceAdapter;
    private CameraInfo deviceInfo;
    /**
     * Starts empty and is replaced as a whole by the map from a successful load, not merged into.
     */
    private SparseArray<CameraInfo> subDeviceMap = new SparseArray<>();

    /**
     * Needs loadingView to be bound by initUI already, and deviceInfo to be set by getData. The
     * loading view stays up until either callback hides it.
     */
    private void loadSubDevices() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.requestSubDevices(deviceInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<RxResponse<SparseArray<CameraInfo>>>() {
                    @Override
                    public void onSubscribe(final Disposable d) {
                        // The subscription is kept in the inherited compositeDisposable together
                        // with the activity's other subscriptions.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(RxResponse<SparseArray<CameraInfo>> result) {
                        Logger.debug(TAG, "initSubDeviceInfo, accept：" + result.isSuccess());
                        // The reply can arrive after the activity is gone. Returning early avoids
                        // touching its views or showing a toast.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (result.isSuccess()) {
                            // setupDeviceList reads this field rather than taking a parameter, so
                            // the assignment has to happen first.
                            subDeviceMap = result.getData();
                            setupDeviceList();
                        } else {
                            Logger.error(TAG, "get sub device info failed");
                            ToastUtil.show(getString(R.string.get_nvr_channel_info_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError, get sub device info failed:" + e.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.show(getString(R.string.get_nvr_channel_info_failed));
                    }
                });
    }

    /**
     * Sets up the layout manager and divider and installs a fresh adapter over subDeviceMap. This
     * activity is the adapter's listener, so the upgrade callbacks below come back here.
     */
    private void setupDeviceList() {
        deviceListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.color.camera_setting_item_separate_line));
        deviceListView.addItemDecoration(decoration);
        deviceAdapter = new ItemDeviceAdapter(subDeviceMap);
        deviceAdapter.setListener(this);
        deviceListView.setAdapter(deviceAdapter);

        // Called only after setAdapter, so the reset acts on the adapter the list actually shows.
        deviceAdapter.resetAll();
    }

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NVRSubDeviceUpgradeActivity.class);
        // The extra key has to match the one getData reads, or the lookup there gets a null id.
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_sub_device_upgrade);

        // getData starts the sub-device request right away, so the list fills in asynchronously
        // after creation.
        getData();
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            final String iotId = intent.getStringExtra("extra_iot_id");
            Logger.info(TAG, "deviceId: " + iotId);
            // The NVR comes from the session's cached cameras, not from the intent, so only the id
            // travels between screens.
            deviceInfo = App.getInstance().getSessionHolder().getCameraById(iotId);

            loadSubDevices();
        }
    }

    @Override
    protected void initUI() {
        deviceListView = (RecyclerView) findViewById(R.id.view_device_list);
        loadingView = ((LoadingView) findViewById(R.id.view_loading));
        upgradeAllView = (TextView) findViewById(R.id.view_upgrade_all);
        upgradeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping before the list has loaded does nothing rather than failing.
                if (deviceAdapter != null) {
                    deviceAdapter.upgradeAll();
                }
            }
        });
    }

    @Override
    public void onDeviceSelected(CameraInfo cameraInfo) {
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onDownloadFinish() {

    }

    @Override
    public void onCheckComplete(boolean result, UpgradeChecker upgradeChecker) {
        Logger.debug(TAG, "onCheckComplete, hasNew:" + result);
        // Visibility follows the static check across all devices, not the boolean of this one
        // check. For example, a check that finds nothing new still keeps the button if another
        // device has a pending download.
        final boolean hasDevice = UpgradeChecker.hasDeviceForDownload();
        Logger.debug(TAG, "hasDeviceForDownload:" + hasDevice);
        upgradeAllView.setVisibility(hasDevice ? View.VISIBLE : View.GONE);
    }
}
