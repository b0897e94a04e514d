/*
 * Shows and edits the unattended-call settings of one camera. getData resolves the camera from the
 * session by the "extra_iot_id" extra and fetches its detail from the server. onResume fetches it
 * again, and each successful fetch stores the CallPackageInfo in detail and copies it into the
 * rows through updateViews. The toggles and the call interval picker send one field at a time
 * through updateIntSetting or updateBooleanSetting. Both post on an io thread; the int version
 * reloads the detail on success and the boolean version on failure. Other rows open child screens
 * for phone numbers, alarm time, records and the alarm page, passing the same camera.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtils;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.enhance.EnhanceSettingAlarmActivity;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.model.CallPackageInfo;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;

public class UnattendedDeviceSettingsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UnattendedDeviceSettingsActivity.class.getSimpleName();
    /**
     * Request code for the call interval picker. onActivityResult compares it with its requestCode
     * argument.
     */
    private static final int REQUEST_CODE_CALL_INTERVAL = 200;

    /**
     * Public request code that the onActivityResult below does not compare; that method acts only
     * on REQUEST_CODE_CALL_INTERVAL.
     */
    public static final int REQUEST_CODE_SETTING = 10000;

    /**
     * Camera looked up by iot id in getData; its root camera's device name is the device key sent
     * in every fetch and update.
     */
    private CameraInfo device;
    /**
     * Last detail returned with code 200. It stays null until the first successful fetch, and the
     * contact and call-time rows ignore clicks while it is null.
     */
    private CallPackageInfo detail;

    private TurnOnOffSettingItemView deviceSwitch;
    private CommonSettingItemView2 openPhoneItem;
    private CommonSettingItemView2 mainContactItem;
    private CommonSettingItemWithHintView otherContactItem;
    private CommonSettingItemWithHintView callTimeItem;
    private TurnOnOffSettingItemView offlineAlarmSwitch;
    private CommonSettingItemView2 alarmTimeItem;
    private TextView gotoAlarmText;

    private BaseIOTDevice deviceController = null;

    private LoadingView loadingView = null;

    /**
     * Call interval choices in minutes offered by the picker. onClick reads indexes 0 to 3 by
     * hand, so the array must keep at least four entries.
     */
    private int[] callTimeOptions = new int[] { 10, 20, 30, 60 };

    /**
     * Read from "extra_setup_info". When true, updateViews relabels the alarm-page link as the
     * next step, and the link passes the flag on to EnhanceSettingAlarmActivity.
     */
    private boolean fromSetup = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_unattended);

        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Fetches again each time the screen returns to the foreground, so values changed on child
        // screens such as the phone number pages are shown from the server on return.
        loadDeviceDetail(device.getRootCamera().getDeviceName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();

            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.debug(TAG, "iotId: " + iotId);

            device = App.getInstance().getSessionHolder().getCameraById(iotId);

            // Only single-channel cameras are supported here; any other camera gets an error toast
            // and the activity is finished.
            if (device.isSingleChannel() == false) {
                ToastUtil.show(getResources().getString(R.string.unattended_owner_error));
                finish();
            }

            deviceController = IotDeviceFactory.createDevice(device);

            // Defaults to false when the extra is absent.
            fromSetup = intent.getBooleanExtra("extra_setup_info", false);

            // loadDeviceDetail shows loadingView, so the views must already be bound by bindViews
            // when getData runs.
            loadDeviceDetail(device.getRootCamera().getDeviceName());
        }
    }

    @Override
    protected void initUI() {
        bindViews();
        setClickListeners();
    }

    /**
     * Binds every row that the handlers and updateViews use, so it must run before any fetch
     * result or click arrives.
     */
    public void bindViews() {
        deviceSwitch = findViewById(R.id.view_setting_device_switch);
        openPhoneItem = findViewById(R.id.view_setting_open_phone_number);
        mainContactItem = findViewById(R.id.view_setting_main_contact);
        otherContactItem = findViewById(R.id.view_setting_other_contact);
        callTimeItem = findViewById(R.id.view_setting_device_call_time);
        offlineAlarmSwitch = findViewById(R.id.view_setting_device_offline_alarm);
        alarmTimeItem = findViewById(R.id.view_setting_device_alarm_time);
        gotoAlarmText = findViewById(R.id.goto_alarm_page);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Routes every row to onClick, which dispatches by view id; the records row has no field and
     * is looked up only here.
     */
    public void setClickListeners() {
        deviceSwitch.setOnClickListener(this);
        openPhoneItem.setOnClickListener(this);
        mainContactItem.setOnClickListener(this);
        otherContactItem.setOnClickListener(this);
        callTimeItem.setOnClickListener(this);
        offlineAlarmSwitch.setOnClickListener(this);
        alarmTimeItem.setOnClickListener(this);
        gotoAlarmText.setOnClickListener(this);
        findViewById(R.id.set2_view_unattended_records).setOnClickListener(this);
    }


    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult:" + requestCode + ", " + resultCode);

        // In this override requestCode carries the request code and resultCode the child's
        // result. The label shows the pick before the update is sent, so it shows the pick even if
        // the update fails.
        if (resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("extra_result");
            callTimeItem.setValueText( result);
            Logger.debug(TAG, "onActivityResult:" + result );
            // The picked option is shown as "<number><minute unit>"; strip the unit to get the interval
            if (requestCode == REQUEST_CODE_CALL_INTERVAL && result != null) {
                // Example: a pick of "30" followed by the minute unit becomes "30", so
                // callInterval 30 is sent. Integer.parseInt throws on any other form, so the
                // options must keep this format.
                updateIntSetting("callInterval", Integer.parseInt(result.replace(this.getResources().getString(R.string.minute), "")));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_setting_main_contact:
                // The phone pages need the current number from detail, so clicks are dropped until
                // the first fetch succeeds.
                if (detail == null) break;
                ChangePhoneNumberActivity.start(this,
                        getResources().getString(R.string.change_main_phone), detail.getAnswerPhone(), device);
                break;

            case R.id.view_setting_other_contact:
                if (detail == null) break;
                ChangePhoneNumberActivity.start(this,
                        getResources().getString(R.string.change_other_phone), detail.getSparePhone(), device);
                break;

            case R.id.view_setting_open_phone_number:
                OpenPhoneActivity.start(this);
                break;


            case R.id.view_setting_device_alarm_time:
                // The "0" matches the 0 passed to SettingAlarmTimeActivity.buildTitle in
                // updateViews, so the launched page and the row label use the same argument.
                SettingAlarmTimeActivity.launch(this, device,"0");
                break;

            case R.id.view_setting_device_call_time: {
                if (detail == null) break;
                // Built in the same number-plus-unit form as the options, so a stored interval of
                // 20 gives the same text as the second option and the current value can match an
                // entry.
                String curTime = detail.getCallInterval() + this.getResources().getString(R.string.minute);

                List<String> data = new ArrayList<>();
                data.add(callTimeOptions[0] + this.getResources().getString(R.string.minute));
                data.add(callTimeOptions[1] + this.getResources().getString(R.string.minute));
                data.add(callTimeOptions[2] + this.getResources().getString(R.string.minute));
                data.add(callTimeOptions[3] + this.getResources().getString(R.string.minute));
                // The pick returns through onActivityResult with REQUEST_CODE_CALL_INTERVAL, which
                // updates the label and sends the new interval.
                CommonListActivity.startForResult(this, this.getResources().getString(R.string.device_call_time), curTime, data, REQUEST_CODE_CALL_INTERVAL);
            }
            break;

            case R.id.view_setting_device_offline_alarm: {
                Logger.debug(TAG, "offLineAlarmView.isCheck()=" + offlineAlarmSwitch.isChecked());
                // Sends the switch's checked state as read at click time. On a 200 reply the
                // detail is reloaded, and updateViews then sets both the switch and the alarm-time
                // row from the stored value.
                if (offlineAlarmSwitch.isChecked()) {
                    updateIntSetting("offLineRemindSwitch", 1);
                } else {
                    updateIntSetting("offLineRemindSwitch", 0);
                }
            }
            break;

            case R.id.view_setting_device_switch:
                // Sent as a JSON boolean, unlike the offline alarm, which uses 1 or 0. This update
                // reloads the detail only on failure, so on success the switch keeps its local state.
                if (deviceSwitch.isChecked()) {
                    updateBooleanSetting("reminderStatus", true);
                } else {
                    updateBooleanSetting("reminderStatus", false);
                }
                break;

            case R.id.set2_view_unattended_records:
                UnattendedInfoListActivity.start(this, device);
                break;

            case R.id.goto_alarm_page:
                EnhanceSettingAlarmActivity.startWithSetup(this, this.device, this.fromSetup);
                break;

            default:
                // Reached only for a view registered in setClickListeners that has no case here.
                Logger.warn(TAG, "unhandle event,please check.");
                break;
        }
    }

    /**
     * Fetches the unattended detail for the device key and applies it on the main thread. The
     * loading view is hidden once the request ends. Responses other than code 200 with data, and
     * errors, show a toast.
     */
    private void loadDeviceDetail(String devKey) {
        // Shown for the whole request; the success consumer and the error consumer both hide it
        // again.
        loadingView.setVisibility(View.VISIBLE);

        // Registered in compositeDisposable, the same container the update observers add to. The
        // request runs on an io thread and the view updates on the main thread.
        compositeDisposable.add(ApiClient.getInstance().getUnattendedDeviceDetail(devKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse<CallPackageInfo>>() {
                    @Override
                    public void accept(ApiResponse<CallPackageInfo> callPackageInfoApiResponse) throws Exception {
                        Logger.info(TAG, "getUnattendedDeviceDetail:" + callPackageInfoApiResponse);

                        // A 200 code with null data counts as a failure, and detail then keeps its
                        // previous value.
                        if (callPackageInfoApiResponse.getCode() == 200 && callPackageInfoApiResponse.getData() != null) {
                            loadingView.setVisibility(View.GONE);

                            detail = callPackageInfoApiResponse.getData();
                            updateViews();
                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastUtil.show(getResources().getString(R.string.get_info_failed));
                        }
                    }
                    },
                        new Consumer<Throwable>(){
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                loadingView.setVisibility(View.GONE);

                                ToastUtil.show(getResources().getString(R.string.get_info_failed));
                            }
                        }
                    ));
    }

    /**
     * Copies detail into every row. It does nothing while detail is null, so it can be called
     * before the first fetch succeeds.
     */
    private void updateViews()
    {
        if (detail == null) {
            return;
        }

        deviceSwitch.setChecked(detail.isReminderStatus());

        mainContactItem.setOptionText(detail.getAnswerPhone());
        otherContactItem.setValueText(detail.getSparePhone());

        // The label comes from buildTitle with 0, not from detail, so it does not change with the
        // fetched data.
        alarmTimeItem.setOptionText( SettingAlarmTimeActivity.buildTitle(this.getApplicationContext(), 0) );

        callTimeItem.setValueText(detail.getCallInterval() + this.getResources().getString(R.string.minute));

        // Only 1 means on. Any other value turns the switch off and hides the alarm-time row,
        // which is shown only while the offline alarm is on.
        if (detail.getOffLineRemindSwitch() == 1) {
            offlineAlarmSwitch.setChecked(true);
            alarmTimeItem.setVisibility(View.VISIBLE);
        } else {
            offlineAlarmSwitch.setChecked(false);
            alarmTimeItem.setVisibility(View.GONE);
        }

        // Relabels only when true; otherwise the link keeps the text set by the layout.
        if (fromSetup) {
            gotoAlarmText.setText(R.string.next_step);
        }
    }

    // Sends one integer config field of the device; on success the detail is reloaded
    private void updateIntSetting(final String key, int value) {
        Logger.debug(TAG, "requestTimeInfo:" + value);

        // The body holds the changed field plus the fixed fields. For example, key "callInterval"
        // with value 30 sends that one field with configFlag 1 and the device key.
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        json.addProperty("configFlag", 1);
        json.addProperty("deviceKey", device.getRootCamera().getDeviceName());
        json.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

        final RequestBody body = RequestBodies.create(json);

        // The call runs blocking with execute() on the io thread chosen by subscribeOn, and the
        // reply is handled on the main thread.
        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                Call<BaseResponse> call = ApiClient.getInstance().updateUnattendedDevice(body, "");
                BaseResponse respImpl = new BaseResponse();
                BaseResponse response = null;
                // An IOException leaves response null. The empty BaseResponse emitted in its place
                // still reaches onNext, which handles it by its code like any reply.
                try {
                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the subscription was disposed while the call ran, the reply is dropped and
                // neither onNext nor onComplete fires.
                if (emitter.isDisposed()) {
                    Logger.warn(TAG, "request change phone been disposed");
                    return;
                }
                if (null == response) {
                    emitter.onNext(respImpl);
                } else {
                    emitter.onNext(response);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    // Kept from onSubscribe so the finished stream can be taken out of
                    // compositeDisposable in onError or onComplete.
                    private Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        this.disposable = d;
                        UnattendedDeviceSettingsActivity.this.compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse phoneResponse) {
                        Logger.debug(TAG, "requestChangePhone: " + JsonUtils.toJson(phoneResponse));
                        // On 200 the detail is reloaded so every row shows the server's stored
                        // values. Any other code shows the response message and leaves the rows as
                        // they are.
                        if (200 == phoneResponse.getCode()) {

                            loadDeviceDetail(device.getRootCamera().getDeviceName());
                        } else {
                            ToastUtil.show(phoneResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only unregistered here; no toast is shown and the detail is
                        // not reloaded.
                        UnattendedDeviceSettingsActivity.this.compositeDisposable.remove(disposable);
                    }

                    @Override
                    public void onComplete() {
                        UnattendedDeviceSettingsActivity.this.compositeDisposable.remove(disposable);
                    }
                });
    }

    // Sends one boolean config field of the device; on failure the detail is reloaded
    private void updateBooleanSetting(final String key, boolean value) {
        Logger.debug(TAG, "requestTimeInfo:" + value);

        JsonObject json = new JsonObject();
        // Same body as in updateIntSetting, except that the value is written as a JSON boolean.
        json.addProperty(key, value);
        json.addProperty("configFlag", 1);
        json.addProperty("deviceKey", device.getRootCamera().getDeviceName());
        json.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

        final RequestBody body = RequestBodies.create(json);

        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {
                Call<BaseResponse> call = ApiClient.getInstance().updateUnattendedDevice(body, "");
                BaseResponse respImpl = new BaseResponse();
                BaseResponse response = null;
                try {
                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (emitter.isDisposed()) {
                    Logger.warn(TAG, "request change phone been disposed");
                    return;
                }
                if (null == response) {
                    emitter.onNext(respImpl);
                } else {
                    emitter.onNext(response);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    private Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable d) {
                        this.disposable = d;
                        UnattendedDeviceSettingsActivity.this.compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse phoneResponse) {
                        // Any code other than 200 shows the response message and reloads the
                        // detail, so the switch returns to the stored state.
                        Logger.debug(TAG, "requestChangePhone: " + JsonUtils.toJson(phoneResponse));
                        if (200 != phoneResponse.getCode()) {
                            ToastUtil.show(phoneResponse.getMessage());
                            loadDeviceDetail(device.getRootCamera().getDeviceName());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A stream error also reloads the detail, so the switch falls back to the
                        // stored state.
                        loadDeviceDetail(device.getRootCamera().getDeviceName());
                        UnattendedDeviceSettingsActivity.this.compositeDisposable.remove(disposable);
                    }

                    @Override
                    public void onComplete() {
                        UnattendedDeviceSettingsActivity.this.compositeDisposable.remove(disposable);
                    }
                });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes the camera only by iot id, together with the setup flag; getData looks the camera up
     * again in the session holder, so the id must be known there.
     */
    public static void start(Context context, CameraInfo camera, boolean fromSetup) {
        Intent intent = new Intent(context, UnattendedDeviceSettingsActivity.class);
        intent.putExtra("extra_iot_id", camera.getIotId());
        intent.putExtra("extra_setup_info", fromSetup);
        context.startActivity(intent);
    }
}
