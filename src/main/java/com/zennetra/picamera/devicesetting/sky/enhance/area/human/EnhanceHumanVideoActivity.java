/*
 * Lets the user draw detection regions over a live camera view and save them to the camera config
 * that the launching intent's alarm type selects. On each start, RegionHandler reads that config's
 * encoded region string from the camera's DeviceProperties into the shared mbDesc field, decodes
 * it with RectCodec and gives the polygons to HumanView. Save encodes HumanView's current
 * polygons, writes them into the matching config object and sends that config through the
 * activity's device control, restoring the previous string when the reply reports failure. Back
 * navigation, including the title view, rereads the stored string and shows a prompt instead of
 * leaving when it marks no region. The settings buttons open scenario or sensitivity screens for
 * the vehicle, pet or human config.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.CrossBorderConfig;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.FireDetectConfig;
import com.zennetra.picamera.bean.HumanFallConfig;
import com.zennetra.picamera.bean.PetDetectConfig;
import com.zennetra.picamera.bean.VehicleDetectConfig;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.sky.enhance.area.EnhanceBaseAlarmVideoActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.area.car.EnhanceCarScenarioModeActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.area.pet.EnhancePetScenarioModeActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.area.pet.EnhancePetSensitiveActivity;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import foundation.data.app.alarm.util.RectCodec;

public class EnhanceHumanVideoActivity extends EnhanceBaseAlarmVideoActivity implements PlayerEventListener, View.OnClickListener {
    private final static String TAG = EnhanceHumanVideoActivity.class.getSimpleName();

    /**
     * Drawing overlay on the video: its rect data is what save encodes and what clean clears, and
     * it is filled only by renderRegions.
     */
    private HumanView humanView=null;
    private LoadingView loadingView=null;
    /**
     * Created at the end of getData; onStart and onClick check it for null before use.
     */
    private RegionHandler regionHandler=null;
    /**
     * Selects which detection config is loaded, saved and shown. Read once in getData from the
     * intent.
     */
    private int alarmType;
    /**
     * Encoded region string, written only by loadDetectDesc and read by renderRegions and
     * isRegionUnselected. A save does not update it directly; the next load does.
     */
    private String mbDesc=null;

    /**
     * getData passes null. Saving goes through the activity's own device field, not the one given
     * here.
     */
    private RegionHandler createRegionHandler(CommonDeviceCapacity device) {
        return new RegionHandler(device);
    }

    /**
     * 弹出未选区域的提示框
     */
    private void showUnselectPrompt() {
        // Not cancelable, so only the confirm button closes it. Confirm only dismisses, so the
        // user stays on the screen and can draw and save a region.
        SingleButtonDialog dialog = new SingleButtonDialog()
                .setHint(getString(R.string.unselect_region))
                .setButtonText(getString(R.string.confirm), true);
        dialog.setCancelable(false);
        dialog.setListener(new SingleButtonDialog.ClickListener() {
            @Override
            public void onPressed(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });
        // Appending the current time gives each call its own fragment tag, so repeated back
        // presses do not reuse a tag.
        DialogUtils.show(getSupportFragmentManager(), dialog,
                "showUnselectPrompt" + System.currentTimeMillis());
    }



    /**
     * Puts the camera's iot id and the alarm type into the intent. getData reads the type back
     * under the same key.
     */
    public static void launch(Context context, CameraInfo camera, int type) {
        Intent intent = new Intent(context, EnhanceHumanVideoActivity.class);
        intent.putExtra("extra_iot_id", camera.getIotId());
        intent.putExtra("extra_alarm_type", type);
        context.startActivity(intent);
    }

    //************************************** Life cycle **************************************//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_human_detect_video);
        getData();
    }

    @Override
    protected void getData() {
        super.getData();
        // A missing extra gives 1, which falls to human detection. This must run before initState,
        // which reads alarmType to set button visibility.
        alarmType = getIntent().getIntExtra("extra_alarm_type", 1);
        initParams();
        initState();
        initObservers();
        // Created last, so clicks and starts that come before this point find it null and are
        // skipped.
        regionHandler = createRegionHandler(null);
    }

    @Override
    public void onPlaybackStopped() {
        super.onPlaybackStopped();
    }

    @Override
    public void onPlayerErrorRetry(PlayerException error, long retryCount) {
        super.onPlayerErrorRetry(error, retryCount);
    }

    @Override
    public void onPlayerStateChange(int state) {
        super.onPlayerStateChange(state);
        // Only the ready state shows the overlay and marks the video as playing. Other states
        // leave the overlay as it is.
        if (LVPlayerState.STATE_READY.getValue() == state) {
            humanView.setVisibility(View.VISIBLE);
            humanView.setVideoPlaying(true);
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void onRenderedFirstFrame() {
        super.onRenderedFirstFrame();
    }

    @Override
    public void onPlayerError(PlayerException error) {
        super.onPlayerError(error);
    }

    //************************************** UI **************************************//

    @Override
    protected void onStart() {
        super.onStart();
        // Regions are reloaded on every start, so returning to the screen shows the newly loaded
        // description. The null check covers starts before getData has run.
        if (regionHandler != null)
            regionHandler.refreshRegions();
        // Hiding the spinner on start clears one left by a save that was still pending when the
        // screen was left. Each save reply also hides it.
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initUI() {
        super.initUI();
        initViews();
        initListeners();
    }

    @Override
    public void initViews() {
        humanView = findViewById(R.id.view_human);
        loadingView = findViewById(R.id.view_loading);
        // Starts empty, so no polygons show until refreshRegions renders a non-null string.
        humanView.setRectData(null);
        CommonTitleView titleView = findViewById(R.id.view_title);
        // The title click goes through onBackPressed, so the unselected-region prompt also guards
        // the title's back action.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The check reads the stored config, not the overlay. A region that is drawn but not saved
        // still counts as unselected, so the user must save before leaving.
        if (isRegionUnselected()){
            showUnselectPrompt();
        }else {
            super.onBackPressed();
        }
    }


    //************************************** Listener **************************************//

    @Override
    public void onClick(View v) {
        if (regionHandler != null)
            regionHandler.onClick(v);
    }

    @Override
    public void initListeners() {
        // All four buttons share this listener, which forwards to RegionHandler.onClick.
        findViewById(R.id.view_save).setOnClickListener(this);
        findViewById(R.id.view_clean).setOnClickListener(this);
        findViewById(R.id.view_setting_scenario_mode).setOnClickListener(this);
        findViewById(R.id.view_setting_sensitivity).setOnClickListener(this);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initObservers() {

    }

    @Override
    public void initState() {
        // Human and pet detection have their scenario and sensitivity screens here, vehicle detection its scenario.
        findViewById(R.id.view_setting_scenario_mode).setVisibility(alarmType == 1 || alarmType == 5 || alarmType == 6 ? View.VISIBLE : View.GONE);
        // Example: alarmType 5 shows both rows, 6 shows only the scenario row, and 0 or 7 hides
        // both.
        findViewById(R.id.view_setting_sensitivity).setVisibility(alarmType == 1 || alarmType == 5 ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the load, render and save logic for the selected config. Its confirm and cancel
     * callbacks do nothing.
     */
    private class RegionHandler implements ConfirmListener, View.OnClickListener {

        private CommonDeviceCapacity device = null;

        public RegionHandler(CommonDeviceCapacity device) {
            this.device = device;
        }

        @Override
        public void onConfirm() {

        }

        @Override
        public void onCancel() {

        }

        //************************************** Data **************************************//

        private void refreshRegions() {
            // mbDesc is read from the device state on every call, so later onStart calls render
            // the current config.
            loadDetectDesc();
            // Loading must come first so that rendering uses the string for the current alarmType
            // rather than an older value.
            renderRegions();
        }

        private void renderRegions() {
            // A null string returns early and leaves whatever polygons the overlay already holds,
            // which is none after initViews.
            if (mbDesc == null)
                return;
            char[][] polygons = RectCodec.decode(mbDesc);
            humanView.setRectData(polygons);
        }

        /**
         * The alarmType mapping is 8 → getHumanFallDetect as HumanFallConfig, 7 → fire, 0 → motion,
         * 6 → vehicle, 5 → pet, and 4 → getOcclusionDetect as CrossBorderConfig. All other values
         * use human detection. The casts assume each getter holds that config type.
         */
        private void loadDetectDesc() {
            DeviceProperties props = (DeviceProperties) (cameraInfo.getIpcState());
            if(alarmType == 8){
                mbDesc =props.getHumanFallDetect().getValue().getMbDesc();
            }else if(alarmType == 7){
                mbDesc=props.getFireDetect().getValue().getMbDesc();
            }else if(alarmType == 0){
                mbDesc=props.getMotionDetect().getValue().getMbDesc();
            }else if (alarmType == 6){
                mbDesc=props.getVehicleDetect().getValue().getMbDesc();
            }else if(alarmType == 5){
                mbDesc=props.getPetDetect().getValue().getMbDesc();
            }else if (alarmType == 4){
                mbDesc=props.getOcclusionDetect().getValue().getMbDesc();
            }
            else{
                mbDesc=props.getHumanDetect().getValue().getMbDesc();
            }
        }

        /**
         * Sends the overlay's regions to the camera. Each alarmType branch follows the same steps:
         * read the config, keep its old string, set the new one, send it, and on the reply hide
         * the spinner and restore the old string on failure.
         */
        private void saveDetectDesc() {
            char[][] result = humanView.getRectData();
            // With no rect data the method logs and returns before the spinner is shown, so no
            // request is sent.
            if (result == null) {
                Logger.warn(TAG, "saveHumanDetectMbdesc() get desc array from humanView is null.");
                return;
            }
            // The spinner stays up until a reply arrives. Each branch's onResponse hides it first,
            // whatever the outcome.
            loadingView.setVisibility(View.VISIBLE);
            // Encoded once and shared by whichever branch runs.
            String desc = RectCodec.encode(result);
            if(alarmType == 8){
                HumanFallConfig config = ((DeviceProperties) (cameraInfo.getIpcState())).getHumanFallDetect().getValue();
                // oldDesc is kept before the config is changed so that a failed reply can put it
                // back.
                String oldDesc = config.getMbDesc();
                // The new string goes into the config before the request is sent. The request uses
                // the activity's device field cast to IotDeviceControl.
                config.setMbDesc(desc);
                ((IotDeviceControl) EnhanceHumanVideoActivity.this.device).setHumanFallDetect(config, new DeviceCallback() {
                    @Override
                    public boolean callbackOnMainThread() {
                        return true;
                    }
                    @Override
                    public void onResponse(@NonNull DeviceResponse response) {
                        Logger.info(TAG, "saveHumanDetectMbdesc:" + response);
                        loadingView.setVisibility(View.INVISIBLE);
                        // A reply that arrives after the activity has left the resumed state
                        // shows no toast and restores oldDesc only if the save failed.
                        if (!isResumedState()) {
                            Logger.warn(TAG, "saveHumanDetectMbdesc onResponse ignore, activity is not resume");
                            // Success needs both flags. For example, isSuccess true with code 500
                            // is still a failure, so the old string is restored.
                            if (!response.isSuccess() || response.getCode() != 200)
                                config.setMbDesc(oldDesc);
                            return;
                        }
                        // In the resumed case, failure restores the old string and shows the
                        // failure toast. Only success with code 200 shows the success toast.
                        if (!response.isSuccess() || response.getCode() != 200) {
                            config.setMbDesc(oldDesc);
                            ToastUtil.show(getString(R.string.setting_failed));
                            return;
                        }
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                });
            }else if(alarmType == 7){
                // Same sequence as the fall branch, for the fire config.
                FireDetectConfig config = ((DeviceProperties) (cameraInfo.getIpcState())).getFireDetect().getValue();
                String oldDesc = config.getMbDesc();
                config.setMbDesc(desc);
                ((IotDeviceControl) EnhanceHumanVideoActivity.this.device).setFireDetect(config, new DeviceCallback() {
                    @Override
                    public boolean callbackOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(@NonNull DeviceResponse response) {
                        Logger.info(TAG, "saveHumanDetectMbdesc:" + response);
                        loadingView.setVisibility(View.INVISIBLE);
                        if (!isResumedState()) {
                            Logger.warn(TAG, "saveHumanDetectMbdesc onResponse ignore, activity is not resume");
                            if (!response.isSuccess() || response.getCode() != 200)
                                config.setMbDesc(oldDesc);
                            return;
                        }
                        if (!response.isSuccess() || response.getCode() != 200) {
                            config.setMbDesc(oldDesc);
                            ToastUtil.show(getString(R.string.setting_failed));
                            return;
                        }
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                });
            }else  if(alarmType == 0){
                // Same sequence, for the motion config.
                DetectMotionConfig config = ((DeviceProperties) (cameraInfo.getIpcState())).getMotionDetect().getValue();
                String oldDesc = config.getMbDesc();
                config.setMbDesc(desc);
                ((IotDeviceControl) EnhanceHumanVideoActivity.this.device).setMotionDetect(config, new DeviceCallback() {
                    @Override
                    public boolean callbackOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(@NonNull DeviceResponse response) {
                        Logger.info(TAG, "saveHumanDetectMbdesc:" + response);
                        loadingView.setVisibility(View.INVISIBLE);
                        if (!isResumedState()) {
                            Logger.warn(TAG, "saveHumanDetectMbdesc onResponse ignore, activity is not resume");
                            if (!response.isSuccess() || response.getCode() != 200)
                                config.setMbDesc(oldDesc);
                            return;
                        }
                        if (!response.isSuccess() || response.getCode() != 200) {
                            config.setMbDesc(oldDesc);
                            ToastUtil.show(getString(R.string.setting_failed));
                            return;
                        }
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                });
            }else if (alarmType == 6) {
                // Same sequence, for the vehicle config.
                VehicleDetectConfig config = ((DeviceProperties) (cameraInfo.getIpcState())).getVehicleDetect().getValue();
                String oldDesc = config.getMbDesc();
                config.setMbDesc(desc);
                ((IotDeviceControl) EnhanceHumanVideoActivity.this.device).setVehicleDetect(config, new DeviceCallback() {
                    @Override
                    public boolean callbackOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(@NonNull DeviceResponse response) {
                        Logger.info(TAG, "saveHumanDetectMbdesc:" + response);
                        loadingView.setVisibility(View.INVISIBLE);
                        if (!isResumedState()) {
                            Logger.warn(TAG, "saveHumanDetectMbdesc onResponse ignore, activity is not resume");
                            if (!response.isSuccess() || response.getCode() != 200)
                                config.setMbDesc(oldDesc);
                            return;
                        }
                        if (!response.isSuccess() || response.getCode() != 200) {
                            config.setMbDesc(oldDesc);
                            ToastUtil.show(getString(R.string.setting_failed));
                            return;
                        }
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                });
            }else if (alarmType == 5) {
                // Same sequence, for the pet config.
                PetDetectConfig config = ((DeviceProperties) (cameraInfo.getIpcState())).getPetDetect().getValue();
                String oldDesc = config.getMbDesc();
                config.setMbDesc(desc);
                ((IotDeviceControl) EnhanceHumanVideoActivity.this.device).setPetDetect(config, new DeviceCallback() {
                    @Override
                    public boolean callbackOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(@NonNull DeviceResponse response) {
                        Logger.info(TAG, "saveHumanDetectMbdesc:" + response);
                        loadingView.setVisibility(View.INVISIBLE);
                        if (!isResumedState()) {
                            Logger.warn(TAG, "saveHumanDetectMbdesc onResponse ignore, activity is not resume");
                            if (!response.isSuccess() || response.getCode() != 200)
                                config.setMbDesc(oldDesc);
                            return;
                        }
                        if (!response.isSuccess() || response.getCode() != 200) {
                            config.setMbDesc(oldDesc);
                            ToastUtil.show(getString(R.string.setting_failed));
                            return;
                        }
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                });
            }else if (alarmType == 4) {
                // This config is read from getOcclusionDetect but sent through
                // setCrossBorderDetect, matching the reader used by loadDetectDesc for alarmType
                // 4.
                CrossBorderConfig config = ((DeviceProperties) (cameraInfo.getIpcState())).getOcclusionDetect().getValue();
                String oldDesc = config.getMbDesc();
                config.setMbDesc(desc);
                ((IotDeviceControl) EnhanceHumanVideoActivity.this.device).setCrossBorderDetect(config, new DeviceCallback() {
                    @Override
                    public boolean callbackOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(@NonNull DeviceResponse response) {
                        Logger.info(TAG, "saveHumanDetectMbdesc:" + response);
                        loadingView.setVisibility(View.INVISIBLE);
                        if (!isResumedState()) {
                            Logger.warn(TAG, "saveHumanDetectMbdesc onResponse ignore, activity is not resume");
                            if (!response.isSuccess() || response.getCode() != 200)
                                config.setMbDesc(oldDesc);
                            return;
                        }
                        if (!response.isSuccess() || response.getCode() != 200) {
                            config.setMbDesc(oldDesc);
                            ToastUtil.show(getString(R.string.setting_failed));
                            return;
                        }
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                });
            }

            else {
                // Fallback for every other alarmType, including the default 1 and unlisted values
                // such as 3, which all save to human detection.
                DetectHumanConfig config = ((DeviceProperties) (cameraInfo.getIpcState())).getHumanDetect().getValue();
                String oldDesc = config.getMbDesc();
                config.setMbDesc(desc);
                ((IotDeviceControl) EnhanceHumanVideoActivity.this.device).setHumanDetect(config, new DeviceCallback() {
                    @Override
                    public boolean callbackOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(@NonNull DeviceResponse response) {
                        Logger.info(TAG, "saveHumanDetectMbdesc:" + response);
                        loadingView.setVisibility(View.INVISIBLE);
                        if (!isResumedState()) {
                            Logger.warn(TAG, "saveHumanDetectMbdesc onResponse ignore, activity is not resume");
                            if (!response.isSuccess() || response.getCode() != 200)
                                config.setMbDesc(oldDesc);
                            return;
                        }
                        if (!response.isSuccess() || response.getCode() != 200) {
                            config.setMbDesc(oldDesc);
                            ToastUtil.show(getString(R.string.setting_failed));
                            return;
                        }
                        ToastUtil.show(getString(R.string.setting_success));
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            // Branch order matters. The vehicle and pet checks come before the plain scenario and
            // sensitivity checks, so only other alarm types reach the human screens. Moving the
            // plain checks up would send vehicle and pet clicks to the human screens.
            int id = v.getId();
            if (id == R.id.view_save) {
                saveDetectDesc();
            } else if (id == R.id.view_clean) {
                // Clearing changes only the overlay. The stored config keeps its regions until the
                // next save.
                humanView.clearAll();
            } else if (id == R.id.view_setting_scenario_mode && alarmType == 6) {
                // Each settings screen gets the camera and the config object read from the camera
                // state at click time.
                EnhanceCarScenarioModeActivity.start(EnhanceHumanVideoActivity.this, cameraInfo,
                        ((DeviceProperties) cameraInfo.getIpcState()).getVehicleDetect().getValue());
            } else if (id == R.id.view_setting_scenario_mode && alarmType == 5) {
                EnhancePetScenarioModeActivity.start(EnhanceHumanVideoActivity.this, cameraInfo,
                        ((DeviceProperties) cameraInfo.getIpcState()).getPetDetect().getValue());
            } else if (id == R.id.view_setting_sensitivity && alarmType == 5) {
                EnhancePetSensitiveActivity.start(EnhanceHumanVideoActivity.this, cameraInfo,
                        ((DeviceProperties) cameraInfo.getIpcState()).getPetDetect().getValue());
            } else if (id == R.id.view_setting_scenario_mode) {
                // Reached by the scenario button for any alarmType other than 5 or 6.
                EnhanceHumanScenarioModeActivity.start(EnhanceHumanVideoActivity.this, cameraInfo,
                        ((DeviceProperties) cameraInfo.getIpcState()).getHumanDetect().getValue());
            } else if (id == R.id.view_setting_sensitivity) {
                EnhanceHumanSensitiveActivity.start(EnhanceHumanVideoActivity.this, cameraInfo,
                        ((DeviceProperties) cameraInfo.getIpcState()).getHumanDetect().getValue());
            }
        }
    }

    /**
     * 查看画面中区域是否自定义 如果已经自定义则不提示，否则提示
     */
    public boolean isRegionUnselected(){
        // The config matching alarmType is read here. If the state is not
        // DeviceProperties, the region counts as selected and back is allowed.
        if (!(this.cameraInfo.getIpcState() instanceof DeviceProperties))
            return false;
        // Overwrites the shared mbDesc field with the stored config's string, so any unsaved
        // drawing is not considered.
        regionHandler.loadDetectDesc();
        String mbdesc = mbDesc;
        Logger.debug(TAG, "mbdesc:" + mbdesc);
        // A null string, or one with no '1' character, counts as unselected and returns true; any
        // '1' anywhere in the string counts as a selected region.
        if (mbdesc == null || !mbdesc.contains("1"))
            return true;
        else{
            return false;
        }
    }
}
