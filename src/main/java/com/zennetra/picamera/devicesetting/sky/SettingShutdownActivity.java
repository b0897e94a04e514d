/*
 * Shows and edits a camera's timed-shutdown settings: an on/off switch, a list of weekly shutdown
 * periods, and a one-key start-up or shutdown button. getData looks up the camera by the iot id
 * extra, then loadData runs a capacity check on an io thread. When it succeeds, it binds a
 * DeviceStateHelper whose refresh reloads device properties and redraws the screen through
 * refreshUI. Every write goes through a CameraSettings built by IotDeviceFactory from the camera,
 * and on success it updates the cached DeviceProperties held by cameraInfo. refreshUI always
 * rebuilds the screen from that cache, so the cache, not the adapter, is the source of truth.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.capability.CapacityChecker;
import com.zennetra.picamera.device.AliDeviceInfo;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.CommonDeviceCapacity;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.utils.DeviceLogUtils;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.view.ToastUtil;

import com.sky.clientcommon.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

/**
 * Acts as its own click listener, so the add button, the timing switch and the status view all
 * reach onClick and are told apart by view id.
 */
public class SettingShutdownActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = SettingShutdownActivity.class.getSimpleName();
    private TurnOnOffSettingItemView2 timingSwitch;
    private ImageView addButton;
    private RecyclerView periodsView;
    private TextView shutdownStatusView;
    private TextView cyclePeriodTitle;
    private LoadingView loadingView;

    private TimePeriodsAdapter periodsAdapter;

    /**
     * Replaced by a fresh genRequestCode value each time SelectTimePeriodActivity is launched,
     * whether to add a period or to edit one.
     */
    private int requestCode;
    /**
     * Resolved from the session holder in getData; its IoT device and IPC state are the shared
     * cache that refreshUI reads and the device callbacks update.
     */
    private CameraInfo cameraInfo;

    /**
     * Stays null until the capacity check reports success and bindDevice creates it.
     */
    private DeviceStateHelper stateHelper = null;
    /**
     * Given to centerDialog in initListener, and set again each time showShutdownDialog
     * reconfigures that dialog.
     */
    public ShutdownDialogListener dialogListener = new ShutdownDialogListener();
    private CenterDialog centerDialog;
    private SingleButtonDialog singleDialog;
    /**
     * Whichever dialog showShutdownDialog last displayed; the back key and the dialog's cancel
     * button both dismiss this reference.
     */
    private DialogFragment currentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_shutdown);
        getData();
    }

    /**
     * Only the iot id travels in the intent; getData reads the camera back from the session
     * holder, so the camera must already be registered there.
     */
    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingShutdownActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // A visible dialog takes the back press first, so the user closes the dialog before
        // leaving the screen.
        if(currentDialog != null && currentDialog.isVisible()){
            currentDialog.dismiss();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void getData() {
        // Without an intent, cameraInfo stays null.
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getSessionHolder().getCameraById(deviceId);
        }

        // loadData starts the asynchronous capacity request, and the screen fills in only when it
        // answers; updateData is empty in this class.
        loadData();
        updateData();
    }

    @Override
    public void initView() {
        addButton = findViewById(R.id.add_time_period_button);
        timingSwitch = findViewById(R.id.view_timing_shutdown);
        periodsView = findViewById(R.id.view_time_periods);
        cyclePeriodTitle = findViewById(R.id.view_cycle_period_title);
        loadingView = findViewById(R.id.view_loading);
        shutdownStatusView = findViewById(R.id.view_shutdown);
    }

    /**
     * Shows the loading view while DevicePropertyLoader fetches properties. Success and failure
     * both hide it and call refreshUI, so after a failure the screen shows whatever the cache
     * already held. The isStartedState checks skip all view work once the activity is no longer
     * started.
     */
    private void refreshDeviceProperties(){
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().load(cameraInfo, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty result) {
                if (!isStartedState()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);

                refreshUI();
            }

            @Override
            public void onFailed() {
                if (!isStartedState()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);

                refreshUI();
            }
        });
    }

    /**
     * Returns a new DeviceStateHelper for the given capacity object; it is not reused between
     * calls.
     */
    private DeviceStateHelper createStateHelper(CommonDeviceCapacity deviceCapacity) {
        return new DeviceStateHelper(deviceCapacity);
    }

    /**
     * prepare is empty here, so the effect is refresh, which calls refreshDeviceProperties and
     * leads on to refreshUI.
     */
    private void bindDevice(CommonDeviceCapacity deviceCapacity) {
        stateHelper = createStateHelper(deviceCapacity);
        stateHelper.prepare();
        stateHelper.refresh();
    }

    /**
     * The capacity check runs on Schedulers.io and its Boolean result is delivered on the main
     * thread. On true, the camera's IoT device is cast to CommonDeviceCapacity and bound; on
     * false, a toast is shown and no helper is created.
     */
    private void requestDeviceInfo(){
        loadingView.setVisibility(View.VISIBLE);
        CapacityChecker.checkCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if(!result){
                            // Logged before the started-state check, so a failed check is recorded
                            // even after the activity has stopped.
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        if (!isStartedState()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);

                        if (result) {
                            bindDevice((CommonDeviceCapacity) cameraInfo.getIotDevice());
                        } else {
                            ToastUtil.show(getString(R.string.error_request_device_info));
                        }

                    }
                });
    }

    @Override
    public void initListener() {
        // Creates periodsAdapter, which refreshUI, saveTimePeriods and onActivityResult all use.
        setupPeriodList();

        addButton.setOnClickListener(this);
        shutdownStatusView.setOnClickListener(this);
        timingSwitch.setOnClickListener(this);

        // Reminder dialog with a single confirm button; showShutdownDialog picks it instead of the
        // shutdown confirmation when the cached OTA status is 1.
        singleDialog = new SingleButtonDialog();
        singleDialog
                .setTitle(getString(R.string.reminder))
                .setButtonText(getString(R.string.confirm), true)
                .setGravity(Gravity.CENTER)
                .setHint(getString(R.string.confirm_shutdown_device_status_upgrade_hint));

        centerDialog = new CenterDialog();
        centerDialog.setListener(dialogListener);

    }

    @Override
    public void initValue() {

    }

    @Override
    protected void initUI() {
        initView();
        initListener();
    }

    @Override
    public void updateData() {

    }

    @Override
    public void loadData() {
        requestDeviceInfo();
    }

    private void setupPeriodList(){
        periodsAdapter = new TimePeriodsAdapter();
        periodsView.setAdapter(periodsAdapter);
        periodsAdapter.setOnItemClickListener(new TimePeriodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, DayOfWeekTimeInfo period) {
                // Tapping a row opens the period editor with operate true, the row's position and
                // its period, so the result can be applied to that same row.
                requestCode = genRequestCode();
                SelectTimePeriodActivity.PeriodRequest data = new SelectTimePeriodActivity.PeriodRequest();
                data.operate = true;
                data.index = position;
                data.period = period;
                data.isShowDeleteButton = true;
                data.title = getString(R.string.setting_shutdown_time);
                SelectTimePeriodActivity.start(SettingShutdownActivity.this, data, requestCode);
            }
        });

        // Vertical list, with an inset divider drawn between rows.
        periodsView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        periodsView.addItemDecoration(decoration);
    }

    /**
     * Adds only entries that are non-null and report isValid; a null or empty array adds nothing,
     * and invalid entries are skipped without any notice.
     */
    private void addPeriods(DayOfWeekTimeInfo[] periods){
        if(periods == null || periods.length == 0){
            return;
        }

        for(int i = 0; i < periods.length; i++){
            if(periods[i] != null && periods[i].isValid()){
                periodsAdapter.addPeriod(periods[i]);
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.add_time_period_button:
                // The add path sends no index or period, only operate false, the delete-button
                // flag and the title.
                requestCode = genRequestCode();
                SelectTimePeriodActivity.PeriodRequest data = new SelectTimePeriodActivity.PeriodRequest();
                data.operate = false;
                data.isShowDeleteButton = true;
                data.title = getString(R.string.setting_shutdown_time);
                SelectTimePeriodActivity.start(this, data, requestCode);
                break;

            case R.id.view_timing_shutdown:
                toggleTimingShutdown();
                break;

            case R.id.view_shutdown:
                confirmStartOrShutdown();
                break;

            default:
                // Unhandled ids are logged by their R.id field name rather than by number, to make
                // the log readable.
                Logger.debug(TAG, "onClick no handle view: " + ViewUtils.findFieldNameByValue(R.id.class, view.getId()));
        }

    }

    /**
     * Sends 1 when the switch reads checked at click time, otherwise 0. A write counts as
     * successful only when isSuccess holds and the code is 200. On success, the cached shutdown
     * switch takes the new value, and an IntProperty is created if the cache had none. On failure,
     * refreshUI resets the switch from the cache.
     */
    private void toggleTimingShutdown(){
        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        if (!(iotDevice instanceof CameraSettings)){
            Logger.debug(TAG, "onImageFlipClick() device not skyworth");
            return;
        }
        CameraSettings cameraSettings = (CameraSettings)iotDevice;
        loadingView.setVisibility(View.VISIBLE);
        final int newStatus = timingSwitch.isChecked() ? 1 : 0;
        cameraSettings.setShutdownSwitch(newStatus, new DeviceCallback() {
            @Override
            public void onResponse(@NonNull DeviceResponse resp) {
                loadingView.setVisibility(View.INVISIBLE);
                if (resp.isSuccess() && resp.getCode() == 200) {
                    DeviceProperties propertyValue = (DeviceProperties)cameraInfo.getIpcState();
                    if(propertyValue == null){
                        return;
                    }
                    if(propertyValue.getShutdownSwitch() != null){
                        propertyValue.getShutdownSwitch().setValue(newStatus);
                    }else{
                        IntProperty property = new IntProperty();
                        property.setValue(newStatus);
                        propertyValue.setShutdownSwitch(property);
                    }
                } else {
                    ToastUtil.show(getString(R.string.setting_failed));
                }

                refreshUI();

            }

            @Override
            public boolean callOnMainThread() {
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            DayOfWeekTimeInfo period = data.getParcelableExtra("EXTRA_PERIOD");
            int operate = data.getIntExtra("EXTRA_OPERATE", 0);
            int index = data.getIntExtra("EXTRA_INDEX", -1);

            // Zero means no validation error; any other value is the id of the string to toast.
            int errorTipId = 0;
            switch(operate){
                default:
                    // Any operate value other than 0 or 1 lands here and removes the row at index.
                    periodsAdapter.removePeriod(index);
                    break;

                case 1:
                    // The edit path passes the row index to both checks, with the same threshold
                    // of 600 that the add path uses.
                    if(periodsAdapter.hasConflictAt(index, period)){
                        // 有重复时间段
                        errorTipId = R.string.modify_plan_failed_conflict;
                    }else if (periodsAdapter.isTooClose(index, period, 600)) {
                        // 时间段过近
                        errorTipId = R.string.modify_plan_failed_too_close;
                    } else {
                        Logger.debug(TAG, "index:" + index + ", adapter count:" + periodsAdapter.getItemCount());
                        // An index of -1, the default when the extra is missing, or one past the
                        // end leaves the list unchanged, yet the list is still saved below.
                        if (index != -1 && index < periodsAdapter.getItemCount()) {
                            periodsAdapter.updatePeriod(index, period);
                        }
                    }
                    break;

                case 0:
                    // The add path checks against every row and passes -1 as the index to
                    // isTooClose, the same value used for a missing index.
                    if (periodsAdapter.hasConflict(period)) {
                        // 有重复时间段
                        errorTipId = R.string.add_plan_failed_conflict;
                    }else if (periodsAdapter.isTooClose(-1, period, 600)) {
                        // 时间段过近
                        errorTipId = R.string.add_plan_failed_too_close;
                    } else {
                        periodsAdapter.addPeriod(period);
                    }
                    break;
            }

            // Only a change that passed validation is written to the device; after a rejected
            // change the adapter keeps whatever the operate branch did not apply.
            if(errorTipId != 0){
                ToastUtil.show(getString(errorTipId));
            }else{
                saveTimePeriods();
            }

        }else if(resultCode == Activity.RESULT_CANCELED){
            refreshUI();
        }
    }

    /**
     * Sends the adapter's full period list, not only the changed entry. On success, the cached
     * shutdown plan holder receives getPeriodArray, and a new DataHolder is created if the cache
     * had none. Both outcomes end in refreshUI, which clears the adapter and rebuilds it from the
     * cache. So after a failed write, the local add, edit or removal is replaced by the last
     * cached plan.
     */
    private void saveTimePeriods(){
        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        if (!(iotDevice instanceof CameraSettings)){
            Logger.debug(TAG, "onImageFlipClick() device not skyworth");
            return;
        }
        CameraSettings cameraSettings = (CameraSettings)iotDevice;
        if (iotDevice != null) {
            cameraSettings.setShutdownPlan(periodsAdapter.getPeriods(), new DeviceCallback() {
                @Override
                public void onResponse(@NonNull DeviceResponse resp) {
                    if (resp.isSuccess() && resp.getCode() == 200) {
                        DeviceProperties propertyValue = (DeviceProperties)cameraInfo.getIpcState();
                        // This step reads the cached properties without a null check, unlike
                        // refreshUI and toggleTimingShutdown.
                        DataHolder propertyHolder = propertyValue.getShutdownPlan();
                        if(propertyHolder != null){
                            propertyHolder.setValue(periodsAdapter.getPeriodArray());
                        }else{
                            DataHolder data = new DataHolder<>();
                            data.setValue(periodsAdapter.getPeriodArray());
                            propertyValue.setShutdownPlan(data);
                        }

                    } else {
                        ToastUtil.show(getString(R.string.setting_failed));
                    }

                    refreshUI();
                }

                @Override
                public boolean callOnMainThread() {
                    return true;
                }
            });
        }
    }

    private void refreshUI() {

        // Cleared first so that repeated refreshes do not stack duplicate rows; if the cache is
        // null, the list is left empty.
        periodsAdapter.clearPeriods();

        DeviceProperties propertyValue = (DeviceProperties)cameraInfo.getIpcState();

        if (propertyValue == null) {
            Logger.info(TAG, "refreshUI, SkyIPCPropertyValue is null");
            return;
        }

        // time periods
        DataHolder periods = propertyValue.getShutdownPlan();
        if(periods != null){

            // The plan holder's value is cast to a DayOfWeekTimeInfo array before addPeriods
            // filters out null and invalid entries.
            DayOfWeekTimeInfo[] info = (DayOfWeekTimeInfo[])periods.getValue();
            Logger.debug(TAG, "refreshUI, data:" + Arrays.toString(info));
            addPeriods(info);
            periodsAdapter.notifyDataSetChanged();
        }

        // shutdown switch
        IntProperty shutdownSwitch = propertyValue.getShutdownSwitch();
        if (shutdownSwitch != null) {

            int switchValue = shutdownSwitch.getValue();
            // Only the value 1 counts as on: the title, the add button and the list are shown. Any
            // other value, including 0, hides all three with GONE so they take no space.
            boolean on = (switchValue == 1);
            if (on) {
                timingSwitch.setChecked(true);
                cyclePeriodTitle.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                periodsView.setVisibility(View.VISIBLE);
            } else {
                timingSwitch.setChecked(false);
                cyclePeriodTitle.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                periodsView.setVisibility(View.GONE);
            }
        }

        // A status of 2 offers start-up and 1 offers shutdown; any other value, or a missing
        // property, hides the button with INVISIBLE, so it keeps its space.
        IntProperty deviceStatusValue = propertyValue.getDeviceStatus();

        if (deviceStatusValue != null ) {
            if(deviceStatusValue.getValue() == 2){ //关机
                shutdownStatusView.setVisibility(View.VISIBLE);
                shutdownStatusView.setText(R.string.one_key_start_up);
            }else if(deviceStatusValue.getValue() == 1){ //开机
                shutdownStatusView.setVisibility(View.VISIBLE);
                shutdownStatusView.setText(R.string.one_key_shutdown);
            } else {
                shutdownStatusView.setVisibility(View.INVISIBLE);
            }

        } else {
            shutdownStatusView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Chooses the reminder dialog when the cached OTA status is 1. Otherwise it resets the
     * listener's pending flag and fills centerDialog with the remind title, the shutdown hint, and
     * shutdown and cancel buttons. The chosen dialog is then placed in the R.id.dialog_fragment
     * container.
     */
    private void showShutdownDialog(){
        DialogFragment dialogFragment;
        // Reads the cached properties without a null check; confirmStartOrShutdown calls this only
        // after checking they are non-null.
        DeviceProperties propertyVaue = (DeviceProperties)cameraInfo.getIpcState();
        IntProperty upgrade = propertyVaue.getOtaStatus();
        IntProperty shutdown = propertyVaue.getShutdownSwitch();
        if(upgrade != null && upgrade.getValue() == 1){
            dialogFragment = singleDialog;
        }else{
            dialogListener.pending = false;
            centerDialog
                    .setTitleText(getString(R.string.remind))
                    .setHintText(getString(R.string.confirm_shutdown_device_status_normal_hint))
                    .setRightText(getString(R.string.shutdown), false)
                    .setLeftText(getString(R.string.cancel), false)
                    .setListener(dialogListener);
            dialogFragment = centerDialog;
        }

        currentDialog = dialogFragment;

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // replace runs only for a dialog that is not yet added, so showing it a second time does
        // not add the same fragment again; show then makes it visible.
        if (!currentDialog.isAdded()) {
            ft.replace(R.id.dialog_fragment, currentDialog);
        }
        ft.show(currentDialog);
        ft.commit();
    }

    /**
     * A cached OTA status of 1 blocks every action with a toast. A status of 2 powers the device
     * on at once, with no dialog. Any other status opens the shutdown confirmation. A null cache
     * or a missing status does nothing.
     */
    public void confirmStartOrShutdown(){
        BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
        if (!(iotDevice instanceof CameraSettings)){
            Logger.debug(TAG, "onImageFlipClick() device not skyworth");
            return;
        }
        CameraSettings cameraSettings = (CameraSettings)iotDevice;
        DeviceProperties propertyValue = (DeviceProperties)cameraInfo.getIpcState();
        if (propertyValue != null) {

            IntProperty deviceStatus = propertyValue.getDeviceStatus();
            IntProperty upgrade = propertyValue.getOtaStatus();
            if (upgrade != null && upgrade.getValue() == 1){
                ToastUtil.show(getString(R.string.device_is_upgrading_hint));
                return;
            }

            if (deviceStatus != null) {
                final int status = deviceStatus.getValue();
                if(status == 2){ //关机

                    // Power-on is sent as setPowerControl(1, 0). Only isSuccess is checked here,
                    // not the code 200 that the switch and plan writes require. On success the
                    // action is logged with the camera's display name and the app returns to
                    // HomeActivity.
                    cameraSettings.setPowerControl(1, 0, new DeviceCallback() {

                        @Override
                        public void onResponse(@NonNull DeviceResponse resp) {
                            if (resp.isSuccess()) {
                                ToastUtil.show(getString(R.string.startup_success));
                                DeviceLogUtils.log(String.format(getString(R.string.log_device_on), cameraInfo.getDisplayName()));
                                HomeActivity.startWithBannerDefault(SettingShutdownActivity.this, true);
                            } else {
                                ToastUtil.show(getString(R.string.startup_failed));
                            }

                        }

                        @Override
                        public boolean callOnMainThread() {
                            return true;
                        }
                    });

                }else{ //开机

                    showShutdownDialog();

                }

            }
        }
    }

    /**
     * Holds the capacity object from the check and a CameraSettings built from the camera; refresh
     * is the only member that does work when bindDevice calls it.
     */
    private class DeviceStateHelper implements ConfirmListener, View.OnClickListener {
        final SettingShutdownActivity activity = SettingShutdownActivity.this;
        private CommonDeviceCapacity deviceInfo;

        private CameraSettings deviceState = null;

        protected SettingShutdownActivity hostActivity = SettingShutdownActivity.this;

        public DeviceStateHelper(CommonDeviceCapacity deviceInfo) {
            this.deviceInfo = deviceInfo;
            // The factory result is cast to CameraSettings directly, with no instanceof check like
            // the one used elsewhere in this activity.
            deviceState = (CameraSettings) IotDeviceFactory.createDevice(cameraInfo);
        }

        private void checkRebootStatus(){
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    AliDeviceInfo deviceInfo = null;
                    if(cameraInfo != null){
                        deviceInfo = cameraInfo.getDeviceInfo();
                        Logger.info(TAG, "subscribe : " + deviceInfo);
                        if(deviceInfo != null){
                            boolean result = false;
                            if(deviceState != null){
                                result = deviceState.reboot();
                            }
                            emitter.onNext(result);
                        }else{
                            Logger.info(TAG, "subscribe: aliDeviceInfo = null");
                        }
                    }else{
                        Logger.info(TAG, "subscribe: cameraInfo = null");
                    }
                    emitter.onComplete();
                }
            }).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Boolean isSuccess) {
                    Logger.info(TAG, "success:" + isSuccess);
                    if(isSuccess){
                        ToastUtil.showForDuration(activity.getString(R.string.reboot_success), Toast.LENGTH_LONG);
                    }else{
                        ToastUtil.show(activity.getString(R.string.setting_failed));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Logger.info(TAG, "onError = " + e.getMessage());
                }

                @Override
                public void onComplete() {
                    Logger.info(TAG, "onComplete: ");
                }
            });
        }

        @Override
        public void prepare() {
        }

        /**
         * Hands off to the activity's property reload, which ends in refreshUI.
         */
        @Override
        public void refresh() {
            activity.refreshDeviceProperties();
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Buttons of the shutdown confirmation dialog: the left button dismisses currentDialog, and
     * the right button sends the power-off command.
     */
    private class ShutdownDialogListener implements CenterDialog.ButtonListener {
        boolean pending = false;

        @Override
        public void onLeftClick(CenterDialog centerDialog) {
            Log.d(TAG, "onLeftButtonClick: cancel");
            currentDialog.dismiss();
        }

        @Override
        public void onRightClick(CenterDialog centerDialog) {
            // The device is rebuilt from the camera on each click, and a non-CameraSettings device
            // makes the click do nothing.
            BaseIOTDevice iotDevice = IotDeviceFactory.createDevice(cameraInfo);
            if (!(iotDevice instanceof CameraSettings)){
                Logger.debug(TAG, "onImageFlipClick() device not skyworth");
                return;
            }
            CameraSettings cameraSettings = (CameraSettings)iotDevice;
            // Power-off is setPowerControl(0, 0), the counterpart of the start-up call's (1, 0).
            // On success it logs the action and returns to HomeActivity; on failure it only shows
            // a toast.
            cameraSettings.setPowerControl(0, 0, new DeviceCallback() {
                @Override
                public void onResponse(@NonNull DeviceResponse resp) {
                    if (resp.isSuccess()) {
                        ToastUtil.show(getString(R.string.shutdown_success));
                        DeviceLogUtils.log(String.format(getString(R.string.log_device_off), cameraInfo.getDisplayName()));
                        HomeActivity.startWithBannerDefault(SettingShutdownActivity.this, true);
                    } else {
                        ToastUtil.show(getString(R.string.shutdown_failed));
                    }
                }

                @Override
                public boolean callOnMainThread() {
                    return true;
                }
            });
        }
    }
}
