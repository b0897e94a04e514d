/*
 * Shows the image settings screen for one camera. The camera is looked up from the session by the
 * iot id in the launching intent. The flow runs from getData to an asynchronous capacity request.
 * When that request succeeds, an ImageSettingPresenter is built: it sets which rows are visible
 * from the device capacity and then loads the device properties to fill in the switches and option
 * texts. The image flip, WDR and mark-face switches each write the new value into the cached
 * properties on cameraInfo at once, send it to the device, and roll the cache and the switch back
 * on any response code other than 200. That cache, read through getIpcState, is the state shared
 * by every handler. The presenter is null until the capacity request succeeds.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.EventTracker;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.xpt20.dialog.SettingDialogs;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 图像设置
 *
 */
public class SettingImageActivity extends BaseActivity implements PlayerEventListener,View.OnClickListener {
    private final static String TAG = SettingImageActivity.class.getSimpleName();

    /**
     * Looked up from the session in getData. Every handler and refresh method reads the cached
     * device properties through its getIpcState, which is null until the properties have loaded.
     */
    private CameraInfo cameraInfo = null;
    /**
     * Built from cameraInfo by the factory. The switch handlers send a change only when this
     * object implements CameraSettings; otherwise the click is logged and dropped.
     */
    private BaseIOTDevice device = null;

    private TurnOnOffSettingItemView imageFlipView;//镜像翻转
    private CommonSettingItemView2 videoMirrorView; //视频镜像
    private TurnOnOffSettingItemView wideDynamicView;//宽动态模式
    private TurnOnOffSettingItemView markFaceView;//标记人脸
    private CommonSettingItemView2 infraredView;//红外设置
    private CommonSettingItemView2 imageParamView;//图像参数
    private LoadingView loadingView;
    /**
     * Set when the capacity result arrives while the activity is not started. onResume clears it
     * and sends a fresh request.
     */
    private boolean capacityPending = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_image);
        getData();
    }

    @Override
    protected void initUI() {
        findViews();
        setListeners();
    }

    @Override
    protected void getData() {
        Intent intent=getIntent();
        if(intent!=null){
            String iotId=getIntent().getStringExtra("extra_iot_id");
            Logger.debug(TAG,"deviceId: "+iotId);
            cameraInfo=App.getInstance().getSessionHolder().getCameraById(iotId);
            device= IotDeviceFactory.createDevice(cameraInfo);

            // initViewState sets visibility on views that findViews assigns, so initUI must have
            // run before getData. Otherwise these fields are still null.
            initViewState();
            loadData();
            onInitFinished();
        }
    }

    @Override
    public void findViews() {
        imageFlipView = (TurnOnOffSettingItemView) findViewById(R.id.view_image_flip);
        videoMirrorView = (CommonSettingItemView2) findViewById(R.id.view_video_mirror);
        wideDynamicView = (TurnOnOffSettingItemView) findViewById(R.id.view_wide_dynamic);
        markFaceView = (TurnOnOffSettingItemView) findViewById(R.id.view_mark_face);
        infraredView = (CommonSettingItemView2) findViewById(R.id.view_setting_infrared);
        imageParamView  = (CommonSettingItemView2) findViewById(R.id.view_setting_image_param);
        loadingView  = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void onInitFinished() {

    }

    @Override
    public void initViewState() {
        // These defaults apply only until the capacity arrives. ImageSettingPresenter.initView
        // then overrides them from what the device supports.
        imageFlipView.setVisibility(View.VISIBLE);
        videoMirrorView.setVisibility(View.GONE);
    }

    @Override
    public void setListeners() {
        imageFlipView.setOnClickListener(this);
        videoMirrorView.setOnClickListener(this);
        infraredView.setOnClickListener(this);
        imageParamView.setOnClickListener(this);//图像参数
    }

    @Override
    public void loadData() {
        requestDeviceCapacity();
    }



    /**
     * Only the iot id is passed, and the new activity resolves it through the session holder in
     * getData, so the camera must already be in the session.
     */
    public static void start(Context context, CameraInfo cameraInfo){
        Intent intent=new Intent(context,SettingImageActivity.class);
        intent.putExtra("extra_iot_id",cameraInfo.getIotId());
        context.startActivity(intent);
    }

    /**
     * Assigned only when the capacity request succeeds. onResume and the property-load callback in
     * ensurePropertiesLoaded both check it for null for that reason.
     */
    private ImageSettingPresenter presenter =null;

    private ImageSettingPresenter createPresenter(CommonDeviceCapacity capacity){
            return new ImageSettingPresenter(capacity);
    }

    private void requestDeviceCapacity() {
        // Stays visible until the capacity request ends with the activity started;
        // initDevicePropertyValue then shows it again while the properties load.
        loadingView.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and the Boolean result is observed on the main
        // thread, so the consumer can touch views directly.
        CapacityChecker.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean o) throws Exception {
                        if(!o){
                            Logger.warn(TAG,"request device capacity failed. cameraInfo: "+cameraInfo.toDebugString());
                        }
                        // The capacity result is still logged when the activity is no longer
                        // started. It is then dropped, and onResume requests it again.
                        if(!isStartedState()){
                            capacityPending = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if(o){
                            //请求能力集成功之后或可以拿到设备info
                            initPresenter((CommonDeviceCapacity)cameraInfo.getIotDevice());
                        }else{
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    /**
     * initView must run before the properties are loaded. refreshImageFlipUI picks its branch from
     * the visibility that initView sets on imageFlipView and videoMirrorView.
     */
    private void initPresenter(CommonDeviceCapacity capacity) {
        presenter = createPresenter(capacity);
        presenter.initView();
        initDevicePropertyValue();
    }


    /**
     * Called only from initPresenter after presenter is assigned, so onLoaded can use presenter
     * without a null check. On failure a toast is shown, the loading view is hidden and no retry
     * is made.
     */
    private void initDevicePropertyValue() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onLoaded(@NonNull DeviceProperty dp) {
                presenter.refreshView();
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastUtil.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 属性未加载时触发加载，并返回true
     */
    private boolean ensurePropertiesLoaded() {
        // Callers treat true as "ignore this click". The click is not replayed once the load
        // finishes. Because onFailed does nothing, the next click simply starts another load.
        DeviceProperty objProperty  = cameraInfo.getIpcState();
        if(objProperty==null){
            DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
                @Override
                public void onLoaded(@NonNull DeviceProperty dp) {
                    // Reached from a click handler, which may run before presenter is created.
                    if(presenter!=null){
                        presenter.refreshView();
                    }
                }

                @Override
                public void onFailed() {

                }
            });

            // Returns true as soon as the load starts, before it completes.
            return true;
        }

        return false;
    }

    /**
     * Returns true only when the properties are loaded as DeviceProperties, the day/night mode is
     * missing or unsupported, and the capacity lacks an IR cutter or a fill light. Example:
     * dayNightMode null, hasIrCutter true, hasFillLight false gives hasInfraredModel false, so the
     * result is true. With the properties not loaded the result is false, and the general infrared
     * screen opens.
     */
    private boolean isInfraredModeOnly(){
        DeviceProperty objProperty  = cameraInfo.getIpcState();
        if(objProperty instanceof DeviceProperties){
            DeviceProperties property = (DeviceProperties)objProperty;
            CommonDeviceCapacity capacity = (CommonDeviceCapacity)cameraInfo.getIotDevice();
            boolean hasNightClass = property.getDayNightMode()!=null?property.getDayNightMode().isSupported():false;
            boolean hasInfraredModel = (capacity==null?false:capacity.hasIrCutter()) && (capacity==null?false:capacity.hasFillLight());//有些设备没夜视灯、只有红外
            if(!hasNightClass && !hasInfraredModel){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the image flip toggle is handled here. The WDR and mark-face rows get the presenter
        // as their listener in initView, so they do nothing until the capacity has arrived.
        switch (v.getId()) {
            case R.id.view_image_flip:
                // Records the negation of the checked state as read before handleImageFlip runs,
                // whether or not the change is then actually sent.
                EventTracker.trackImageFlip(this, !imageFlipView.isChecked());
                handleImageFlip();
                break;
            case R.id.view_video_mirror:
                SettingVideoMirrorActivity.launch(this,cameraInfo);
                break;
            case R.id.view_setting_infrared:
                // Picks the mode-only screen when the device has neither day/night mode support
                // nor both infrared parts; otherwise it opens the full infrared screen.
                if(isInfraredModeOnly()) {
                    SettingInfraredModeActivity.start(this,cameraInfo);
                }else{
                    SettingInfraredActivity.launch(this,cameraInfo);
                }
                break;
            case R.id.view_setting_image_param:
                SettingImageParamActivity.launch(this,cameraInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the change optimistically: the cached value is flipped first and restored only if
     * the device reports failure. Both early returns leave the cache and the loading view
     * untouched.
     */
    private void handleImageFlip() {
        if(ensurePropertiesLoaded()) {
            Logger.info(TAG, "onImageFlipClick() properties is empty, not respond onImageFlipClick");
            return;
        }
        if (!(device instanceof CameraSettings)) {
            Logger.info(TAG, "onImageFlipClick() device not skyworth");
            return;
        }

        // Shown only once the checks pass, and hidden again in onResult whatever the response code
        // is.
        loadingView.setVisibility(View.VISIBLE);

        // The cast relies on ensurePropertiesLoaded having returned false, so getIpcState is not
        // null here.
        DeviceProperties property = (DeviceProperties)cameraInfo.getIpcState();
        // Any value other than 1 becomes 1. For example, 1 gives 0, 0 gives 1, and an unexpected 2
        // also gives 1.
        int oldValue = property.getImageFlipState().getValue();// 0或1
        int newValue = -1;
        if(oldValue==1){
            newValue = 0;
        }else{
            newValue = 1;
        }
        // The cache is updated before the request, so a refreshView during the request (for
        // example from onResume) shows the new value.
        property.getImageFlipState().setValue(newValue);

        ((CameraSettings)device).setImageFlipState(newValue,new DeviceCallback() {
            @Override
            public boolean callbackOnMainThread() {
                // Returning true asks for onResult on the main thread, which the view updates
                // below depend on.
                return true;
            }

            @Override
            public void onResult(@NonNull DeviceResponse response) {
                // A result that arrives while the activity is not resumed still hides the loading
                // view and rolls back; only the toast is skipped.
                Logger.info(TAG, "onImageFlipClick:" + response);
                loadingView.setVisibility(View.INVISIBLE);
                // Any code other than 200 counts as failure.
                if (200 != response.getCode()) {
                    property.getImageFlipState().setValue(oldValue);
                    // Inverts the switch's current checked state rather than setting it from
                    // oldValue.
                    imageFlipView.setChecked(!imageFlipView.isChecked());
                    if(isResumedState()){
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            }
        });
    }

    /**
     * The refresh here redraws from the cached properties when returning from the sub-screens that
     * onClick opens. A capacity result that was dropped while stopped is requested again first.
     */
    @Override
    protected void onResume(){
        super.onResume();
        if(capacityPending){
            capacityPending = false;
            requestDeviceCapacity();
        }
        if(presenter!=null){
            presenter.refreshView();
        }
    }

    /**
     * Builds the rows from the device capacity and keeps them in step with the cached properties.
     * Its field named device holds the capacity and shadows the activity's device, so the
     * activity's device is reached as SettingImageActivity.this.device.
     */
    private class ImageSettingPresenter implements ConfirmListener, View.OnClickListener {
        private CommonDeviceCapacity device;

        public ImageSettingPresenter(CommonDeviceCapacity device) {
            this.device = device;
        }

        @Override
        public void initView() {

            wideDynamicView.setOnClickListener(this);
            markFaceView.setOnClickListener(this);

            // When image flip is unsupported, the video mirror row is hidden as well, so
            // refreshImageFlipUI falls through to its warning branch.
            if(device.hasImgFlip()){
                imageFlipView.setVisibility(View.VISIBLE);
            }
            else{
                imageFlipView.setVisibility(View.GONE);
                videoMirrorView.setVisibility(View.GONE);
            }

            if(device.hasWdr()){
                wideDynamicView.setVisibility(View.VISIBLE);
            }else{
                wideDynamicView.setVisibility(View.GONE);
            }

            if(device.hasMarkFace()){
                markFaceView.setVisibility(View.VISIBLE);
            }else{
                markFaceView.setVisibility(View.GONE);
            }

            // Applied after hasMarkFace, so on a binocular camera the row stays hidden even when
            // the capacity reports face marking.
            if(cameraInfo.isBinocular()){//双目版不支持标记人脸
                markFaceView.setVisibility(View.GONE);
            }
        }

        /**
         * The same image flip value drives either the on/off switch or the mirror option text. The
         * choice depends on which of the two views is visible; the switch wins when both are.
         */
        protected void refreshImageFlipUI() {
            DeviceProperties propertyValue  = (DeviceProperties)cameraInfo.getIpcState();
            if(propertyValue!=null) {
                if(imageFlipView.getVisibility()==View.VISIBLE) {
                    IntProperty property = propertyValue.getImageFlipState();//图像翻转
                    if (property != null) {
                        int value = property.getValue();
                        Logger.debug(TAG, "value: " + value);
                        imageFlipView.setChecked(value == 1);
                    }
                }else if(videoMirrorView.getVisibility()==View.VISIBLE){
                    IntProperty property = propertyValue.getImageFlipState();//图像翻转
                    if (property != null) {
                        int value = property.getValue();
                        Logger.debug(TAG, "value: " + value);
                        videoMirrorView.setOptionText(getMirrorModeText(value));
                    }
                }else {
                    Logger.warn(TAG, "not support video mirror!");
                }
            }
        }

        /**
         * Maps 0 to 3 to the mirror mode labels. Any other value gives an empty string, which
         * clears the option text.
         */
        private String getMirrorModeText(int value) {
            switch (value) {
                case 0:
                    return getString(R.string.video_mirror_normal);
                case 1:
                    return getString(R.string.video_mirror_diagonal);
                case 2:
                    return getString(R.string.video_mirror_horizontal);
                case 3:
                    return getString(R.string.video_mirror_vertical);
                default:
                    return "";
            }
        }

        /**
         * 刷新时间模式UI
         */
        private void refreshInfraredModeUI() {
            // Values 0 to 3 map to the day, night, auto and timing labels. An unknown value only
            // logs a warning and leaves the previous text in place.
            DeviceProperties property = (DeviceProperties)cameraInfo.getIpcState();
            if (property == null) {
                Logger.debug(TAG, "property is null, return");
                return;
            }
            IntProperty modeProperty = property.getDayNightMode();//时间模式
            if (modeProperty != null) {
                int mode = modeProperty.getValue();
                String modeText = "";
                switch (mode) {
                    case 0:
                        modeText = getString(R.string.infrared_day_mode);
                        infraredView.setOptionText(modeText);
                        break;
                    case 1:
                        modeText = getString(R.string.infrared_night_mode);
                        infraredView.setOptionText(modeText);
                        break;
                    case 2:
                        modeText = getString(R.string.infrared_auto_mode);
                        infraredView.setOptionText(modeText);
                        break;
                    case 3:
                        modeText = getString(R.string.timing_model);
                        infraredView.setOptionText(modeText);
                        break;
                    default:
                        Logger.warn(TAG, String.format("refreshInfraredModeUI: unHandle mode:%s,please check!", mode));
                        break;
                }
            }
        }

        @Override
        public void refreshView() {
            refreshImageFlipUI();
            refreshWdrUI();
            refreshMarkFaceUI();
            refreshInfraredModeUI();

            // The image parameter row is hidden unless the properties are loaded and report the
            // image property as supported, so it stays GONE before the first load.
            DeviceProperties property = (DeviceProperties)cameraInfo.getIpcState();
            if(property!=null && property.getImage()!=null && property.getImage().isSupported()){
                imageParamView.setVisibility(View.VISIBLE);
            }else{
                imageParamView.setVisibility(View.GONE);
            }
        }

        /**
         * Only a value of exactly 1 checks the switch; every other value unchecks it. If the
         * property is missing, the switch keeps its current state.
         */
        protected void refreshWdrUI() {
            DeviceProperties propertyValue  = (DeviceProperties)cameraInfo.getIpcState();
            if(propertyValue!=null){

                IntProperty wdrProperty = propertyValue.getWdrSwitch();
                if(wdrProperty!=null){
                    boolean checked = wdrProperty.getValue()==1;
                    wideDynamicView.setChecked(checked);
                }
            }else{
                Logger.warn(TAG,"propertyValue is null");
            }
        }

        protected void refreshMarkFaceUI() {
            DeviceProperties propertyValue  = (DeviceProperties)cameraInfo.getIpcState();
            if(propertyValue!=null){

                // Despite the variable name, this reads the face frame switch, not the WDR switch.
                IntProperty wdrProperty = propertyValue.getFaceFrameSwitch();
                if(wdrProperty!=null){
                    boolean checked = wdrProperty.getValue()==1;
                    markFaceView.setChecked(checked);
                }
            }else{
                Logger.warn(TAG,"propertyValue is null");
            }
        }

        /**
         * Follows the same optimistic write-then-roll-back pattern as handleImageFlip. The
         * analytics event is recorded before the loaded check, so it is sent even when the click
         * is ignored.
         */
        protected void onWdrClick(){
            EventTracker.trackWdr(SettingImageActivity.this,!wideDynamicView.isChecked());

            if( ensurePropertiesLoaded() ) {
                Logger.info(TAG, "properties is empty, not respond onWDRSwitchClick");
                return;
            }

            if (!(SettingImageActivity.this.device instanceof CameraSettings)) {
                Logger.info(TAG, "onImageFlipClick() device not skyworth");
                return;
            }

            loadingView.setVisibility(View.VISIBLE);

            DeviceProperties properties = (DeviceProperties) cameraInfo.getIpcState();
            // Unlike the face frame property, the WDR property is assumed present here.
            int oldValue = properties.getWdrSwitch().getValue();// 0或1
            int newValue = -1;
            if (oldValue == 1) {
                newValue = 0;
            } else {
                newValue = 1;
            }
            properties.getWdrSwitch().setValue(newValue);

            ((CameraSettings)SettingImageActivity.this.device).setWdrSwitch(newValue,  new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.info(TAG, "onWDRSwitchClick:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (200 != response.getCode()) {
                        properties.getWdrSwitch().setValue(oldValue);
                        wideDynamicView.setChecked(!wideDynamicView.isChecked());
                        if(isResumedState()){
                            ToastUtil.show(getString(R.string.setting_failed));
                        }
                    }
                }
            });
        }

        /**
         * The face frame property may be missing. In that case the old value is taken as 0, the
         * new value as 1, and nothing is written to the cache, so a rollback has nothing to
         * restore there.
         */
        protected void onMarkFaceClick(){
            EventTracker.trackMarkFace(SettingImageActivity.this,!markFaceView.isChecked());

            if (ensurePropertiesLoaded()) {
                Logger.info(TAG, "properties is empty, not respond onMarkFaceClick");
                return;
            }
            if (!(SettingImageActivity.this.device instanceof CameraSettings)) {
                Logger.info(TAG, "onImageFlipClick() device not skyworth");
                return;
            }

            loadingView.setVisibility(View.VISIBLE);

            DeviceProperties properties = (DeviceProperties) cameraInfo.getIpcState();
            int oldValue = 0;
            IntProperty faceFrameProperty = properties.getFaceFrameSwitch();
            if (faceFrameProperty != null) {
                oldValue = faceFrameProperty.getValue();// 0或1
            }

            int newValue = -1;
            if (oldValue == 1) {
                newValue = 0;
            } else {
                newValue = 1;
            }

            if (faceFrameProperty != null) {
                faceFrameProperty.setValue(newValue);
            }

            // Final copies are needed because the anonymous callback and the dialog listener
            // capture them.
            final int finalOldValue = oldValue;
            final int finalValue = newValue;

            DeviceCallback callback = new DeviceCallback() {
                @Override
                public boolean callbackOnMainThread() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.info(TAG, "onFaceFrameSwitchClick:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (200 != response.getCode()) {
                        if (faceFrameProperty != null) {
                            faceFrameProperty.setValue(finalOldValue);
                        }
                        markFaceView.setChecked(!markFaceView.isChecked());
                        if(isResumedState()){
                            ToastUtil.show(getString(R.string.setting_failed));
                        }
                    }
                }
            };

            // The change goes through the confirm helper, together with the human-detect property,
            // instead of straight to the device. On the right button, apply sends it with the same
            // callback. The left button and cancel restore the cached value and the switch without
            // sending anything.
            SettingDialogs.showConfirmIfNeeded(SettingImageActivity.this,SettingDialogs.SettingType.HUMAN_MARK,
                    newValue,properties.getHumanDetect(),(CameraSettings) SettingImageActivity.this.device,callback,new CenterDialog.CancelListener() {
                @Override
                public void onLeftClick(CenterDialog dialog) {
                    dialog.dismiss();
                    // Hidden with GONE here, whereas onResult uses INVISIBLE.
                    loadingView.setVisibility(View.GONE);
                    if (faceFrameProperty != null) {
                        faceFrameProperty.setValue(finalOldValue);
                    }
                    markFaceView.setChecked(!markFaceView.isChecked());
                }

                @Override
                public void onRightClick(CenterDialog dialog) {
                    dialog.dismiss();
                    SettingDialogs.apply(SettingDialogs.SettingType.HUMAN_MARK, finalValue,properties.getHumanDetect(),(CameraSettings) SettingImageActivity.this.device,callback);
                }

                @Override
                public void onCancel() {

                    loadingView.setVisibility(View.GONE);
                    if (faceFrameProperty != null) {
                        faceFrameProperty.setValue(finalOldValue);
                    }
                    markFaceView.setChecked(!markFaceView.isChecked());
                }
            });
        }

        /**
         * Receives clicks only from the two rows registered in initView. Any other id is logged as
         * unhandled.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.view_wide_dynamic) {
                onWdrClick();
            }
            else if(id == R.id.view_mark_face) {
                onMarkFaceClick();
            }
            else{
                Logger.warn(TAG,"onClick: unHandle event, please check!");
            }
        }
    }
}
