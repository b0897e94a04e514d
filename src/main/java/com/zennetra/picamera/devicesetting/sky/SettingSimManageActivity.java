/*
 * Shows a camera's SIM cards and lets the user switch the active card or turn the device's
 * automatic card switching on and off. onCreate calls getData, which resolves the camera from the
 * intent's iot id, builds its IoT device handle and calls loadSimCards; that fetches the card list
 * from the server, reads the device properties to mark the selected card, and then renders one
 * SimCardView per card. A card's switch button goes through a confirmation dialog to switchSim,
 * which sends the new index to the device and, once accepted, pollSwitchResult checks the device
 * every two seconds until the selected-card property changes or the poll times out. A confirmed
 * switch is then reported to the server with syncSwitchSim, and onDestroy disposes any poll still
 * running.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.property.value.BoxedValue;
import com.zennetra.picamera.property.value.IntProperty;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.model.SimInfo;
import com.zennetra.picamera.skyhttp.model.SimInfoResponse;
import com.zennetra.picamera.utils.DataFlowUtils;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SimCardView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Screen that receives card-level switch and buy clicks from every SimCardView it creates, because
 * showSimCards registers the activity as each view's listener.
 */
public class SettingSimManageActivity extends BaseActivity implements SimCardView.SimSwitchListener {


    /**
     * Camera looked up by iot id in getData; its ipc state holds the DeviceProperties that the
     * switch and selection checks read.
     */
    private CameraInfo device;
    //”智能切卡“开关
    private TurnOnOffSettingItemView intelligentSwitch;

    /**
     * Container that showSimCards empties and refills with one SimCardView per card.
     */
    private CommonSettingLayout contentLayout;
    /**
     * Progress overlay shown around the card load, a card switch and a smart-switch change, and
     * hidden on each of their outcomes.
     */
    private LoadingView loadingView;
    private TextView buyFlowView;
    private ConfirmDialog confirmDialog;

    private Disposable switchDisposable;
    /**
     * Card views in ascending sim index order, kept so updateSimSelection can re-mark them after a
     * switch; null until the first non-empty list is shown.
     */
    private SimCardView[] simCardViews;
    /**
     * Display text for each server state key, filled by loadStateLabels before loadSimCards runs.
     */
    private Map<String, String> simStateLabels = new HashMap<String, String>();
    private CenterDialog closeDialog;
    /**
     * Device handle built once in getData; switchSim and loadSimCards use it, and a null value
     * makes a switch fail at once.
     */
    private BaseIOTDevice iotDevice;

    /**
     * Falls back to the generic "other" text both for an empty key and for a key missing from
     * simStateLabels, so a card always gets a label.
     */
    private String getSimStateLabel(String key) {
        String label;
        if (TextUtils.isEmpty(key)) {
            label = getString(R.string.alarm_type_other);
        } else {
            label = simStateLabels.get(key);
            if (label == null) {
                label = getString(R.string.alarm_type_other);
            }
        }
        return label;
    }

    /**
     * Sets the selected flag to 1 on the card whose index matches and 0 on all others, then hands
     * each view its own SimInfo again so it redraws with the new flag.
     */
    private void updateSimSelection(int selectedIndex) {
        if (simCardViews != null && simCardViews.length > 0) {
            for (SimCardView cardView : simCardViews) {
                if (cardView.getSimInfo() != null && cardView.getSimInfo().getSimIndex() == selectedIndex) {
                    cardView.getSimInfo().setSelected(1);
                } else {
                    cardView.getSimInfo().setSelected(0);
                }
                cardView.setSimInfo(cardView.getSimInfo());
            }
        }
    }

    /**
     * Mirrors the device's smart-switch property on the toggle: enabled only when the property is
     * present and valid, checked only when its value is 1.
     */
    private void refreshIntelligentSwitch() {
        DeviceProperties propertyValue = (DeviceProperties) device.getIpcState();
        if (propertyValue == null) {
            Logger.verbose(TAG, "propertyValue is null");
            return;
        }
        IntProperty simCardSmartSwitch = propertyValue.getSimCardSmartSwitch();
        if (simCardSmartSwitch != null && simCardSmartSwitch.isValid()) {
            intelligentSwitch.setEnabled(true);
            if (simCardSmartSwitch.getValue() == 1) {
                intelligentSwitch.setChecked(true);
            } else {
                intelligentSwitch.setChecked(false);
            }
        } else {
            Logger.debug(TAG, "refreshCardSelectedMode: SimCardSmartSwitch is invalid");
            intelligentSwitch.setEnabled(false);
        }
    }

    /**
     * Starts the two-second poll that decides whether a switch took effect; the baseline time
     * comes from switchSim and the target index and iccid from the chosen card.
     */
    private void pollSwitchResult(final int simIndex, final String iccid, final long oldLastModified) {
        // The loader needs a callback, but the outcome is judged from the device state on each
        // tick, so both results are ignored.
        final DevicePropertyLoader.DeviceSettingsCallback loadCallback = new DevicePropertyLoader.DeviceSettingsCallback() {
            @Override
            public void onLoaded(@NonNull DeviceProperty property) {
                // ignore
            }

            @Override
            public void onFailed() {
                // ignore
            }
        };
        // interval emits 0 after two seconds and then counts up, and observeOn makes every tick
        // run on the main thread where views may be changed.
        switchDisposable = Observable.interval(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Requests fresh properties on every tick; the completion check just below
                        // reads whatever selected-card property the device holds at that moment.
                        DevicePropertyLoader.getInstance().loadProperties(device, loadCallback);

                        // A newer property time means the device has answered the switch; success
                        // still needs the reported index to equal the requested one.
                        if (isSwitchCompleted(oldLastModified)) {
                            String message;
                            IntProperty simCardSelected = getSimCardSelectedValue();
                            if (simCardSelected != null && simCardSelected.getValue() == simIndex) {
                                updateSimSelection(simIndex);
                                // Only a confirmed switch is reported to the server, with the
                                // iccid of the card the user picked.
                                syncSwitchSim(iccid);
                                message = getString(R.string.switch_sim_success);
                            } else {
                                message = getString(R.string.switch_sim_failed);
                            }
                            ToastUtil.show(message);
                            loadingView.setVisibility(View.GONE);
                            // Disposing ends the poll, so no later tick shows a second toast.
                            if (switchDisposable != null && !switchDisposable.isDisposed()) {
                                switchDisposable.dispose();
                            }
                        } else {
                            // Tick 100 arrives about 202 seconds after the poll began (the first
                            // tick is at 2 s, each next one 2 s later), which is when the poll
                            // gives up.
                            if (aLong >= 100) {
                                // 超时
                                ToastUtil.show(getString(R.string.switch_sim_failed));
                                loadingView.setVisibility(View.GONE);
                                if (switchDisposable != null && !switchDisposable.isDisposed()) {
                                    switchDisposable.dispose();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, "refreshSwitchResult:" + throwable.toString());
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Sends 1 or 0 for smart switching through a device built from the factory on each call; if
     * the factory returns null, nothing is sent and no loading is shown.
     */
    private void setIntelligentSwitch(final boolean checked) {
        CameraSettings deviceEx = (CameraSettings) IotDeviceFactory.createDevice(device);
        if (deviceEx != null) {
            loadingView.setVisibility(View.VISIBLE);
            deviceEx.setSimCardSmartSwitch(checked ? 1 : 0, new DeviceCallback() {
                @Override
                public boolean shouldNotify() {
                    return true;
                }

                @Override
                public void onResult(@NonNull DeviceResponse response) {
                    Logger.debug(TAG, "setIntelligentSwitch:" + response);
                    // A reply arriving after the activity is destroyed must not touch its views.
                    if (isDestroyed()) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    // Success needs both the success flag and code 200; on any other reply the
                    // toggle is flipped back to the state it had before the user's click.
                    if (!response.isSuccess() || response.getCode() != 200) {
                        // 设置失败恢复原样
                        intelligentSwitch.setChecked(!checked);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        }
    }

    /**
     * Sorts by sim index so cards show in slot order, e.g. indexes 2, 0, 1 become 0, 1, 2. An
     * empty or null list leaves the views already shown in place.
     */
    private void showSimCards(List<SimInfo> list) {
        if (list != null && !list.isEmpty()) {
            Logger.debug(TAG, "list size:" + list.size());
            Collections.sort(list, new Comparator<SimInfo>() {
                @Override
                public int compare(SimInfo o1, SimInfo o2) {
                    return Integer.valueOf(o1.getSimIndex()).compareTo(o2.getSimIndex());
                }
            });
            //展示卡信息之前，移除所有卡信息
            contentLayout.removeAllViews();
            simCardViews = new SimCardView[list.size()];
            for (int i = 0; i < list.size(); i++) {
                SimCardView simCardView = new SimCardView(this);
                contentLayout.addView(simCardView);
                simCardViews[i] = simCardView;
                SimInfo simInfo = list.get(i);
                simCardView.setSimInfo(simInfo);
                simCardView.setSwitchInterface(SettingSimManageActivity.this);
            }
        } else {
            Logger.debug(TAG, "list is empty:");
        }
    }

    /**
     * The dialog is built once and reused. Cancel flips the toggle back, undoing the uncheck from
     * the click; "close anyway" sends 0 to the device.
     */
    private void showCloseSwitchPrompt() {
        if (closeDialog == null) {
            closeDialog = new CenterDialog()
                    .setHintText(getString(R.string.close_intelligent_switch_prompt))
                    .setLeftText(getString(R.string.close_cancel), true)
                    .setRightText(getString(R.string.close_anyway), false);
            closeDialog.setListener(new CenterDialog.ButtonListener() {
                @Override
                public void onLeftClick(CenterDialog dialog) {
                    dialog.dismiss();
                    intelligentSwitch.setChecked(!intelligentSwitch.isChecked());
                }

                @Override
                public void onRightClick(CenterDialog dialog) {
                    dialog.dismiss();
                    setIntelligentSwitch(false);
                }
            });
        }
        DialogUtils.show(getSupportFragmentManager(), closeDialog, "close_intelligent_prompt");
    }

    /**
     * Only the iot id travels in the intent; getData looks the camera up again from the session
     * holder.
     */
    public static void start(Context context, CameraInfo device) {
        Intent starter = new Intent(context, SettingSimManageActivity.class);
        starter.putExtra("extra_iot_id", device.getIotId());
        context.startActivity(starter);
    }

    /**
     * Records a baseline time before asking the device to change cards, so the poll can tell a
     * fresh answer from an old one.
     */
    private void switchSim(final SimInfo simInfo) {
        if (simInfo == null) {
            return;
        }
        loadingView.setHint(getString(R.string.switching));
        loadingView.setVisibility(View.VISIBLE);
        BoxedValue propertyValue = getSimCardSelectedValue();
        // last update time
        boolean validProperty = propertyValue != null && propertyValue.isValid();
        // With no valid property, the current time is the baseline, so only a property stamped
        // after this moment counts as an answer.
        final long oldLastModified = validProperty ? propertyValue.getTime() : System.currentTimeMillis();
        if (iotDevice == null) {
            ToastUtil.show(getString(R.string.switch_sim_failed));
            loadingView.setVisibility(View.GONE);
            return;
        }
        ((CameraSettings) iotDevice).setSimCardSelected(simInfo.getSimIndex(), new DeviceCallback() {
            @Override
            public boolean shouldNotify() {
                return true;
            }

            @Override
            public void onResult(@NonNull DeviceResponse response) {
                // An answer after onDestroy must not start a poll that nothing disposes.
                if (isDestroyed()) {
                    return;
                }
                // The device accepting the command only starts the poll; the switch counts as done
                // when the poll sees the new index.
                if (response.isSuccess() && response.getCode() == 200) {
                    // 切卡操作被接受
                    pollSwitchResult(simInfo.getSimIndex(), simInfo.getIccid(), oldLastModified);
                } else {
                    // 切卡操作失败
                    ToastUtil.show(getString(R.string.switch_sim_failed));
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Copies the device's selected index onto the server list. For a selected value of 1 and
     * indexes 0 and 1, card 1 gets 1 and card 0 gets 0. If no card has that index (say 3), the
     * flags stay as the server sent them.
     */
    private void markSelectedSim(DeviceProperty property, List<SimInfo> list) {
        if (property instanceof DeviceProperties) {
            DeviceProperties propertyValue = (DeviceProperties) property;
            IntProperty simCardSelectedItem = propertyValue.getSimCardSelected();
            Logger.debug(TAG, "valueItem:" + simCardSelectedItem);
            if (simCardSelectedItem == null) {
                return;
            }
            int selectedValue = simCardSelectedItem.getValue();
            if (list == null || list.isEmpty()) {
                return;
            }
            boolean exists = false;
            for (SimInfo simInfo : list) {
                if (simInfo.getSimIndex() == selectedValue) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                for (SimInfo simInfo : list) {
                    if (simInfo.getSimIndex() == selectedValue) {
                        simInfo.setSelected(1);
                    } else {
                        simInfo.setSelected(0);
                    }
                }
            }
        }
    }

    /**
     * True only when the selected-card property is stamped strictly later than the baseline; with
     * no property the poll keeps waiting.
     */
    private boolean isSwitchCompleted(long oldLastModify) {
        BoxedValue lastModify = getSimCardSelectedValue();
        if (lastModify == null) {
            return false;
        }
        return lastModify.getTime() > oldLastModify;
    }

    /**
     * map runs on the io scheduler, so the blocking getPropertiesSync call stays off the main
     * thread; rendering happens after observeOn on the main thread.
     */
    private void loadSimCards() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = ApiClient.getInstance().getCardListForDevice(device.getDeviceName())
                .map(new Function<SimInfoResponse, List<SimInfo>>() {
                    @Override
                    public List<SimInfo> apply(SimInfoResponse simInfoResponse) throws Exception {
                        Logger.debug(TAG, "simInfoResponse:" + simInfoResponse);
                        List<SimInfo> list = null;
                        // A failed or non-200 response yields an empty list, which showSimCards
                        // only logs.
                        if (simInfoResponse.isSuccess() && simInfoResponse.getCode() == 200) {
                            list = simInfoResponse.getSimInfos();
                            if (list != null && !list.isEmpty()) {
                                for (SimInfo simInfo : list) {
                                    simInfo.setStateLabel(getSimStateLabel(simInfo.getSimStateKey()));
                                }
                            }
                            // associate selected value
                            if (iotDevice != null) {
                                DeviceProperty property = iotDevice.getPropertiesSync();
                                if (property != null) {
                                    // Stamps the fresh properties with the load time and stores
                                    // them on the camera, where refreshIntelligentSwitch and the
                                    // switch checks read them.
                                    property.setUpdateTime(Calendar.getInstance().getTimeInMillis());
                                    if (device != null) {
                                        device.setIpcState(property);
                                    }
                                    markSelectedSim(property, list);
                                }
                            } else {
                                Logger.error(TAG, "iot device is null");
                            }
                        }
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SimInfo>>() {
                    @Override
                    public void accept(List<SimInfo> simInfoResponse) throws Exception {
                        // The load may finish after the screen is gone; the views must not be
                        // touched then.
                        if (isDestroyed()) {
                            return;
                        }
                        Logger.debug(TAG, "simInfoResponse:" + (simInfoResponse != null ? simInfoResponse.size() : -1));
                        loadingView.setVisibility(View.GONE);
                        showSimCards(simInfoResponse);
                        // Runs after the list is shown so the toggle reflects the properties
                        // stored during the load.
                        refreshIntelligentSwitch();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, "getSimCardList error:" + throwable.getMessage());
                        throwable.printStackTrace();
                        // On error the loading view is hidden, and neither the cards nor the
                        // toggle change.
                        loadingView.setVisibility(View.GONE);
                    }
                });
        addDisposable(disposable);
    }

    /**
     * Gives null when there is no camera, no state, or a state that is not DeviceProperties;
     * callers treat null as "no answer yet".
     */
    private IntProperty getSimCardSelectedValue() {
        if (device == null || device.getIpcState() == null) {
            return null;
        }
        DeviceProperty property = device.getIpcState();
        if (property instanceof DeviceProperties) {
            DeviceProperties properties = (DeviceProperties) property;
            return properties.getSimCardSelected();
        }
        return null;
    }

    @Override
    public void onBuyFlowClick(SimInfo simInfo) {
        CloudMarketActivity.openSimBuyFlow(this, device.getIotId(), device.getDeviceName(), simInfo.getIccid());
    }

    /**
     * The dialog is reused, but its listener is set again on each call so Confirm acts on the card
     * most recently tapped.
     */
    public void showSwitchConfirm(final SimInfo simInfo) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog();
            confirmDialog.setTitleText(getString(R.string.reminder))
                    .setHintText(getString(R.string.switching_sim))
                    .setConfirmText(getString(R.string.go_on_switch))
                    .setCancelText(getString(R.string.cancel_switch))
                    .setHintGravity(Gravity.CENTER);
        }
        confirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                switchSim(simInfo);
                dialog.dismiss();
            }

            @Override
            public void onCancel(BaseDialogFragment dialog) {
                dialog.dismiss();
            }
        });
        confirmDialog.show(getSupportFragmentManager(), R.id.fragment_dialog, "rebootDialog");
    }

    /**
     * Tells the server which card is now active; retry(3) re-subscribes up to three times on
     * error, so at most four attempts, and the reply is only logged.
     */
    public void syncSwitchSim(String iccid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("iccid", iccid);
        jsonObject.addProperty("clientType", "app");
        jsonObject.addProperty("switchType", 1);

        ApiClient.getInstance().switchCardStatus(RequestBodies.create(jsonObject))
                .retry(3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        Logger.debug(TAG, "syncSwitchSimInfo:" + baseResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, "syncSwitchSimInfo error:" + throwable.getMessage());
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onSwitchClick(SimCardView simCardView, SimInfo simInfo) {
        showSwitchConfirm(simInfo);
    }

    /**
     * Labels are loaded first because loadSimCards uses them to set each card's state text.
     */
    @Override
    protected void getData() {
        loadStateLabels();
        Intent intent = getIntent();
        if (intent != null) {
            String deviceIotId = getIntent().getStringExtra("extra_iot_id");
            Logger.verbose(TAG, "deviceId: " + deviceIotId);
            device = App.getInstance().getSessionHolder().getCameraById(deviceIotId);
            iotDevice = (CameraSettings) IotDeviceFactory.createDevice(device);
            loadSimCards();
        }
    }

    /**
     * Pairs the two string arrays by position; keys beyond the length of the values array are
     * dropped, so five keys and four values give four labels.
     */
    private void loadStateLabels() {
        String[] keys = getResources().getStringArray(R.array.sim_card_state_key_list);
        String[] values = getResources().getStringArray(R.array.sim_card_state_value_list);
        if (keys != null && values != null) {
            for (int i = 0; i < keys.length; i++) {
                if (i < values.length) {
                    simStateLabels.put(keys[i], values[i]);
                }
            }
        }
    }

    /**
     * The toggle starts disabled and is enabled only by refreshIntelligentSwitch once a valid
     * property has been loaded.
     */
    @Override
    protected void initUI() {
        contentLayout = findViewById(R.id.layout_content);
        loadingView = findViewById(R.id.view_loading);
        buyFlowView = findViewById(R.id.view_buy_flow);
        intelligentSwitch = findViewById(R.id.view_intelligent_switch);

        buyFlowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudMarketActivity.openBuyFlow(SettingSimManageActivity.this, device.getIotId(), device.getDeviceName());
            }
        });

        intelligentSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the state after the click: unchecked means the user is turning smart
                // switching off, which needs confirmation; turning it on is sent right away.
                if (!intelligentSwitch.isChecked()) {
                    showCloseSwitchPrompt();
                } else {
                    setIntelligentSwitch(true);
                }
            }
        });
        intelligentSwitch.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_sim_manage);
        getData();
        // Called after getData, so it receives the camera resolved from the intent.
        DataFlowUtils.refreshFlow(device);
    }

    @Override
    protected void onDestroy() {
        // Stops a running switch poll so its ticks no longer reach the destroyed views.
        if (switchDisposable != null && !switchDisposable.isDisposed()) {
            switchDisposable.dispose();
        }
        super.onDestroy();
    }
}
