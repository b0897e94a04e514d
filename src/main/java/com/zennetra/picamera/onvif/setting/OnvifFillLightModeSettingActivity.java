/*
 * Lets the user pick one of three fill-light modes for an ONVIF device and sends the choice to it.
 * The device and its NightLightConfig arrive as TimestampedCache keys passed by start, and getData
 * pops the config back out before the first refreshUI. A click changes the shared config in place
 * and sends the whole config as a "SK_SETTING_SET_FILLLIGHT" protocol message on an IO thread.
 * Back on the main thread, the old mode is restored if the call did not succeed, and the screen is
 * redrawn. The delay item hands the same config object to OnvifLightDelaySettingActivity instead
 * of sending anything.
 */
package com.zennetra.picamera.onvif.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.response.BaseResponse;
import com.zennetra.picamera.bean.response.NightLightConfig;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.CheckSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class OnvifFillLightModeSettingActivity extends OnvifBaseActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = OnvifFillLightModeSettingActivity.class.getSimpleName();
    private LoadingView loadingView = null;
    private CheckSettingItemView3 fullColorView, infraredView, autoView;
    private CommonSettingItemWithHintView delayView;

    /**
     * Set from the cache in getData. When it is null, refreshUI only logs and setFillLightMode
     * refuses to send.
     */
    private NightLightConfig fillLightResponse;

    /**
     * Maps getFillLightMode to one selected item: 0 full colour, 1 infrared, 2 auto. The delay
     * item is visible only for 2. Any other value only logs and leaves the views as they were,
     * including a selection made early in onClick.
     */
    private void refreshUI() {
        if (fillLightResponse == null) {
            Logger.error(TAG, "fillLightResponse is null");
            return;
        }
        int shineMode = fillLightResponse.getFillLightMode();
        switch (shineMode) {
            case 0:
                fullColorView.setSelected(true);
                infraredView.setSelected(false);
                autoView.setSelected(false);
                delayView.setVisibility(View.GONE);
                break;
            case 1:
                infraredView.setSelected(true);
                fullColorView.setSelected(false);
                autoView.setSelected(false);
                delayView.setVisibility(View.GONE);
                break;
            case 2:
                autoView.setSelected(true);
                fullColorView.setSelected(false);
                infraredView.setSelected(false);
                delayView.setVisibility(View.VISIBLE);
                break;
            default:
                Logger.error(TAG, "refreshUI: unHandle shineMode:" + shineMode);
        }
    }

    /**
     * The new mode is written into the config before serialising so that the JSON carries it.
     * previousMode lets both failure paths roll it back. A success keeps the new mode.
     */
    private void setFillLightMode(int mode) {

        if (fillLightResponse == null) {
            Logger.warn(TAG, "setFillLightMode fillLightResponse is null");
            ToastUtil.show(getString(R.string.setting_failed));
            return;
        }

        final int previousMode = fillLightResponse.getFillLightMode();
        fillLightResponse.setFillLightMode(mode);

        loadingView.setVisibility(View.VISIBLE);
        // The whole config is serialised, so every other fill-light field goes to the device
        // unchanged along with the new mode.
        final String requestJson = ProtocolUtils.toProtocolJson("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        Disposable disposable = Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                // Blocking device call that runs on Schedulers.io because of subscribeOn below.
                // Its JSON reply is parsed into a BaseResponse.
                String ret = OnvifUtils.callSkySystemData(onvifDevice, requestJson);
                BaseResponse response = new Gson().fromJson(ret, BaseResponse.class);
                emitter.onSuccess(response);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        // A null response or isSuccess false counts as failure. For example, mode
                        // 2 requested from 0 and rejected puts 0 back, so refreshUI reselects full
                        // colour.
                        if (baseResponse != null && baseResponse.isSuccess()) {
                            //do nothing
                        } else {
                            ToastUtil.show(getString(R.string.setting_failed));
                            fillLightResponse.setFillLightMode(previousMode);
                        }

                        refreshUI();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Exceptions from the device call or from parsing land here and get the
                        // same rollback as a rejected response.
                        loadingView.setVisibility(View.GONE);
                        ToastUtil.show(getString(R.string.setting_failed));
                        fillLightResponse.setFillLightMode(previousMode);

                        refreshUI();
                    }
                });
        // Held in the inherited compositeDisposable together with the activity's other
        // subscriptions.
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * The objects are not put into the Intent directly. Each goes into TimestampedCache, and only
     * the returned key travels as an extra: "extra_data_key" for the device and "extra_data_key_2"
     * for the config.
     */
    public static void start(Activity activity, OnvifDevice device, NightLightConfig config) {
        Intent intent = new Intent(activity, OnvifFillLightModeSettingActivity.class);
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(device));
        intent.putExtra("extra_data_key_2", TimestampedCache.getInstance().put(config));
        activity.startActivity(intent);
    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayStop() {

    }
    @Override
    protected void initUI() {
        initViews();
        initViewData();
    }

    @Override
    public void initViews() {
        fullColorView = (CheckSettingItemView3) findViewById(R.id.view_fill_light_full_color);
        infraredView = (CheckSettingItemView3) findViewById(R.id.view_fill_light_infrared);
        autoView = (CheckSettingItemView3) findViewById(R.id.view_fill_light_auto);
        delayView = (CommonSettingItemWithHintView) findViewById(R.id.view_fill_light_delay);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        fullColorView.setOnClickListener(this);
        infraredView.setOnClickListener(this);
        autoView.setOnClickListener(this);
        delayView.setOnClickListener(this);
    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void initViewData() {

    }

    @Override
    public void onClick(View v) {
        // The clicked item is highlighted at once, but the other items are cleared only when
        // refreshUI runs after the reply. Unknown ids return without a request.
        int mode = 0;
        switch (v.getId()) {
            case R.id.view_fill_light_full_color:
                mode = 0;
                fullColorView.setSelected(true);
                break;
            case R.id.view_fill_light_infrared:
                mode = 1;
                infraredView.setSelected(true);
                break;
            case R.id.view_fill_light_auto:
                mode = 2;
                autoView.setSelected(true);
                break;
            case R.id.view_fill_light_delay:

                // Passes the same config instance to the delay screen.
                OnvifLightDelaySettingActivity.start(this, onvifDevice, fillLightResponse);
                return;
            default:
                return;
        }

        setFillLightMode(mode);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_fill_light_mode_setting);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            String fillLightResponseJson = getIntent().getStringExtra("extra_data_key_2");
            this.fillLightResponse = (NightLightConfig) TimestampedCache.getInstance().pop(fillLightResponseJson);
        }
        refreshUI();
    }
}
