/*
 * Base for the last step of device setup; it binds the device to the account and reports progress
 * through hooks that subclasses override. Binding can be requested with a DeviceInfo's token
 * (bindDevice) or by polling the bind time window request (startBindByTimeWindow), and
 * startDiscovery reports matching local devices to onMatchingDeviceFound. Both bind paths share
 * one success route: onBindSuccess is called directly, or after a device-list load and a time zone
 * set when DeviceUtils.shouldSyncTimeZone() is true. One MessageHandler drives the overall
 * timeout, the once-a-second countdown and the poll retries; onStop drops every pending message.
 */
package com.zennetra.picamera.newcamera.common;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.bind.BindRequest;
import com.zennetra.picamera.api.bind.BindTimeWindowRequest;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.tabcamera.CameraInfoConverter;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.login.model.TimezoneList;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.view.LoadingView;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public abstract class FinalNodeActivity extends BaseActivity  implements MessageHandler.HandlerCallback{
    private static final String TAG = "FinalNodeActivity";
    /**
     * Timeout of each time-window request, and the delay before retrying after a timeout or after
     * a non-200 code other than 2064.
     */
    public static final int TIMEOUT_MS = 5000;
    public static final int MSG_TIMEOUT = 1001;
    public static final int MSG_COUNTDOWN = 1002;
    public static final int MSG_UNUSED = 1003;
    public static final int MSG_RETRY_BIND = 1004;
    public static final int ERROR_DEFAULT = 101609;
    // UNKNOWN ERROR
    public static final int ERROR_UNKNOWN = 603;
    /**
     * Guards the set of bindingInProgress in bindDevice and its check in startBindByTimeWindow.
     */
    private final Object lock = new Object();
    protected LoadingView loadingView;
    protected MessageHandler handler;
    protected SetupInfo setupInfo;
    /**
     * Seconds left; startCountdown sets it and each MSG_COUNTDOWN decrements it.
     */
    private int countdown;
    /**
     * errorCode and errorMessage are what onBindTimeout receives when MSG_TIMEOUT fires; they keep
     * these defaults until a time-window response with a code other than 200 and 2064 replaces
     * them with its own.
     */
    private int errorCode = ERROR_DEFAULT;
    private String errorMessage = "GET_LOCAL_TIMEOUT";
    private boolean bindingInProgress = false;

    /**
     * The handler is created with the instance, so messages can be sent before onCreate; it calls
     * back into handleMessage.
     */
    public FinalNodeActivity(){
        handler = new MessageHandler(this);
    }

    /**
     * Copies the first entry of the region's time zone list into a LocalTimeZone; it returns null
     * when the list is null or empty, and setTimeZone then sends nothing.
     */
    private LocalTimeZone getLocalTimeZone(){
        List<TimezoneList> timezoneList = App.getInstance().getRegionInfo().getTimezoneList();
        LocalTimeZone localTimeZone = null;
        if (timezoneList != null && !timezoneList.isEmpty()){
            localTimeZone = new LocalTimeZone();
            localTimeZone.setId(timezoneList.get(0).getId());
            localTimeZone.setName(timezoneList.get(0).getName());
            localTimeZone.setOffset(timezoneList.get(0).getOffset());
            localTimeZone.setRegion(timezoneList.get(0).getRegion());
        }else {
            Logger.error(TAG,"timezone list is empty!");
        }
        Logger.debug(TAG,"timeZone:"+localTimeZone);
        return localTimeZone;
    }

    /**
     * The listener carries this activity and the iotId, so its callbacks can set the time zone and
     * report success.
     */
    private void requestDeviceList(String iotId) {
        CameraInfoConverter.getInstance().requestDeviceList(new DeviceListLoadListener(this,iotId));
    }

    /**
     * Looks up the bound camera in the session by iotId and sends the time zone only when the
     * created device is a CameraSettings and a local time zone exists. A missing camera or device
     * ends the call with a warning and nothing is sent.
     */
    final void setTimeZone(String iotId) {
        Logger.debug(TAG, "setTimeZone:" + iotId);
        CameraInfo camera = App.getInstance().getSessionHolder().getCameraById(iotId);
        if (camera == null) {
            Logger.warn(TAG, "camera is null:" + iotId);
            return;
        }
        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(camera);
        if (iotDevice == null) {
            Logger.warn(TAG, "iotDevice is null");
            return;
        }
        if (iotDevice instanceof CameraSettings) {
            LocalTimeZone timeZone=this.getLocalTimeZone();
            if (timeZone != null) {
                // The latch turns the callback into a blocking call: the current thread waits,
                // with no timeout, until onResult counts down, whatever the response says.
                final CountDownLatch latch = new CountDownLatch(1);
                ((CameraSettings) iotDevice).setTimeZone(timeZone, new DeviceCallback() {
                    @Override
                    public boolean runOnMainThread() {
                        return false;
                    }

                    @Override
                    public void onResult(@NonNull DeviceResponse response) {
                        Logger.info(TAG, "set timezone:" + response);
                        latch.countDown();
                    }
                });
                // If the wait is interrupted, the stack trace is printed and the method returns
                // without the result.
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }


    /**
     * Sends a bind request with the product key and device name from setupInfo and the token from
     * deviceInfo, so setupInfo must already be set. bindingInProgress stays true until a callback
     * returns, and a time-window poll during that span reschedules itself.
     */
    public void bindDevice(DeviceInfo deviceInfo) {
        synchronized (lock) {
            bindingInProgress = true;
        }
        RequestBuilder2<BindRequest, String> builder = new RequestBuilder2<>();
        BindRequest bindRequest = new BindRequest();
        bindRequest.setProductKey(setupInfo.getProductKey());
        bindRequest.setDeviceName(setupInfo.getDeviceName());
        bindRequest.setToken(deviceInfo.token);
        builder.setRequest(bindRequest).execute(new RequestCallback<BindRequest, String>() {
            @Override
            public Class<String> getDataClass() {
                return String.class;
            }

            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onTimeout(RequestTask<BindRequest> task) {
                // A timeout only clears the flag; no hook is called for it.
                bindingInProgress = false;
            }

            @Override
            public void onFailure(RequestTask<BindRequest> task, Exception e) {
                // A transport failure is reported through onBindError as ERROR_UNKNOWN.
                onUnknownError();
                bindingInProgress = false;
            }

            @Override
            public void onResponse(RequestTask<BindRequest> task, ApiResponse<String> response) {
                // Code 200 carries the iotId in data. With time zone sync on, onBindSuccess comes
                // later via DeviceListLoadListener; otherwise it is called here.
                if (response.getCode() == 200) {
                    if (DeviceUtils.shouldSyncTimeZone()) {
                        requestDeviceList(response.getData());
                    } else {
                        onBindSuccess(response.getData());
                    }
                } else {
                    onBindError(response.getCode(), response.getMessage());
                }
                bindingInProgress = false;
            }
        });
    }

    public int getCountdown() {
        return countdown;
    }

    /**
     * Opens BindFailedActivity with the setup info, ERROR_UNKNOWN and the timeout text, which also
     * reports the failure, then closes this screen.
     */
    protected void gotoBindingFailed(){
        Logger.debug(TAG, "gotoBindingFailed: " + setupInfo);
        BindFailedActivity.startWithSetup(this, setupInfo, ERROR_UNKNOWN,getString(R.string.timeout));
        this.finish();
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive while the activity is not started are dropped; this also ends the
        // countdown chain, because the dropped tick is not rescheduled.
        if (!isStartedState()){
            return;
        }
        switch (msg.what) {
            case MSG_TIMEOUT:
                onBindTimeout(errorCode,errorMessage);
                break;
            case MSG_COUNTDOWN:
                // The tick gets the value before the decrement, so after startCountdown(60000) the
                // ticks are 60, 59, 58 and so on, one per second. The chain keeps rescheduling
                // itself until its messages are removed or the activity is not started.
                onCountdownTick(countdown--);
                handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                break;
            case MSG_RETRY_BIND:
                // A retry re-enters the poll, which checks bindingInProgress again.
                startBindByTimeWindow();
                break;
            default:
                Logger.warn(TAG, "handleMessage un handle what: " + msg.what);
                break;
        }
    }

    /**
     * Empty hooks for subclasses; this one receives each countdown tick from the handler.
     */
    protected void onCountdownTick(int tick){

    }

    /**
     * Receives server error codes, and ERROR_UNKNOWN from onUnknownError; the base does nothing.
     */
    protected void onBindError(int code, String message){

    }

    protected void onUnknownError(){
        onBindError(ERROR_UNKNOWN, "UNKNOWN_ERROR");
    }
    /**
     * Called with the iotId from the bind response, either directly or through the handler tasks
     * posted by DeviceListLoadListener.
     */
    protected void onBindSuccess(@NonNull String iotId) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passing null removes every pending message and callback, which stops the timeout, the
        // countdown and the poll retries; they do not resume on restart unless started again.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Polls the bind time window request until it returns 200 or code 2064. Retry delays are 5000
     * ms while a token bind is in progress, TIMEOUT_MS after a timeout, 1000 ms after a failure,
     * and TIMEOUT_MS after any other non-200 code. Every retry goes through MSG_RETRY_BIND, so
     * onStop ends the polling.
     */
    public void startBindByTimeWindow() {
        Logger.debug(TAG, "startBindByTimeWindow: ");
        synchronized (lock) {
            if (bindingInProgress) {
                handler.sendEmptyMessageDelayed(MSG_RETRY_BIND,5000);
                return;
            }
        }

        String productKey = setupInfo.getProductKey();
        String deviceName = setupInfo.getDeviceName();
        RequestBuilder2<BindTimeWindowRequest, String> builder2 = new RequestBuilder2<>();
        BindTimeWindowRequest bindTimeRequest = new BindTimeWindowRequest();
        bindTimeRequest.setProductKey(productKey);
        bindTimeRequest.setDeviceName(deviceName);
        builder2.setRequest(bindTimeRequest).setTimeout(TIMEOUT_MS).execute(new RequestCallback<BindTimeWindowRequest, String>() {
            @Override
            public boolean isSilent() {
                return true;
            }

            @Override
            public void onTimeout(RequestTask<BindTimeWindowRequest> task) {
                handler.sendEmptyMessageDelayed(MSG_RETRY_BIND,TIMEOUT_MS);
            }

            @Override
            public void onFailure(RequestTask<BindTimeWindowRequest> task, Exception e) {
                handler.sendEmptyMessageDelayed(MSG_RETRY_BIND,1000);
            }

            @Override
            public void onResponse(RequestTask<BindTimeWindowRequest> task, ApiResponse<String> response) {
                if (response.getCode() == 200) {
                    if (DeviceUtils.shouldSyncTimeZone()) {
                        requestDeviceList(response.getData());
                    } else {
                        onBindSuccess(response.getData());
                    }
                } else {
                    int resultCode = response.getCode();
                    // 2064 is final and goes to onBindError; any other code is stored for
                    // onBindTimeout and polled again.
                    if (resultCode == 2064) {
                        onBindError(response.getCode(), response.getMessage());
                    } else {
                        errorCode = response.getCode();
                        errorMessage = response.getMessage();
                        handler.sendEmptyMessageDelayed(MSG_RETRY_BIND,TIMEOUT_MS);
                    }
                }
            }

            @Override
            public Class<String> getDataClass() {
                return String.class;
            }
        });

    }

    /**
     * From API level S on, it first requests BLUETOOTH_SCAN and goes on only when the helper
     * returns 0; below S, ret stays 0 and discovery always starts.
     */
    public void startDiscovery() {
        int ret = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ret = PermissionUtils.requestPermission(FinalNodeActivity.this, "android.permission.BLUETOOTH_SCAN");
            Logger.info(TAG, "startDiscoveryDevice requestCode:" + ret);
        }
        Logger.info(TAG, "startDiscoveryDevice:" + ret);
        if (ret == 0) {
            EnumSet<DiscoveryType> discoveryTypes = com.zennetra.picamera.device.DiscoveryConfig.getDiscoveryTypes();
            LocalDeviceMgr.getInstance().startDiscovery(this, discoveryTypes,
                    null, new IDeviceDiscoveryListener() {
                        @Override
                        public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
                            Logger.debug(TAG, "onDeviceFound: " + JSON.toJSONString(list));
                            // Each reported device whose name and product key both match setupInfo
                            // goes to onMatchingDeviceFound, so a device reported in several
                            // callbacks triggers it each time.
                            for (DeviceInfo info : list) {
                                if (TextUtils.equals(info.deviceName, setupInfo.getDeviceName())
                                        && TextUtils.equals(info.productKey, setupInfo.getProductKey())) {
                                    onMatchingDeviceFound(info);
                                }
                            }
                        }
                    });
        }
    }

    protected void onMatchingDeviceFound(DeviceInfo deviceInfo) {

    }

    protected void onBindTimeout(int errorCode,String errorMessage){

    }


    /**
     * Restarts both timers. MSG_TIMEOUT fires once after ms, and the countdown starts at ms / 1000
     * by integer division (90500 ms gives 90), with the first tick sent at once. Pending messages
     * of both kinds are removed first, so calling it again resets the timers rather than adding
     * new ones.
     */
    public void startCountdown(int ms) {
        handler.removeMessages(MSG_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, ms);
        countdown = (int)(ms / 1000);
        handler.removeMessages(MSG_COUNTDOWN);
        handler.sendEmptyMessage(MSG_COUNTDOWN);
    }

    /**
     * Also clears the subscriptions held in the inherited compositeDisposable.
     */
    protected void stopDiscovery() {
        LocalDeviceMgr.getInstance().stopDiscovery();
        this.compositeDisposable.clear();
    }

    @Override
    protected void setBackButtonId(@IdRes int backButtonId) {
        super.setBackButtonId(backButtonId);
    }
}
