/*
 * Builds the ONVIF camera control panel. The constructor inflates its layout through onBackground,
 * which finds the joystick, a calibrate button and a tab control and registers this view as their
 * click listeners. Clicking calibrate asks the device, on an IO thread via RxJava, to go to a
 * named preset using the first profile's token, then shows a success or failure toast on the main
 * thread. The joystick is handed to a CameraDelegate through setPtzControlDelegate, which must be
 * called after construction. Most lifecycle callbacks only set the resumed and destroyed flags or
 * do nothing.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ActivityLifecycleListener;
import com.zennetra.picamera.base.toggle.ToggleBase;
import com.zennetra.picamera.camera.CameraDelegate;
import com.zennetra.picamera.camera.CameraLivePlayerHelper;
import com.zennetra.picamera.camera.callback.PlayOperationCallback;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.FriendManager;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.BezierTabView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SkyCameraOnvifControlLayout extends ConstraintLayout implements View.OnClickListener,  BezierTabView.OnTabClickListener, ActivityLifecycleListener {

    private static final String E = "SkyCameraControlLayout";
    private ViewGroup rootView = null;
    private RockerView rockerView = null;
    private View calibrateView = null;
    private View navigationView = null;
    private BezierTabView detailTabControl = null;
    /**
     * The getter hands out this same list, so callers share and can modify it.
     */
    private List<ToggleBase> delegationList = new ArrayList<>();

    private RefreshViewStatusListener refreshViewStatusListener = null;
    private PlayOperationCallback playOperationCallBack;

    private OnvifDevice device = null;

    private CameraLivePlayerHelper player = null;

    private boolean resumed = true;
    private boolean destroyed = false;

    public SkyCameraOnvifControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The lifecycle callback onBackground doubles as the inflation step here.
        onBackground();
    }

    private void initTabControl() {
        // Needs rootView, so it runs only after inflation in onBackground.
        navigationView = rootView.findViewById(R.id.layout_camera_navigation);

        detailTabControl = rootView.findViewById(R.id.view_camera_detail_tab_control);
        detailTabControl.setSelected(false);
        detailTabControl.setOnTabClickListener(this);
        selectTab();
    }

    private void initRockerView() {
        // rockerView must be found here before setPtzControlDelegate binds it.
        rockerView = rootView.findViewById(R.id.view_rocker);
        calibrateView = rootView.findViewById(R.id.view_ptz_calibrate);
        calibrateView.setOnClickListener(this);
    }

    private void initPlaceholder() {

    }

    private void selectTab() {
        detailTabControl.setSelected(true);
    }

    private void startPTZMoveToTouchLocation(int[] touchLocation) {
        // A null array or one with fewer than two entries is logged as a warning.
        if (touchLocation != null && touchLocation.length >= 2) {
            int x = touchLocation[0];
            int y = touchLocation[1];
        } else {
            Logger.warn(E, "startPTZMoveToTouchLocation: touchLocation info should not be invalid here, please check.");
        }
    }

    private void startPtzCalibrate() {
        // The preset call runs on Schedulers.io to keep network work off the main thread;
        // observeOn moves the result back so toasts run on the UI thread, and anything thrown in
        // subscribe reaches the error consumer.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // The device field is read when the subscription runs on the IO thread, not when
                // the click happens.
                emitter.onSuccess(OnvifUtils.gotoPreset(device, getProfileName(),"xpt-correct"));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            ToastUtil.show(getResources().getString(R.string.start_correct_success));
                        } else {
                            ToastUtil.show(getResources().getString(R.string.start_correct_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable parseException) throws Exception {
                        Logger.error(E, parseException.toString());
                        ToastUtil.show(getResources().getString(R.string.start_correct_failed));
                    }
                });
    }

    private String getProfileName() {
        // Returns the first profile's token, or an empty string when there is no device or no
        // profile.
        if (device != null && device.getProfileList() != null && !device.getProfileList().isEmpty()) {
            return device.getProfileList().get(0).getToken();
        }
        return "";
    }

    @Override
    public void onBackground() {
        // Inflating with this as root attaches the layout's children to this view and returns it,
        // so rootView is this layout.
        rootView = (ViewGroup) ViewGroup.inflate(getContext(), R.layout.layout_sky_camera_onvif_control, this);

        initRockerView();
        initTabControl();
        initPlaceholder();
    }

    public void initCapacityUI() {
        Logger.info(E, "initCapacityUI");
    }

    public void updateFriend(String json) {
        FriendManager.getInstance().update(json);
    }

    @Override
    public void onForeground() {

    }

    public List<ToggleBase> getDelegationList() {
        return delegationList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_ptz_calibrate:
                startPtzCalibrate();
                break;
            default:
                // Unknown ids are logged with their R.id field name for easier tracing.
                Log.w(E, "onClick unhandle view id: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {
        resumed = true;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.view_camera_detail_tab_control:
                selectTab();
                break;
            default:
                Logger.warn(E, "invalid view id,check it please!");
                break;
        }
    }

    @Override
    public void release() {

    }

    public void setDevice(OnvifDevice device) {
        // Setting a device runs initCapacityUI, which currently only logs.
        this.device = device;
        initCapacityUI();
    }

    public void setPlayOperationCallBack(PlayOperationCallback playOperationCallBack) {
        this.playOperationCallBack = playOperationCallBack;
    }

    public void setPlayer(CameraLivePlayerHelper player) {
        this.player = player;
    }

    public void setPtzControlDelegate(CameraDelegate ptzControlDelegate) {
        // The delegate must be non-null; it receives the joystick found in initRockerView.
        ptzControlDelegate.bindRockerView(rockerView);
    }

    public void setRefreshViewStatusListener(RefreshViewStatusListener refreshViewStatusListener) {
        this.refreshViewStatusListener = refreshViewStatusListener;
    }

    @Override
    public void onRestart() {

    }

    public interface RefreshViewStatusListener {

        void onRefresh(boolean disconnected);

    }
}
