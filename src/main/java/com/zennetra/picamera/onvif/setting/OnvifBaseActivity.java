package com.zennetra.picamera.onvif.setting;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.LoadingView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the LAN camera setting screens. The camera comes through TimestampedCache under the
 * intent extra "extra_data_key" (read in getData); sendSetting sends one JSON SK_SETTING_*
 * command to it off the main thread and reports whether the camera accepted it. The player
 * callbacks and init hooks are empty defaults for the screens that use them.
 */
public abstract class OnvifBaseActivity extends BaseActivity implements PlayerCallback, OnPreparedListener,
        OnRenderedFirstFrameListener, OnPlayerStateChangedListener, PlayerEventListener {

    public static final String EXTRA_DATA_KEY = "extra_data_key";

    protected OnvifDevice onvifDevice;
    protected LoadingView loadingView;

    @Override
    protected void getData() {
        super.getData();
        String key = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_DATA_KEY);
        if (key != null) {
            Object device = TimestampedCache.getInstance().pop(key);
            if (device instanceof OnvifDevice) {
                onvifDevice = (OnvifDevice) device;
            }
        }
        if (onvifDevice == null) {
            Logger.warn(TAG, "no onvif device, finish");
            finish();
        }
    }

    @Override
    protected void initUI() {
    }

    /**
     * Sends the command; onResult gets true when the camera answered with a success code, and
     * onError gets any failure of the call itself. Both run on the main thread.
     */
    public void sendSetting(final OnvifDevice device, final String json, Consumer<Boolean> onResult,
                            Consumer<Throwable> onError) {
        Disposable d = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                String reply = OnvifUtils.callSkySystemData(device, json);
                BaseResponse response = reply == null ? null : new Gson().fromJson(reply, BaseResponse.class);
                emitter.onSuccess(response != null && response.isSuccess());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onResult, onError);
        compositeDisposable.add(d);
    }

    public void initView() {
    }

    public void initViews() {
    }

    public void initViewData() {
    }

    public void initData() {
    }

    public void initParams() {
    }

    public void initStates() {
    }

    public void initListener() {
    }

    public void initListeners() {
    }

    public void initEvents() {
    }

    public void initPresenter() {
    }

    public void loadData() {
    }

    public void refreshView() {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onPlayerStateChange(int state) {
    }

    @Override
    public void onPlayerError(PlayerException error) {
        Logger.warn(TAG, "onPlayerError:" + error);
    }

    @Override
    public void onPlaybackStopped() {
    }

    @Override
    public void onPlayerErrorRetry(PlayerException error, long reconnectDelayMillis) {
    }

    public void onPlayStart() {
    }

    public void onPlayStop() {
    }

    public void onPlayPause() {
    }

    @Override
    public void onPlayerPrepared() {
    }

    @Override
    public void onPlayerStarted() {
    }

    @Override
    public void onPlayerPaused() {
    }

    @Override
    public void onPlayerStopped() {
    }

    @Override
    public void onPlayerError() {
    }
}
