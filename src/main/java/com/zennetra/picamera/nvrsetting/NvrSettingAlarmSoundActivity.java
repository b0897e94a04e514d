/*
 * Lets the user switch one kind of camera alarm sound on or off and pick which sound it plays,
 * reading and writing that setting on the device. launch packs the camera id, alarm type, trigger
 * orientation and sound names into the intent. onCreate sets the layout, and getData unpacks the
 * extras, builds the device controller, fills the list and title, then queries the device.
 * alarmType picks which detection config is read and written, and triggerOrientation picks the
 * enter/leave or A-to-B/B-to-A fields inside the area and line configs. Each write shows the
 * loading view, and its callback hides it and re-queries, so the switch and selected sound are
 * redrawn from the device's answer.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.LogUtil;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.detect.CarDetectResponse;
import com.zennetra.picamera.bean.response.detect.HumanDetectResponse;
import com.zennetra.picamera.bean.response.detect.MotionDetectResponse;
import com.zennetra.picamera.bean.response.detect.VgLineDetectConfig;
import com.zennetra.picamera.bean.response.detect.VgRectDetectConfig;
import com.zennetra.picamera.devicesetting.sky.enhance.AlarmSoundItem;
import com.zennetra.picamera.devicesetting.sky.enhance.CustomAlarmSoundActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.CustomDecoration;
import com.zennetra.picamera.devicesetting.sky.enhance.area.AlarmSoundAdapter;
import com.zennetra.picamera.iotdevice.ResponseCallback;
import com.zennetra.picamera.iotdevice.Response2;
import com.zennetra.picamera.iotdevice.xpt20.CommonDevice;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.codec.setting.SettingCallback;
import com.zennetra.picamera.codec.setting.SettingRequest;
import com.zennetra.picamera.codec.setting.SettingResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the click listener for the switch and the action listener for the sound list adapter, so
 * switch taps and sound picks come back here and go to setAlarmEnabled or changeSoundType.
 */
public class NvrSettingAlarmSoundActivity extends BaseActivity implements PlayerEventListener,
    View.OnClickListener,
    AlarmSoundAdapter.OnSoundActionListener {

    /**
     * Intent extra keys written by launch and read back by getData; the iot id and alarm type use
     * literal keys instead, and those literals must also match in both places.
     */
    private static final String TRIGGER_ORIENTATION_EXTRA = "extra_trigger_orientation";
    private static final String ALARM_SOUND_LIST_EXTRA = "extra_alarm_sound_list";

    /**
     * 触发声音的方向:
     * 进入区域
     */
    public static final int ORIENTATION_ENTER = 0;
    /**
     * 离开区域
     */
    public static final int ORIENTATION_LEAVE = 1;
    /**
     * 直线警戒，A->B
     */
    public static final int ORIENTATION_A2B = 2;
    /**
     * 直线警戒，B->A
     */
    public static final int ORIENTATION_B2A = 3;
    /**
     * 默认声音
     */
    public static final int ORIENTATION_SOUND = 4;

    private String logTag = NvrSettingAlarmSoundActivity.class.getSimpleName();

    private CommonTitleView titleView;

    private TurnOnOffSettingItemView2 switchView;

    /**
     * Shown at the start of each device read or write and hidden again in its callback, or
     * straight away for alarm type 5, where nothing is sent.
     */
    private LoadingView loadingView = null;
    private RecyclerView soundListView;
    private AlarmSoundAdapter adapter;

    /**
     * Built in getData from the camera looked up by id; every device read and write in
     * queryAlarmStatus, changeSoundType and setAlarmEnabled goes through it, so those methods
     * cannot do their device work before getData has run.
     */
    private CommonDevice deviceController = null;
    // alarm type: 0 motion, 1 human, 2 area enter/leave, 3 line A->B/B->A, 5 no sound settings, 6 car
    private int alarmType;
    /**
     * Stays -1 until getData copies it from the intent; -1, or any value that matches no branch,
     * leaves the title untouched and makes the area and line reads only log a warning.
     */
    private int triggerOrientation = -1;
    /**
     * Sound names passed in by launch; this is null when the extra is absent, and buildSoundItems
     * then returns an empty list.
     */
    private String[] soundList;

    /**
     * Request code handed to CustomAlarmSoundActivity when adding a custom sound, obtained once
     * per activity instance from genRequestCode.
     */
    private int requestCode = genRequestCode();

    /**
     * 更改声音类型
     * @param soundTypeIndex
     */
    private void changeSoundType(int soundTypeIndex) {
        // Picks the config call and the field name from alarmType, and for area and line alarms
        // also from triggerOrientation. For example, alarmType 3 with ORIENTATION_B2A and index 2
        // sends BtoA_alarm_type=2 through setLineDetectConfig. Types 0, 1 and 6 each write a plain
        // alarm_type field to their own config.
        loadingView.setVisibility(View.VISIBLE);
        if (this.alarmType == 3) {
            SettingRequest request = new SettingRequest();
            if (this.triggerOrientation == ORIENTATION_A2B) {
                request.put("AtoB_alarm_type", soundTypeIndex);
            } else if (this.triggerOrientation == ORIENTATION_B2A) {
                request.put("BtoA_alarm_type", soundTypeIndex);
            }
            // The callback does not inspect success: it hides the loading view and re-reads the
            // device. When that read succeeds, the selection shown comes from the device rather
            // than from the optimistic pick already made in onItemClick.
            deviceController.setLineDetectConfig(request, new SettingCallback() {
                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResult(Response2<SettingResponse> response) {
                    LogUtil.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    queryAlarmStatus();
                }
            });
        } else if (this.alarmType == 2) {
            SettingRequest request = new SettingRequest();
            if (this.triggerOrientation == ORIENTATION_ENTER) {
                request.put("enter_alarm_type", soundTypeIndex);
            } else if (this.triggerOrientation == ORIENTATION_LEAVE) {
                request.put("leave_alarm_type", soundTypeIndex);
            }
            deviceController.setRectDetectConfig(request, new SettingCallback() {
                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResult(Response2<SettingResponse> response) {
                    LogUtil.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    queryAlarmStatus();
                }
            });
        } else if (this.alarmType == 1) {
            SettingRequest request = new SettingRequest();
            request.put("alarm_type", soundTypeIndex);
            deviceController.setHumanDetectConfig(request, new SettingCallback() {
                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResult(Response2<SettingResponse> response) {
                    LogUtil.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    queryAlarmStatus();
                }
            });
        } else if (this.alarmType == 0) {
            SettingRequest request = new SettingRequest();
            request.put("alarm_type", soundTypeIndex);
            deviceController.setMotionDetectConfig(request, new SettingCallback() {
                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResult(Response2<SettingResponse> response) {
                    LogUtil.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    queryAlarmStatus();
                }
            });
        } else if (this.alarmType == 5) {
            // Nothing is written for type 5; the loading view shown at the top of the method is
            // hidden again at once.
            loadingView.setVisibility(View.INVISIBLE);
        } else if (this.alarmType == 6) {
            // Car alarms (type 6) go through the object-detect config, using the same alarm_type
            // field name as the motion and human branches.
            SettingRequest request = new SettingRequest();
            request.put("alarm_type", soundTypeIndex);
            deviceController.setObjectDetectConfig(request, new SettingCallback() {
                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResult(Response2<SettingResponse> response) {
                    LogUtil.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    queryAlarmStatus();
                }
            });
        }
    }

    /**
     * 设置报警开关
     * @param isClose
     */
    private void setAlarmEnabled(boolean isClose) {
        // Follows changeSoundType branch for branch but writes the enable fields, sending 1 when
        // isClose is true and 0 when it is false. For example, an area alarm with
        // ORIENTATION_LEAVE and isClose true sends leave_alarm_enable=1 through
        // setRectDetectConfig.
        LogUtil.debug(logTag, "changeSwitchStatus, close :" + isClose);
        loadingView.setVisibility(View.VISIBLE);
        if (this.alarmType == 3) {
            SettingRequest request = new SettingRequest();
            if (this.triggerOrientation == ORIENTATION_A2B) {
                request.put("AtoB_alarm_enable", isClose ? 1 : 0);
            } else if (this.triggerOrientation == ORIENTATION_B2A) {
                request.put("BtoA_alarm_enable", isClose ? 1 : 0);
            }
            // As with sound changes, the result is not checked; the re-read redraws the switch and
            // the list visibility through refreshSwitchStatusUI.
            deviceController.setLineDetectConfig(request, new SettingCallback() {
                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResult(Response2<SettingResponse> response) {
                    LogUtil.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    queryAlarmStatus();
                }
            });
        } else if (this.alarmType == 2) {
            SettingRequest request = new SettingRequest();
            if (this.triggerOrientation == ORIENTATION_ENTER) {
                request.put("enter_alarm_enable", isClose ? 1 : 0);
            } else if (this.triggerOrientation == ORIENTATION_LEAVE) {
                request.put("leave_alarm_enable", isClose ? 1 : 0);
            }
            deviceController.setRectDetectConfig(request, new SettingCallback() {
                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResult(Response2<SettingResponse> response) {
                    LogUtil.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    queryAlarmStatus();
                }
            });
        } else if (this.alarmType == 1) {
            SettingRequest request = new SettingRequest();
            request.put("alarm_enable", isClose ? 1 : 0);
            deviceController.setHumanDetectConfig(request, new SettingCallback() {
                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResult(Response2<SettingResponse> response) {
                    LogUtil.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    queryAlarmStatus();
                }
            });
        } else if (this.alarmType == 0) {
            SettingRequest request = new SettingRequest();
            request.put("alarm_enable", isClose ? 1 : 0);
            deviceController.setMotionDetectConfig(request, new SettingCallback() {
                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResult(Response2<SettingResponse> response) {
                    LogUtil.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    queryAlarmStatus();
                }
            });
        } else if (this.alarmType == 5) {
            loadingView.setVisibility(View.INVISIBLE);
        } else if (this.alarmType == 6) {
            SettingRequest request = new SettingRequest();
            request.put("alarm_enable", isClose ? 1 : 0);
            deviceController.setObjectDetectConfig(request, new SettingCallback() {
                @Override
                public boolean isSilent() {
                    return true;
                }

                @Override
                public void onResult(Response2<SettingResponse> response) {
                    LogUtil.debug(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    queryAlarmStatus();
                }
            });
        }
    }

    /**
     * The adapter selects by string key, so the device's numeric index n selects the item whose
     * key equals the decimal text of n. The method does nothing until initCommonUI has created the
     * adapter.
     */
    private void refreshSelectedSound(int soundTypeIndex) {
        if (adapter != null) {
            LogUtil.debug(logTag, "refreshSelectedSound, soundTypeIndex : " + soundTypeIndex);
            adapter.setSelectedKey(String.valueOf(soundTypeIndex));
        }
    }

    /**
     * Only 1 and 0 are recognised. 1 checks the switch and shows the sound list, and 0 unchecks it
     * and removes the list from the layout with GONE. Any other value is logged and leaves both as
     * they were.
     */
    private void refreshSwitchStatusUI(int enable) {
        LogUtil.debug(logTag, "refreshSwitchStatusUI, enable : " + enable);
        if (enable == 1) {
            switchView.setChecked(true);
            soundListView.setVisibility(View.VISIBLE);
        } else if (enable == 0) {
            switchView.setChecked(false);
            soundListView.setVisibility(View.GONE);
        } else {
            LogUtil.warn(logTag, "refreshSwitchStatusUI: invalid param enable:" + enable);
        }
    }

    private CameraInfo iotDevice;

    /**
     * Only the camera's iot id travels in the intent, and getData looks the CameraInfo up again
     * from the session holder, so the new screen depends on the holder still knowing that id.
     */
    public static void launch(Context context, CameraInfo iotDevice, int triggerOrientation, int alarmType,
                              String[] soundList) {
        Intent intent = new Intent(context, NvrSettingAlarmSoundActivity.class);
        intent.putExtra("extra_iot_id", iotDevice.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        intent.putExtra(TRIGGER_ORIENTATION_EXTRA, triggerOrientation);
        intent.putExtra(ALARM_SOUND_LIST_EXTRA, soundList);
        context.startActivity(intent);
    }

    /**
     * Returns an empty list for null or empty input, with no default entry either. Otherwise it
     * puts a type 1 entry named by R.string.remind_sound first, then one type 2 entry per name
     * with values counting up from 0. For example, {"Bell","Siren"} gives [remind sound, Bell
     * value 0, Siren value 1], so each named sound sits one list position after its value.
     */
    private List<AlarmSoundItem> buildSoundItems(String[] soundTextList) {
        LogUtil.debug(logTag, "transformList, soundTextList : " + Arrays.toString(soundTextList));
        List<AlarmSoundItem> result = new ArrayList<>();
        if (soundTextList == null || soundTextList.length == 0) {
            return result;
        }

        AlarmSoundItem defaultSound = new AlarmSoundItem();
        defaultSound.setName(getString(R.string.remind_sound));
        defaultSound.setType(1);
        result.add(defaultSound);

        int i = 0;
        for (String soundText : soundTextList) {
            AlarmSoundItem sound = new AlarmSoundItem();
            sound.setName(soundText);
            sound.setType(2);
            // The post-increment gives the first name value 0, so values follow array indices
            // rather than list positions.
            sound.setValue(i++);
            result.add(sound);
        }
        return result;
    }

    /**
     * Ignores a tap on the view already marked selected, so picking the current sound again sends
     * no request. Otherwise the adapter selection moves first and the device write follows, and
     * the re-query in the write callback then redraws the selection from the device.
     */
    @Override
    public void onItemClick(View v, int position, AlarmSoundItem item) {
        if (v.isSelected()) {
            LogUtil.info(logTag, "position is selected:" + position);
            return;
        }
        adapter.setSelectedKey(item.getKey());
        changeSoundType(item.getValue());
    }

    @Override
    public void onItemLongClick(View v, int position, AlarmSoundItem item) {

    }

    @Override
    public void onEditItemClick(View v, int position, AlarmSoundItem item) {

    }

    /**
     * Opens the custom sound screen for the current camera; its result is delivered under
     * requestCode.
     */
    @Override
    public void onAddClick() {
        CustomAlarmSoundActivity.startForResult(this, iotDevice, requestCode);
    }

    /**
     * Finds the views and gives the sound list a vertical layout with a divider decoration.
     * switchView and soundListView must be set here before getData reaches initCommonUI and the
     * refresh methods, which use them without null checks.
     */
    @Override
    public void initViews() {
        titleView = (CommonTitleView) findViewById(R.id.view_title);
        switchView = (TurnOnOffSettingItemView2) findViewById(R.id.view_alarm_sound_switch);
        loadingView = (LoadingView) this.findViewById(R.id.view_loading);
        soundListView = findViewById(R.id.view_sound_list);
        soundListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        CustomDecoration decoration = new CustomDecoration(this, 1,
                R.drawable.inset_recyclerview_divider, 0);
        soundListView.addItemDecoration(decoration);
    }

    /**
     * A refresh is always a full device read through queryAlarmStatus; apart from what the switch
     * and adapter show, no alarm state is kept on this side.
     */
    @Override
    public void refreshData() {
        queryAlarmStatus();
    }

    /**
     * Shows the loading view, then reads the config that matches alarmType: the area config for 2,
     * the line config for 3, human detection for 1, the motion config for 0 and car detection for
     * 6. Each callback hides the loading view and updates the switch and selection only when the
     * response succeeds with data, so a failed read leaves the UI unchanged. Type 5 and unknown
     * types hide the loading view at once, and unknown types also log a warning.
     */
    public void queryAlarmStatus() {
        this.loadingView.setVisibility(View.VISIBLE);
        if (this.alarmType == 2) {
            deviceController.queryStatsAsync(new ResponseCallback<VgRectDetectConfig>() {
                @Override
                public Class<?> getResponseClass() {
                    return VgRectDetectConfig.class;
                }

                @Override
                public boolean isCacheable() {
                    return true;
                }

                @Override
                public void onResponse(Response2<VgRectDetectConfig> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getData() != null) {
                        VgRectDetectConfig vgRectDetectConfig = response.getData();
                        // The area config holds separate enable flags and sound indices for
                        // entering and leaving, and triggerOrientation picks the pair; for
                        // example, ORIENTATION_LEAVE uses getLeaveEnable and getLeaveSoundIndex.
                        if (triggerOrientation == ORIENTATION_ENTER) {
                            refreshSwitchStatusUI(vgRectDetectConfig.getEnterEnable());
                            refreshSelectedSound(vgRectDetectConfig.getEnterSoundIndex());
                        } else if (triggerOrientation == ORIENTATION_LEAVE) {
                            refreshSwitchStatusUI(vgRectDetectConfig.getLeaveEnable());
                            refreshSelectedSound(vgRectDetectConfig.getLeaveSoundIndex());
                        } else {
                            LogUtil.warn(logTag, String.format("refreshUI: invalid alarm trigger orientation:%s,please check!!",
                                    triggerOrientation));
                        }
                    }
                }
            });
        } else if (this.alarmType == 3) {
            deviceController.queryLineDetectInfo(new ResponseCallback<VgLineDetectConfig>() {
                @Override
                public Class<?> getResponseClass() {
                    return VgLineDetectConfig.class;
                }

                @Override
                public boolean isCacheable() {
                    return true;
                }

                @Override
                public void onResponse(Response2<VgLineDetectConfig> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getData() != null) {
                        VgLineDetectConfig vgLineDetectConfig = response.getData();
                        // Same pattern for the line config with its A-to-B and B-to-A pairs; the
                        // enter and leave orientations fall through to the warning branch here.
                        if (triggerOrientation == ORIENTATION_A2B) {
                            refreshSwitchStatusUI(vgLineDetectConfig.getAToBEnabled());
                            refreshSelectedSound(vgLineDetectConfig.getAToBSoundIndex());
                        } else if (triggerOrientation == ORIENTATION_B2A) {
                            refreshSwitchStatusUI(vgLineDetectConfig.getBToAEnabled());
                            refreshSelectedSound(vgLineDetectConfig.getBToASoundIndex());
                        } else {
                            LogUtil.warn(logTag, String.format("refreshUI: invalid alarm trigger orientation:%s,please check!!",
                                    triggerOrientation));
                        }
                    }
                }
            });
        } else if (this.alarmType == 1) {
            deviceController.queryDetailAsync(new ResponseCallback<HumanDetectResponse>() {
                @Override
                public Class<?> getResponseClass() {
                    return HumanDetectResponse.class;
                }

                @Override
                public boolean isCacheable() {
                    return true;
                }

                @Override
                public void onResponse(Response2<HumanDetectResponse> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getData() != null) {
                        HumanDetectResponse humanDetectResponse = response.getData();
                        refreshSwitchStatusUI(humanDetectResponse.getAlarmEnable());
                        refreshSelectedSound(humanDetectResponse.getAlarmType());
                    }
                }
            });
        } else if (this.alarmType == 0) {
            deviceController.queryConfigAsync(new ResponseCallback<MotionDetectResponse>() {
                @Override
                public Class<?> getResponseClass() {
                    return MotionDetectResponse.class;
                }

                @Override
                public boolean isCacheable() {
                    return true;
                }

                @Override
                public void onResponse(Response2<MotionDetectResponse> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getData() != null) {
                        MotionDetectResponse motionDetectResponse = response.getData();
                        refreshSwitchStatusUI(motionDetectResponse.getAlarmEnable());
                        refreshSelectedSound(motionDetectResponse.getAlarmType());
                    }
                }
            });
        } else if (this.alarmType == 5) {
            loadingView.setVisibility(View.INVISIBLE);
        } else if (this.alarmType == 6) {
            deviceController.queryStatusAsync(new ResponseCallback<CarDetectResponse>() {
                @Override
                public Class<?> getResponseClass() {
                    return CarDetectResponse.class;
                }

                @Override
                public boolean isCacheable() {
                    // Unlike the other reads in this method, the car detection status is requested
                    // with caching turned off.
                    return false;
                }

                @Override
                public void onResponse(Response2<CarDetectResponse> response) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getData() != null) {
                        CarDetectResponse carDetectResponse = response.getData();
                        refreshSwitchStatusUI(carDetectResponse.getAlarmEnable());
                        refreshSelectedSound(carDetectResponse.getAlarmType());
                    }
                }
            });
        } else {
            loadingView.setVisibility(View.INVISIBLE);
            LogUtil.warn(logTag, String.format("refreshUI: invalid alarm type:%s, please check!!", alarmType));
        }
    }

    /**
     * Delegates to initViews, which is the only place this class looks up its views.
     */
    @Override
    protected void initUI() {
        this.initViews();
    }

    /**
     * Sets the screen title from triggerOrientation alone. ORIENTATION_SOUND gives the general
     * alarm sound title, and an unknown value is logged and leaves the title untouched.
     */
    @Override
    public void initSkyConfigUI() {
        if (this.triggerOrientation == ORIENTATION_ENTER) {
            titleView.setTitle(getString(R.string.alarm_enter));
        } else if (this.triggerOrientation == ORIENTATION_LEAVE) {
            titleView.setTitle(getString(R.string.alarm_leave));
        } else if (this.triggerOrientation == ORIENTATION_A2B) {
            titleView.setTitle(getString(R.string.alarm_a2b));
        } else if (this.triggerOrientation == ORIENTATION_B2A) {
            titleView.setTitle(getString(R.string.alarm_b2a));
        } else if (this.triggerOrientation == ORIENTATION_SOUND) {
            titleView.setTitle(getString(R.string.setting_alarm_sound));
        } else { // invalid orientation
            LogUtil.warn(logTag, String.format("initSkyConfigUI: invalid trigger orientation:%s,please check!!", triggerOrientation));
        }
    }

    /**
     * Wires the switch to onClick, then builds the adapter from soundList with this activity as
     * its listener. It needs the views from initViews, and getData calls it before refreshData so
     * refreshSelectedSound finds an adapter.
     */
    @Override
    public void initCommonUI() {
        switchView.setOnClickListener(this);
        adapter = new AlarmSoundAdapter(buildSoundItems(soundList));
        soundListView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void initOtherUI() {

    }

    /**
     * Only the switch is handled: its current checked state goes to setAlarmEnabled as the value
     * to write, so a checked switch sends enable 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_alarm_sound_switch: {
                boolean isClose = switchView.isChecked();
                setAlarmEnabled(isClose);
            }
            break;
            default:
                LogUtil.warn(logTag, "onClick: unHandle click event,please check!");
        }
    }

    /**
     * Copies the extras, resolves the camera and its controller, builds the UI pieces, then starts
     * the first device read. The order matters because the list needs soundList and the read needs
     * deviceController, alarmType and the adapter. With a null intent none of this happens, and
     * the screen stays unfilled with no query sent.
     */
    @Override
    protected void getData() {
        super.getData();
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            LogUtil.debug(logTag, "iotId: " + iotId);
            iotDevice = App.getInstance().getSessionHolder().getCameraById(iotId);
            // The cast requires the factory to return a CommonDevice for this camera; any other
            // type throws ClassCastException here.
            deviceController = (CommonDevice) IotDeviceFactory.createDevice(iotDevice);
            // The -1 default matches no alarm type branch, so a missing extra makes
            // queryAlarmStatus only hide the loading view and log a warning.
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            triggerOrientation = intent.getIntExtra(TRIGGER_ORIENTATION_EXTRA, -1);
            soundList = intent.getStringArrayExtra(ALARM_SOUND_LIST_EXTRA);
            // init UI
            initCommonUI();
            initSkyConfigUI();
            initOtherUI();
            // refresh UI
            refreshData();
        }
    }

    /**
     * The layout is set before getData so the views exist. getData's UI steps also use fields
     * filled by initViews through initUI, so that lookup must have run by the time getData reaches
     * initCommonUI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alarm_sound);
        getData();
    }
}
