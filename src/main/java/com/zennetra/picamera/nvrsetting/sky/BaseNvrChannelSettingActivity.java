package com.zennetra.picamera.nvrsetting.sky;

import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.capability.RxResponse;
import com.zennetra.picamera.nvr.NvrSubDeviceAdapter;
import com.zennetra.picamera.view.CommonSettingItemView2;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the NVR settings screens that work on one channel at a time. The NVR comes by its IoT
 * id (extra_iot_id) and the channel to start on by extra_nvr_selected_channel. getData reads the
 * NVR's channels; the channel row opens the list, and picking a channel hands its camera to the
 * screen. The screens name the same moments differently, so each moment calls every name that
 * stands for it: channels loaded, none, failed, and a channel picked.
 */
public abstract class BaseNvrChannelSettingActivity extends BaseActivity {

    public static final String EXTRA_IOT_ID = "extra_iot_id";
    public static final String EXTRA_SELECTED_CHANNEL = "extra_nvr_selected_channel";

    protected CameraInfo nvrCameraInfo;
    protected NvrSubDeviceAdapter subDeviceAdapter;
    protected int selectedChannel;
    private CommonSettingItemView2 channelItem;
    private View channelListLayout;
    private ListView channelListView;

    @Override
    protected void initUI() {
        channelItem = findViewById(R.id.view_setting_nvr_channel);
        channelListLayout = findViewById(R.id.layout_sub_device_list);
        channelListView = findViewById(R.id.listview_sub_device);
        if (channelItem != null) {
            channelItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (channelListLayout != null && subDeviceAdapter != null) {
                        channelListLayout.setVisibility(channelListLayout.getVisibility() == View.VISIBLE
                                ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
        if (channelListLayout != null) {
            channelListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    channelListLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void getData() {
        super.getData();
        String iotId = getIntent().getStringExtra(EXTRA_IOT_ID);
        selectedChannel = getIntent().getIntExtra(EXTRA_SELECTED_CHANNEL, 0);
        nvrCameraInfo = App.getInstance().getSessionHolder().getCameraById(iotId);
        if (nvrCameraInfo == null) {
            Logger.warn(TAG, "no NVR " + iotId);
            channelsFailed();
            return;
        }
        CapacityChecker.requestSubDeviceInfo(nvrCameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<RxResponse<SparseArray<CameraInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(RxResponse<SparseArray<CameraInfo>> response) {
                        if (!response.isSuccess()) {
                            channelsFailed();
                        } else if (response.getData() == null || response.getData().size() == 0) {
                            hideLoading();
                            onChannelInfoEmpty();
                            onDataEmpty();
                        } else {
                            showChannels(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.warn(TAG, "sub devices:" + e);
                        channelsFailed();
                    }
                });
    }

    private void channelsFailed() {
        hideLoading();
        onChannelInfoFailed();
    }

    private void showChannels(SparseArray<CameraInfo> channels) {
        subDeviceAdapter = new NvrSubDeviceAdapter(this, channels);
        if (channelListView != null) {
            channelListView.setAdapter(subDeviceAdapter);
            channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    channelListLayout.setVisibility(View.GONE);
                    if (position != subDeviceAdapter.getSelectedPosition()) {
                        selectChannel(position);
                    }
                }
            });
        }
        onChannelInfoLoaded();
        onChannelInfoReady();
        onChannelReady();
        int position = selectedChannel >= 0 && selectedChannel < channels.size() ? selectedChannel : 0;
        selectChannel(position);
    }

    /**
     * Makes the channel at this list position the one the screen works on.
     */
    protected void selectChannel(int position) {
        selectedChannel = position;
        subDeviceAdapter.setSelectedPosition(position);
        if (channelItem != null) {
            channelItem.setOptionText(subDeviceAdapter.getChannelName(position));
        }
        CameraInfo camera = subDeviceAdapter.getItem(position);
        onChannelSelected(camera);
        onDeviceSelected(camera);
        onCameraSelected(camera);
        onDeviceChanged(camera);
    }

    public CameraInfo getSelectedCamera() {
        return subDeviceAdapter == null ? null : subDeviceAdapter.getItem(selectedChannel);
    }

    protected void hideLoading() {
        View loading = findViewById(R.id.view_loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    protected void onChannelInfoLoaded() {
    }

    protected void onChannelInfoReady() {
    }

    protected void onChannelReady() {
    }

    protected void onChannelInfoEmpty() {
    }

    protected void onDataEmpty() {
    }

    protected void onChannelInfoFailed() {
    }

    protected void onChannelSelected(CameraInfo cameraInfo) {
    }

    protected void onDeviceSelected(CameraInfo cameraInfo) {
    }

    protected void onCameraSelected(CameraInfo cameraInfo) {
    }

    protected void onDeviceChanged(CameraInfo cameraInfo) {
    }
}
