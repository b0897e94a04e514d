/*
 * Drives the alarm-sound screen for one detection type on one camera: a switch that turns that
 * alarm on or off, a list of built-in sounds, and, where the device reports custom-voice support
 * for the type, a list of custom sounds kept on the server. start() passes the camera id, alarm
 * type and trigger orientation as extras, and getData resolves the camera and loads its properties
 * through DevicePropertyLoader. PropertyUiUpdater then sets the switch and the selected sound from
 * the matching config and builds the custom section. Switch and sound changes edit the config
 * taken from the camera state, send it through IotDeviceControl, and put the old value back if the
 * reply is not a success with code 200. Choosing a custom sound builds a JSON voice descriptor,
 * sends it with CameraSettings.setCustomVoice, and then runs VoiceRefreshTask, which marks the
 * sound as selected once it reports a refresh.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ConfirmListener;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.AreaDetectConfig;
import com.zennetra.picamera.bean.AudioConfig;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.CrossBorderConfig;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.FireDetectConfig;
import com.zennetra.picamera.bean.HumanFallConfig;
import com.zennetra.picamera.bean.PetDetectConfig;
import com.zennetra.picamera.bean.VehicleDetectConfig;
import com.zennetra.picamera.bean.aliprotocol.AliProtocolInfo;
import com.zennetra.picamera.bean.aliprotocol.AliProtocolParams;
import com.zennetra.picamera.devicesetting.DeviceProperties;
import com.zennetra.picamera.devicesetting.DeviceProperty;
import com.zennetra.picamera.devicesetting.sky.enhance.area.AlarmSoundAdapter;
import com.zennetra.picamera.dialog.InputDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.DeviceResponse;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.iotdevice.xpt20.DevicePropertyLoader;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceControl;
import com.zennetra.picamera.iotdevice.xpt20.IotDeviceFactory;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.model.AlarmSoundListResp;
import com.zennetra.picamera.skyhttp.model.AlarmSoundResp;
import com.zennetra.picamera.skyhttp.model.AlarmVoiceInfo;
import com.zennetra.picamera.uploadlog.util.LogFileWriter;
import com.zennetra.picamera.utils.AudioPlayer;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.VoiceRefreshTask;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * One activity instance serves a single pair of alarmType and triggerOrientation, read once in
 * getData. Every branch that reads or writes a config, and every custom-voice type code, is chosen
 * from that pair. Alarm types 5 to 9 have no named constants and are compared as literals
 * throughout.
 */
public class EnhanceSettingAlarmSoundActivity extends BaseActivity implements PlayerEventListener,
        View.OnClickListener,
        AlarmSoundAdapter.OnSoundActionListener {
    public static final int ALARM_TYPE_MOTION = 0;//移动侦测
    public static final int ALARM_TYPE_HUMAN = 1;//人体检测
    public static final int ALARM_TYPE_RECT_DETECT = 2;//区域入侵
    public static final int ALARM_TYPE_LINE_DETECT = 3;//绊线检测
    public static final int ALARM_TYPE_OCCLUSION = 4;//区域防遮挡


    /**
     * Upper limit on custom sounds. showVoiceList and refreshAddBottom show the add button only
     * while fewer than this many editable sound rows exist.
     */
    private static final int MAX_CUSTOM_SOUND_COUNT = 10;
    /**
     * Intent key for the trigger orientation. Values 0 and 1 pick the enter or leave side of
     * region intrusion, 2 and 3 the two directions of line crossing, and 4 a plain title.
     */
    private static final String EXTRA_TRIGGER_ORIENTATION = "extra_trigger_orientation";
    /**
     * Path marker that pushCustomVoice uses to split a sound's file URL into a header part and a
     * file-name part.
     */
    private static final String VOICE_DIR_PREFIX = "IPC/voice/";

    /**
     * Taken once per instance. onActivityResult compares it with the incoming request code, so
     * only results from the CustomAlarmSoundActivity launched in onAddClick reload the voice list.
     */
    private int requestCode = genRequestCode();
    private CameraInfo device;
    private BaseIOTDevice iotDevice = null;
    private String logTag = EnhanceSettingAlarmSoundActivity.class.getSimpleName();
    private CommonTitleView titleView;
    private TurnOnOffSettingItemView2 alarmSoundSwitch;
    private RecyclerView soundList;
    private AlarmSoundAdapter soundAdapter;
    /**
     * Stays -1 until getData reads the extra. A missing extra leaves -1, which initTitle logs as
     * invalid and the switch and sound branches treat as neither enter nor leave.
     */
    private int triggerOrientation = -1;
    private PropertyUiUpdater propertyUpdater;
    /**
     * Set by the property-load callbacks when a result arrives while the screen is not in the
     * started state. onStart reads it to repeat the load.
     */
    private boolean propertyLoadDropped = false;
    /**
     * Defaults to -1 when the extra is missing. No branch in changeSwitchStatus, applyAlarmType or
     * onLoadComplete matches -1, and getAlarmTypeCode maps it to the default code.
     */
    private int alarmType;
    private LoadingView loadingView = null;
    /**
     * Holds at most one running VoiceRefreshTask. startSoundRefresh cancels the old one before
     * replacing it, and onDestroy cancels whatever is left so no callback reaches a destroyed
     * screen.
     */
    private VoiceRefreshTask refreshTask;
    private InputDialog renameDialog;

    /**
     * Created on the first long press and reused after that. The two menu views below belong to
     * its content and are looked up only when it is created.
     */
    private PopupWindow menuPopupWindow;
    private View deleteView;
    private TextView addAliasView;

    /**
     * The camera object is not put in the intent. Only its iot id travels, and getData looks the
     * camera up again in the session holder by that id.
     */
    public static void start(Context context, CameraInfo device, int triggerOrientation, int alarmType) {
        Intent intent = new Intent(context, EnhanceSettingAlarmSoundActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        intent.putExtra("extra_alarm_type", alarmType);
        intent.putExtra(EXTRA_TRIGGER_ORIENTATION, triggerOrientation);
        context.startActivity(intent);
    }

    /**
     * Only the layout is set here before getData runs. initTitle and loadProperties, both reached
     * from getData, use views assigned in findViews, so those views must already be bound at that
     * point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alarm_sound);
        getData();
    }

    /**
     * Completes a load that was dropped while the screen was stopped. The flag is cleared before
     * loadAlarmConfig runs, so a second drop during that load can set it again for the next start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (propertyLoadDropped) {
            propertyLoadDropped = false;
            loadAlarmConfig();
        }
    }

    /**
     * The refresh task is cancelled before super.onDestroy so its callbacks cannot touch views
     * after the activity is gone. Network calls are handed to addDisposable in the base activity
     * instead.
     */
    @Override
    protected void onDestroy() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initUI() {
        findViews();
        initSoundList();
    }

    /**
     * Everything after the null check needs the intent: the camera lookup, the IOT wrapper built
     * from it, both ints, the title and the first property load. If there is no intent, none of
     * this runs.
     */
    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.info(logTag, "iotId: " + iotId);
            // device is the shared state object for the rest of the class. Every later branch
            // casts device.getIpcState() to DeviceProperties and reads or edits the per-type
            // config inside it.
            device = App.getInstance().getSessionHolder().getCameraById(iotId);
            iotDevice = IotDeviceFactory.createDevice(device);
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            triggerOrientation = intent.getIntExtra(EXTRA_TRIGGER_ORIENTATION, -1);
            initTitle();
            initExtraViews();
            loadProperties();
        }
    }

    @Override
    public void findViews() {
        titleView = findViewById(R.id.view_title);
        alarmSoundSwitch = findViewById(R.id.view_alarm_sound_switch);
        loadingView = findViewById(R.id.view_loading);
        soundList = findViewById(R.id.view_sound_list);
        // A vertical, non-reversed linear layout. The item decoration adds the inset divider
        // drawable between rows of the sound list.
        soundList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        CustomDecoration decoration = new CustomDecoration(this, RecyclerView.VERTICAL, R.drawable.inset_recyclerview_divider, 0);
        soundList.addItemDecoration(decoration);
    }

    /**
     * A new PropertyUiUpdater is created on every call. Its onLoadStart does nothing, so the
     * visible work is the loading view shown by loadAlarmConfig and the UI fill in onLoadComplete.
     */
    @Override
    public void loadProperties() {
        propertyUpdater = new PropertyUiUpdater();
        propertyUpdater.onLoadStart();
        loadAlarmConfig();
    }

    /**
     * Only orientations 0 to 4 set a title. Any other value, including the -1 default, keeps the
     * layout's title and logs a warning.
     */
    @Override
    public void initTitle() {
        if (triggerOrientation == 0) {
            titleView.setTitle(getString(R.string.alarm_enter));
        } else if (triggerOrientation == 1) {
            titleView.setTitle(getString(R.string.alarm_leave));
        } else if (triggerOrientation == 2) {
            titleView.setTitle(getString(R.string.alarm_a2b));
        } else if (triggerOrientation == 3) {
            titleView.setTitle(getString(R.string.alarm_b2a));
        } else if (triggerOrientation == 4) {
            titleView.setTitle(getString(R.string.setting_alarm_sound));
        } else {
            Logger.warn(logTag, String.format("initSkyConfigUI: invalid trigger orientation:%s,please check!!", triggerOrientation));
        }
    }

    /**
     * The adapter starts with the built-in section only. Custom rows are added later by
     * onLoadComplete, either from the server list or from the device state.
     */
    @Override
    public void initSoundList() {
        alarmSoundSwitch.setOnClickListener(this);
        // Each string in the resource array becomes one selectable built-in sound. Its index in
        // the array is the value sent to the device as the alarm type.
        String[] alarmSoundArray = getResources().getStringArray(R.array.alarm_sound_list);
        soundAdapter = new AlarmSoundAdapter(buildSoundItems(alarmSoundArray));
        soundList.setAdapter(soundAdapter);
        soundAdapter.setListener(this);
    }


    @Override
    public void initExtraViews() {

    }

    /**
     * Only the alarm switch row is handled. It passes the inverse of the switch's current checked
     * state as the requested new state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_alarm_sound_switch) { //报警声音开关
            changeSwitchStatus(!alarmSoundSwitch.isChecked());
        } else {
            Logger.warn(logTag, "onClick: unHandle click event,please check!");
        }
    }

    /**
     * Tapping an already selected custom row does nothing. Otherwise single-channel cameras push
     * the sound straight to the device and play a local preview, while other cameras first fetch
     * the sound's details by id from the server.
     */
    @Override
    public void onEditItemClick(View view, int position, AlarmSoundItem item) {
        Logger.debug(logTag, "onCustomItemClick:" + position);
        if (view.isSelected()) {
            Logger.debug(logTag, "position is selected:" + position);
            return;
        }
        if (device.isSingleChannel()) {
            pushCustomVoice(item.getSound());
            // The preview is cached as <sound id>.pcm under the record cache directory. If that
            // file already exists it is played at once and nothing is downloaded.
            String localPath = buildLocalPath(item.getSound().getId() + ".pcm");
            File file = new File(localPath);
            if (file.exists()) {
                AudioPlayer.getInstance().play(localPath, null);
            } else {
                downloadFile(localPath, item.getSound().getFileUrl());
            }
        } else {
            // Multi-channel cameras get no local preview here. The item's sound is not pushed
            // directly either; selectVoiceById fetches the server copy and pushes that.
            selectVoiceById(item.getSound().getId());
        }
    }


    /**
     * Creates the record folder under the app's external cache on first use. Returns null when the
     * folder still does not exist after mkdirs.
     */
    private String getRecordCacheDir() {
        File dir = new File(App.getInstance().getExternalCacheDir(), "record");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = null;
        if (dir.exists()) {
            path = dir.getAbsolutePath();
        }
        return path;
    }

    private String buildLocalPath(String fileName) {
        String path = getRecordCacheDir() + "/" + fileName;
        return path;
    }

    /**
     * An empty or null URL ends the call after a log line. Otherwise the download runs on the io
     * scheduler, and playback happens on the main thread only if the result is true.
     */
    private void downloadFile(String localFile, String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            Logger.debug(logTag, "file download url is empty");
            return;
        }
        Disposable disposable = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // execute() is a blocking call. That is acceptable only because
                // subscribeOn(Schedulers.io()) keeps it off the main thread.
                Response<ResponseBody> response = ApiClient.getDownloadApi().downloadStream(fileUrl).execute();
                boolean result = false;
                if (!response.isSuccessful()) {
                    Logger.warn(logTag, "download failed:" + response);
                } else {
                    result = LogFileWriter.writeBody(response.body(), localFile);
                }
                // A failed HTTP status still emits false rather than an error, so only exceptions
                // (network or write) reach the error consumer. Both outcomes are only logged.
                emitter.onSuccess(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        Logger.debug(logTag, "download result:" + result);
                        // The file is played only after a full write reports success, so a partial
                        // download is never handed to the audio player.
                        if (result) {
                            AudioPlayer.getInstance().play(localFile, null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(logTag, "download error:" + throwable);
                    }
                });
        addDisposable(disposable);
    }

    /**
     * Maps an alarm type and orientation to the type code that custom-voice entries carry. For
     * example, type 2 with orientation 0 gives VGR and with orientation 1 gives VGRO. Type 3 gives
     * VGL only for orientation 2 and VGLO for any other value. Unknown types such as -1 fall back
     * to HD.
     */
    public static String getAlarmTypeCode(int alarmType, int triggerOrientation) {
        String typeCode = "HD";//default
        // The same code feeds findSelectedVoice, isCustomSoundSupported and the type field of the
        // JSON in pushCustomVoice. Changing a mapping here changes which device voice entry all
        // three of them match.
        switch (alarmType) {
            case ALARM_TYPE_MOTION: {
                typeCode = "MD";//motion detection
            }
            break;
            case ALARM_TYPE_RECT_DETECT: {
                if (triggerOrientation == 0) {
                    typeCode = "VGR";//区域入侵,进入
                } else {
                    typeCode = "VGRO";//区域入侵,其他方向
                }
            }
            break;
            case ALARM_TYPE_LINE_DETECT: {
                if (triggerOrientation == 2) {
                    typeCode = "VGL";//绊线入侵
                } else {
                    typeCode = "VGLO";//绊线入侵,其他方向
                }
            }
            break;
            case ALARM_TYPE_OCCLUSION: {
                typeCode = "OD";//遮挡报警
            }
            break;
            case ALARM_TYPE_HUMAN: {
                typeCode = "HD";//人形检测
            }
            break;
            case 5: {
                typeCode = "PET";//宠物检测
            }
            break;
            case 6: {
                typeCode = "CAR";//车辆检测
            }
            break;
            case 7: {
                typeCode = "FD";//烟火检测
            }
            break;
            case 8: {
                typeCode = "HFD";//人体跌倒检测
            }
            break;
            case 9: {
                typeCode = "LSD";//声音检测
            }
            break;
            // An unmatched type keeps the HD set at the top, so an unknown alarm type reads and
            // writes the same voice entry as human detection.
            default: {
            }
            break;
        }
        return typeCode;
    }

    /**
     * Builds one group-title row followed by one built-in sound row per name. For example, three
     * names give four items with values 0, 1 and 2. A null or empty array gives an empty list with
     * no title.
     */
    private List<AlarmSoundItem> buildSoundItems(String[] alarmSoundArray) {
        List<AlarmSoundItem> items = new ArrayList<>();
        if (alarmSoundArray == null || alarmSoundArray.length == 0) {
            return items;
        }
        AlarmSoundItem noticeItem = new AlarmSoundItem();
        noticeItem.setName(getString(R.string.remind_sound));
        noticeItem.setType(AlarmSoundItem.TYPE_TITLE);//分组标题
        items.add(noticeItem);

        int index = 0;
        for (String name : alarmSoundArray) {
            AlarmSoundItem item = new AlarmSoundItem();
            item.setName(name);
            item.setType(AlarmSoundItem.TYPE_SOUND);//内置声音
            // The value is the array index. onItemClick sends it as the alarm type, and
            // refreshSelectedSound turns a device alarm type back into a key with String.valueOf,
            // so the resource order must match the device's numbering.
            item.setValue(index);
            items.add(item);
            ++index;
        }
        return items;
    }

    /**
     * Shows the loading view, then edits the enable field of the config that matches alarmType and
     * sends it to the device. A true newStatusOpen writes 0 and hides the sound list on success,
     * and false writes 1 and shows it. If no branch matches, no request is sent and the loading
     * view stays visible.
     */
    private void changeSwitchStatus(final boolean newStatusOpen) {
        loadingView.setVisibility(View.VISIBLE);
        if (alarmType == ALARM_TYPE_LINE_DETECT) {//绊线检测
            // Line crossing keeps one switch per direction. Orientation 2 edits the enter switch
            // and 3 the leave switch. Any other orientation sends the config unchanged.
            AreaDetectConfig areaConfig = ((DeviceProperties) device.getIpcState()).getVGLineDetect().getValue();
            if (triggerOrientation == 2) {
                areaConfig.setEnterSwitch(newStatusOpen ? 0 : 1);
            } else if (triggerOrientation == 3) {
                areaConfig.setLeaveSwitch(newStatusOpen ? 0 : 1);
            }

            ((IotDeviceControl) iotDevice).updateAreaSwitch(areaConfig, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // A reply counts as a success only when isSuccess() is true and the code is
                    // 200. Anything else triggers the rollback below.
                    if (!response.isSuccess() || response.getCode() != 200) {
                        if (triggerOrientation == 2) {
                            // Flipping between 0 and 1 puts back the value written before the
                            // request. For example, enter switch set to 0 becomes 1 again. This
                            // relies on the field holding only 0 or 1.
                            areaConfig.setEnterSwitch(areaConfig.getEnterSwitch() == 1 ? 0 : 1);
                        } else if (triggerOrientation == 3) {
                            areaConfig.setLeaveSwitch(areaConfig.getLeaveSwitch() == 1 ? 0 : 1);
                        }
                        // Inverts the switch's current checked state so the control agrees with
                        // the config value that was just restored.
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        // The same newStatusOpen captured when the request was sent decides
                        // visibility: true hides the sound list and false shows it, matching
                        // refreshSwitchStatusUi's 0 and 1.
                        soundList.setVisibility(newStatusOpen ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == ALARM_TYPE_RECT_DETECT) {//区域入侵
            // Region intrusion uses separate enter and leave enable fields. Orientation 0 edits
            // enter and 1 edits leave. The rollback below writes the opposite of the value set
            // here, not the value read beforehand.
            DetectInfo detectInfo = ((DeviceProperties) device.getIpcState()).getVGRectDetect().getValue();
            if (triggerOrientation == 0) {
                if (newStatusOpen) {
                    detectInfo.setEnterEnable(0);
                } else {
                    detectInfo.setEnterEnable(1);
                }
            } else if (triggerOrientation == 1) {
                if (newStatusOpen) {
                    detectInfo.setLeaveEnable(0);
                } else {
                    detectInfo.setLeaveEnable(1);
                }
            }
            ((IotDeviceControl) iotDevice).updateDetectInfoSwitch(detectInfo, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        if (triggerOrientation == 0) {
                            if (newStatusOpen) {
                                detectInfo.setEnterEnable(1);
                            } else {
                                detectInfo.setEnterEnable(0);
                            }
                        } else if (triggerOrientation == 1) {
                            if (newStatusOpen) {
                                detectInfo.setLeaveEnable(1);
                            } else {
                                detectInfo.setLeaveEnable(0);
                            }
                        }
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        soundList.setVisibility(newStatusOpen ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == ALARM_TYPE_HUMAN) {//人形检测
            // Human detection and the other single-switch types below all follow one pattern. They
            // set enable to 0 or 1 from newStatusOpen, send the type's switch update, and on
            // failure flip enable and the switch back.
            DetectHumanConfig detectHumanConfig = ((DeviceProperties) device.getIpcState()).getHumanDetect().getValue();
            detectHumanConfig.getEnable();
            detectHumanConfig.setEnable(newStatusOpen ? 0 : 1);
            ((IotDeviceControl) iotDevice).updateHumanDetectSwitch(detectHumanConfig, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        detectHumanConfig.setEnable(detectHumanConfig.getEnable() == 1 ? 0 : 1);
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        soundList.setVisibility(newStatusOpen ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == ALARM_TYPE_MOTION) {//移动侦测
            DetectMotionConfig config = ((DeviceProperties) device.getIpcState()).getMotionDetect().getValue();
            config.setEnable(newStatusOpen ? 0 : 1);
            ((IotDeviceControl) iotDevice).updateMotionSwitch(config, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        config.setEnable(config.getEnable() == 1 ? 0 : 1);
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        soundList.setVisibility(newStatusOpen ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == ALARM_TYPE_OCCLUSION) {//遮挡报警
            CrossBorderConfig crossBorderConfig = ((DeviceProperties) device.getIpcState()).getOcclusionDetect().getValue();
            crossBorderConfig.setEnable(newStatusOpen ? 0 : 1);
            ((IotDeviceControl) iotDevice).updateCrossBorderSwitch(crossBorderConfig, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        crossBorderConfig.setEnable(crossBorderConfig.getEnable() == 1 ? 0 : 1);
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        soundList.setVisibility(newStatusOpen ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 9) {//声音事件检测
            AudioConfig soundEventConfig = ((DeviceProperties) device.getIpcState()).getAudioEventDetect().getValue();
            soundEventConfig.setEnable(newStatusOpen ? 0 : 1);
            ((IotDeviceControl) iotDevice).updateAudioSwitch(soundEventConfig, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        soundEventConfig.setEnable(soundEventConfig.getEnable() == 1 ? 0 : 1);
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        soundList.setVisibility(newStatusOpen ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 7) {//烟火检测
            FireDetectConfig fireDetectConfig = ((DeviceProperties) device.getIpcState()).getFireDetect().getValue();
            fireDetectConfig.setEnable(newStatusOpen ? 0 : 1);
            ((IotDeviceControl) iotDevice).updateFireSwitch(fireDetectConfig, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        fireDetectConfig.setEnable(fireDetectConfig.getEnable() == 1 ? 0 : 1);
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        soundList.setVisibility(newStatusOpen ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 8) {//人体跌倒检测
            HumanFallConfig humanFallConfig = ((DeviceProperties) device.getIpcState()).getHumanFallDetect().getValue();
            humanFallConfig.setEnable(newStatusOpen ? 0 : 1);
            ((IotDeviceControl) iotDevice).updateHumanFallSwitch(humanFallConfig, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        humanFallConfig.setEnable(humanFallConfig.getEnable() == 1 ? 0 : 1);
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        soundList.setVisibility(newStatusOpen ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 6) {//车辆检测
            VehicleDetectConfig vehicleDetectConfig = ((DeviceProperties) device.getIpcState()).getVehicleDetect().getValue();
            vehicleDetectConfig.setEnable(newStatusOpen ? 0 : 1);
            ((IotDeviceControl) iotDevice).updateVehicleSwitch(vehicleDetectConfig, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        vehicleDetectConfig.setEnable(vehicleDetectConfig.getEnable() == 1 ? 0 : 1);
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        soundList.setVisibility(newStatusOpen ? View.GONE : View.VISIBLE);
                    }
                }
            });
        } else if (alarmType == 5) {//宠物检测
            PetDetectConfig petDetectConfig = ((DeviceProperties) device.getIpcState()).getPetDetect()
                    .getValue();
            petDetectConfig.setEnable(newStatusOpen ? 0 : 1);
            ((IotDeviceControl) iotDevice).updatePetSwitch(petDetectConfig, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeSwitchStatus:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        petDetectConfig.setEnable(petDetectConfig.getEnable() == 1 ? 0 : 1);
                        alarmSoundSwitch.setChecked(!alarmSoundSwitch.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    } else {
                        soundList.setVisibility(newStatusOpen ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Used for built-in sounds, so no custom voice parameters go along with the config update.
     */
    private void changeAlarmType(int triggerType) {
        applyAlarmType(triggerType, null);
    }

    /**
     * The old alarm type is saved, the new one written, and the full config sent. On failure both
     * the config field and the adapter selection go back to the saved value. The only caller in
     * this class passes a null sound, so the AliProtocolParams argument is null on that path.
     */
    private void applyAlarmType(int triggerType, AlarmVoiceInfo sound) {
        loadingView.setVisibility(View.VISIBLE);
        if (alarmType == ALARM_TYPE_RECT_DETECT) {//区域入侵
            DeviceProperties ipcProperties = (DeviceProperties) device.getIpcState();
            final DetectInfo detectInfo = ipcProperties.getVGRectDetect().getValue();
            // Both sides are saved whatever the orientation, because the failure path picks one of
            // them after the reply arrives.
            int oldEnterSoundType = detectInfo.getEnterAlarmType();
            int oldLeaveSoundType = detectInfo.getLeaveAlarmType();
            if (triggerOrientation == 0) {
                detectInfo.setEnterAlarmType(triggerType);
            } else if (triggerOrientation == 1) {
                detectInfo.setLeaveAlarmType(triggerType);
            }
            ((IotDeviceControl) iotDevice).updateDetectInfo(detectInfo, sound != null ? new AliProtocolParams(sound) : null, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        if (triggerOrientation == 0) {
                            detectInfo.setEnterAlarmType(oldEnterSoundType);
                        } else if (triggerOrientation == 1) {
                            detectInfo.setLeaveAlarmType(oldLeaveSoundType);
                        }
                        // Orientation 1 restores the leave selection and any other value restores
                        // the enter selection. With orientation 0, an old enter value of 2 puts
                        // key 2 back in the adapter.
                        restoreAlarmType(triggerOrientation == 1 ? oldLeaveSoundType : oldEnterSoundType);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });

        } else if (alarmType == ALARM_TYPE_LINE_DETECT) {//绊线检测
            DeviceProperties ipcProperties = (DeviceProperties) device.getIpcState();
            AreaDetectConfig areaConfig = ipcProperties.getVGLineDetect().getValue();
            int oldSoundType;
            // Unlike the switch logic, any orientation other than 2 is treated as the leave
            // direction here, so orientation 3 and unexpected values both edit the leave alarm
            // type.
            if (triggerOrientation == 2) {
                oldSoundType = areaConfig.getEnterAlarmType();
                areaConfig.setEnterAlarmType(triggerType);
            } else {
                oldSoundType = areaConfig.getLeaveAlarmType();
                areaConfig.setLeaveAlarmType(triggerType);
            }
            ((IotDeviceControl) iotDevice).updateAreaDetect(areaConfig, sound != null ? new AliProtocolParams(sound) : null, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        if (triggerOrientation == 2) {
                            areaConfig.setEnterAlarmType(oldSoundType);
                        } else {
                            areaConfig.setLeaveAlarmType(oldSoundType);
                        }
                        restoreAlarmType(oldSoundType);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == ALARM_TYPE_HUMAN) {//人形检测
            DeviceProperties ipcProperties = (DeviceProperties) device.getIpcState();
            DetectHumanConfig detectHumanConfig = ipcProperties.getHumanDetect().getValue();
            // Single-config types save one old alarm type, write the new one, and send the whole
            // config. On a failed reply they rebuild the selection from the saved value.
            int oldSoundType = detectHumanConfig.getAlarmType();
            detectHumanConfig.setAlarmType(triggerType);
            ((IotDeviceControl) iotDevice).updateHumanDetect(detectHumanConfig, sound != null ? new AliProtocolParams(sound) : null, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        detectHumanConfig.setAlarmType(oldSoundType);
                        restoreAlarmType(oldSoundType);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 5) {//宠物检测
            DeviceProperties ipcProperties = (DeviceProperties) device.getIpcState();
            PetDetectConfig detectPetConfig = ipcProperties.getPetDetect().getValue();
            int oldSoundType = detectPetConfig.getAlarmType();
            detectPetConfig.setAlarmType(triggerType);
            ((IotDeviceControl) iotDevice).updatePetDetect(detectPetConfig, sound != null ? new AliProtocolParams(sound) : null, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        detectPetConfig.setAlarmType(oldSoundType);
                        restoreAlarmType(oldSoundType);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 6) {//车辆检测
            DeviceProperties ipcProperties = (DeviceProperties) device.getIpcState();
            VehicleDetectConfig vehicleDetectConfig = ipcProperties.getVehicleDetect().getValue();
            int oldSoundType = vehicleDetectConfig.getAlarmType();
            vehicleDetectConfig.setAlarmType(triggerType);
            ((IotDeviceControl) iotDevice).updateVehicleDetect(vehicleDetectConfig, sound != null ? new AliProtocolParams(sound) : null, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        vehicleDetectConfig.setAlarmType(oldSoundType);
                        restoreAlarmType(oldSoundType);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == ALARM_TYPE_MOTION) {//移动侦测
            DeviceProperties ipcProperties = (DeviceProperties) device.getIpcState();
            DetectMotionConfig detectMotionConfig = ipcProperties.getMotionDetect().getValue();
            int oldSoundType = detectMotionConfig.getAlarmType();
            detectMotionConfig.setAlarmType(triggerType);
            ((IotDeviceControl) iotDevice).updateMotionDetect(detectMotionConfig, sound != null ? new AliProtocolParams(sound) : null, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        detectMotionConfig.setAlarmType(oldSoundType);
                        restoreAlarmType(oldSoundType);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == ALARM_TYPE_OCCLUSION) {//遮挡侦测
            DeviceProperties ipcProperties = (DeviceProperties) device.getIpcState();
            CrossBorderConfig crossBorderConfig = ipcProperties.getOcclusionDetect().getValue();
            int oldSoundType = crossBorderConfig.getAlarmType();
            crossBorderConfig.setAlarmType(triggerType);
            ((IotDeviceControl) iotDevice).updateCrossBorder(crossBorderConfig, sound != null ? new AliProtocolParams(sound) : null, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        crossBorderConfig.setAlarmType(oldSoundType);
                        restoreAlarmType(oldSoundType);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 8) {//人体跌倒检测
            DeviceProperties ipcProperties = (DeviceProperties) device.getIpcState();
            HumanFallConfig humanFallConfig = ipcProperties.getHumanFallDetect().getValue();
            int oldSoundType = humanFallConfig.getAlarmType();
            humanFallConfig.setAlarmType(triggerType);
            ((IotDeviceControl) iotDevice).updateHumanFall(humanFallConfig, sound != null ? new AliProtocolParams(sound) : null, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        humanFallConfig.setAlarmType(oldSoundType);
                        restoreAlarmType(oldSoundType);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 9) {//声音事件检测
            DeviceProperties ipcProperties = (DeviceProperties) device.getIpcState();
            AudioConfig soundEventConfig = ipcProperties.getAudioEventDetect().getValue();
            int oldSoundType = soundEventConfig.getAlarmType();
            soundEventConfig.setAlarmType(triggerType);
            ((IotDeviceControl) iotDevice).updateAudio(soundEventConfig, sound != null ? new AliProtocolParams(sound) : null, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        soundEventConfig.setAlarmType(oldSoundType);
                        restoreAlarmType(oldSoundType);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else if (alarmType == 7) {//烟火检测
            DeviceProperties ipcProperties = (DeviceProperties) device.getIpcState();
            FireDetectConfig fireDetectConfig = ipcProperties.getFireDetect().getValue();
            int oldSoundType = fireDetectConfig.getAlarmType();
            fireDetectConfig.setAlarmType(triggerType);
            ((IotDeviceControl) iotDevice).updateFireDetect(fireDetectConfig, sound != null ? new AliProtocolParams(sound) : null, new DeviceCallback() {
                @Override
                public boolean isMainThread() {
                    return true;
                }

                @Override
                public void onResponse(@NonNull DeviceResponse response) {
                    Logger.info(logTag, "changeAlarmType response:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getCode() != 200) {
                        fireDetectConfig.setAlarmType(oldSoundType);
                        restoreAlarmType(oldSoundType);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            });
        } else {
            Logger.warn(logTag, String.format("changeAlarmType: invalid alarmType:%s,please check!", alarmType));
        }
    }

    /**
     * Uses the forced path of refreshSelectedSound, so the built-in key for the old value is
     * selected even when the device also reports a custom voice for this type.
     */
    private void restoreAlarmType(int oldSoundType) {
        refreshSelectedSound(oldSoundType, true);
    }

    /**
     * Shows the loading view and asks DevicePropertyLoader for the camera's properties.
     * onLoadComplete reads the result from device.getIpcState() rather than from the property
     * passed to the callback.
     */
    private void loadAlarmConfig() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyLoader.getInstance().load(device, new DevicePropertyLoader.PropertyCallback() {
            @Override
            public void onSuccess(@NonNull DeviceProperty property) {
                // Results that arrive after the screen has left the started state are dropped, and
                // the load is made again on start.
                if (!isStartedState()) {
                    propertyLoadDropped = true;
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                propertyUpdater.onLoadComplete();
            }

            @Override
            public void onFailed() {
                // A failure that arrives while stopped is also recorded as dropped, so returning
                // to the screen retries instead of showing a stale error. In the started state the
                // user gets a request-failed toast and the loading view is hidden.
                if (!isStartedState()) {
                    propertyLoadDropped = true;
                    return;
                }
                ToastUtil.show(getString(R.string.request_fail));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Tapping the selected row is ignored. For another row the new selection is shown first and
     * the device update follows, so a failure must move the selection back through
     * restoreAlarmType.
     */
    @Override
    public void onItemClick(View itemView, int position, AlarmSoundItem item) {
        if (itemView.isSelected()) {
            Logger.debug(logTag, "position is selected:" + position);
        } else {
            soundAdapter.setSelectedKey(item.getKey());
            changeAlarmType(item.getValue());
        }
    }

    /**
     * requestCode ties the result of the custom-sound screen back to this activity's
     * onActivityResult.
     */
    @Override
    public void onAddClick() {
        CustomAlarmSoundActivity.startForResult(this, device, requestCode);
    }


    /**
     * Receives results through the base activity's own four-argument callback. Only this screen's
     * request code with RESULT_OK reloads the custom list, and autoWarning is false so no
     * deleted-sound hint is shown.
     */
    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        Logger.debug(logTag, "requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            Logger.debug(logTag, "onActivityResult, request selected voice");
            loadVoiceList(false);
        }
    }

    /**
     * Fills the UI once properties have loaded. The switch and selection come from the config that
     * matches alarmType and triggerOrientation. After that, single-channel cameras load the server
     * voice list and others show only the voice recorded in the device state.
     */
    private class PropertyUiUpdater implements ConfirmListener {
        @Override
        public void onLoadStart() {

        }

        /**
         * Each branch passes the enable field to refreshSwitchStatusUi and the alarm type to
         * refreshSelectedSound without forcing. A custom voice with a non-zero status therefore
         * takes priority over the built-in index.
         */
        @Override
        public void onLoadComplete() {
            DeviceProperties propertyGroup = (DeviceProperties) device.getIpcState();
            if (alarmType == ALARM_TYPE_RECT_DETECT) {//区域入侵
                if (triggerOrientation == 0) {
                    refreshSwitchStatusUi(propertyGroup.getVGRectDetect().getValue().getEnterEnable());
                    refreshSelectedSound(propertyGroup.getVGRectDetect().getValue().getEnterAlarmType(), false);
                } else if (triggerOrientation == 1) {
                    refreshSwitchStatusUi(propertyGroup.getVGRectDetect().getValue().getLeaveEnable());
                    refreshSelectedSound(propertyGroup.getVGRectDetect().getValue().getLeaveAlarmType(), false);
                } else {
                    Logger.warn(logTag, String.format("initPropertyUI: invalid alarm trigger orientation:%s,please check!!", triggerOrientation));
                }
            } else if (alarmType == ALARM_TYPE_LINE_DETECT) {
                if (triggerOrientation == 2) {
                    refreshSwitchStatusUi(propertyGroup.getVGLineDetect().getValue().getEnterSwitch());
                    refreshSelectedSound(propertyGroup.getVGLineDetect().getValue().getEnterAlarmType(), false);
                } else if (triggerOrientation == 3) {
                    refreshSwitchStatusUi(propertyGroup.getVGLineDetect().getValue().getLeaveSwitch());
                    refreshSelectedSound(propertyGroup.getVGLineDetect().getValue().getLeaveAlarmType(), false);
                } else {
                    Logger.warn(logTag, String.format("initPropertyUI: invalid alarm trigger orientation:%s,please check!!", triggerOrientation));
                }
            } else if (alarmType == ALARM_TYPE_HUMAN) {
                refreshSwitchStatusUi(propertyGroup.getHumanDetect().getValue().getEnable());
                refreshSelectedSound(propertyGroup.getHumanDetect().getValue().getAlarmType(), false);
            } else if (alarmType == 5) {
                refreshSwitchStatusUi(propertyGroup.getPetDetect().getValue().getEnable());
                refreshSelectedSound(propertyGroup.getPetDetect().getValue().getAlarmType(), false);
            } else if (alarmType == 6) {
                refreshSwitchStatusUi(propertyGroup.getVehicleDetect().getValue().getEnable());
                refreshSelectedSound(propertyGroup.getVehicleDetect().getValue().getAlarmType(), false);
            } else if (alarmType == ALARM_TYPE_MOTION) {
                refreshSwitchStatusUi(propertyGroup.getMotionDetect().getValue().getEnable());
                refreshSelectedSound(propertyGroup.getMotionDetect().getValue().getAlarmType(), false);
            } else if (alarmType == ALARM_TYPE_OCCLUSION) {
                refreshSwitchStatusUi(propertyGroup.getOcclusionDetect().getValue().getEnable());
                refreshSelectedSound(propertyGroup.getOcclusionDetect().getValue().getAlarmType(), false);
            } else if (alarmType == 8) {
                refreshSwitchStatusUi(propertyGroup.getHumanFallDetect().getValue().getEnable());
                refreshSelectedSound(propertyGroup.getHumanFallDetect().getValue().getAlarmType(), false);
            } else if (alarmType == 9) {
                refreshSwitchStatusUi(propertyGroup.getAudioEventDetect().getValue().getEnable());
                refreshSelectedSound(propertyGroup.getAudioEventDetect().getValue().getAlarmType(), false);
            } else if (alarmType == 7) {
                refreshSwitchStatusUi(propertyGroup.getFireDetect().getValue().getEnable());
                refreshSelectedSound(propertyGroup.getFireDetect().getValue().getAlarmType(), false);
            } else {
                Logger.warn(logTag, String.format("initPropertyUI: invalid alarm type:%s, please check!!", alarmType));
            }
            // Single-channel cameras get the full editable list from the server and are warned if
            // the device's selected custom voice is not on it. Other cameras get at most one
            // custom row built from the device state.
            if (device.isSingleChannel()) {
                loadVoiceList(true);
            } else {
                addCustomSoundItems(propertyGroup);
            }
        }
    }

    /**
     * Shows a hint when the device names a custom voice for this alarm type that is missing from
     * the adapter rows. It is meant to run after showVoiceList has filled those rows from the
     * server.
     */
    private void checkSelectedSoundDeleted() {
        AliProtocolInfo selectedVoice = findSelectedVoice((DeviceProperties) device.getIpcState());
        Logger.debug(logTag, "refreshSelectedSound:" + selectedVoice);
        // No selected voice, an empty voice id or an empty adapter all count as existing, so the
        // hint appears only when a real id is missing.
        if (!isSelectedSoundExists(selectedVoice)) {
            showHintDialog(getString(R.string.selected_custom_alarm_sound_deleted));
        }
    }

    /**
     * Adds a custom-sound title and one editable row built from the device's voice entry. This
     * happens only when the entry exists and its status is not 0.
     */
    private void addCustomSoundItems(DeviceProperties propertyGroup) {
        AliProtocolInfo selectedVoice = findSelectedVoice(propertyGroup);
        if (selectedVoice != null) {
            if (selectedVoice.getStatus() != 0) {
                List<AlarmSoundItem> items = soundAdapter.getItems();
                AlarmSoundItem item = new AlarmSoundItem();
                item.setType(AlarmSoundItem.TYPE_TITLE);//分组标题
                item.setName(getString(R.string.custom_alarm_sound));
                items.add(item);

                AlarmSoundItem customItem = new AlarmSoundItem();
                customItem.setType(AlarmSoundItem.TYPE_SOUND_EDITABLE);//自定义声音
                customItem.setSound(new AlarmVoiceInfo(selectedVoice));
                items.add(customItem);
                soundAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes every editable row, every add row, and the group title whose label equals the
     * custom-sound text. The built-in title and rows stay in place.
     */
    private void removeCustomItems() {
        // Matches are collected first and removed afterwards, because removing from the list while
        // the for-each loop walks it would break the iteration.
        List<AlarmSoundItem> toRemoved = new ArrayList<AlarmSoundItem>();
        List<AlarmSoundItem> items = soundAdapter.getItems();
        for (AlarmSoundItem item : items) {
            //自定义声音和添加按钮
            if (item.getType() == AlarmSoundItem.TYPE_SOUND_EDITABLE || item.getType() == AlarmSoundItem.TYPE_ADD) {
                toRemoved.add(item);
            }
            if (item.getType() == AlarmSoundItem.TYPE_TITLE) {
                if (TextUtils.equals(item.getLabel(), getString(R.string.custom_alarm_sound))) {
                    toRemoved.add(item);
                }
            }
        }
        if (!toRemoved.isEmpty()) {
            items.removeAll(toRemoved);
        }
    }

    /**
     * Maps the device's enable flag to the UI. 0 means unchecked with the list hidden, and 1 means
     * checked with the list shown. Any other value changes nothing and logs a warning.
     */
    private void refreshSwitchStatusUi(int enable) {
        if (enable == 0) {
            alarmSoundSwitch.setChecked(false);
            soundList.setVisibility(View.GONE);
        } else if (enable == 1) {
            alarmSoundSwitch.setChecked(true);
            soundList.setVisibility(View.VISIBLE);
        } else {
            Logger.warn(logTag, "refreshSwitchStatusUI: invalid param enable:" + enable);
        }
    }

    /**
     * When not forced, a device voice entry for this alarm type with a non-zero status selects
     * that voice's id. Otherwise a non-negative index becomes its string key. For example, 3
     * selects key "3", while -1 leaves the selection as it was.
     */
    private void refreshSelectedSound(int soundTypeIndex, boolean forced) {
        if (!forced) {
            AliProtocolInfo selectedVoice = findSelectedVoice((DeviceProperties) device.getIpcState());
            Logger.debug(logTag, "refreshSelectedSound:" + selectedVoice);
            if (selectedVoice != null && selectedVoice.getStatus() != 0) {
                soundAdapter.setSelectedKey(selectedVoice.getVoiceId());
                return;
            }
        }
        if (soundTypeIndex >= 0) {
            soundAdapter.setSelectedKey(String.valueOf(soundTypeIndex));
        } else {
            Logger.warn(logTag, "refreshSelectedSound: soundTypeIndex value is less than 0");
        }
    }


    /**
     * Returns the first device voice entry whose type code equals the code for this screen's alarm
     * type and orientation. For example, motion detection looks for MD. If no entry matches, or
     * the property group or its voice value is null, it returns null.
     */
    private AliProtocolInfo findSelectedVoice(DeviceProperties propertyGroup) {
        if ((propertyGroup == null) || (propertyGroup.getCustomedVoice() == null)) {
            return null;
        }
        AliProtocolInfo[] infos = propertyGroup.getCustomedVoice().getValue();
        String localAlarmType = getAlarmTypeCode(alarmType, triggerOrientation);
        for (AliProtocolInfo info : infos) {
            if (TextUtils.equals(info.getTypeCode(), localAlarmType)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Rebuilds the custom section from the server list. An empty or null list leaves only an add
     * row. Otherwise it adds a title, one editable row per sound and, below the limit, an add row.
     * Three sounds give five new rows, and ten sounds give eleven with no add row.
     */
    public void showVoiceList(List<AlarmVoiceInfo> dataList) {
        // Both branches clear the previous custom rows first, so repeated loads replace the
        // section instead of stacking copies.
        if (dataList == null || dataList.isEmpty()) {
            removeCustomItems();
            List<AlarmSoundItem> items = soundAdapter.getItems();
            AlarmSoundItem item = new AlarmSoundItem();
            item.setType(AlarmSoundItem.TYPE_ADD);//添加按钮
            items.add(item);
        } else {
            removeCustomItems();
            List<AlarmSoundItem> items = soundAdapter.getItems();

            AlarmSoundItem item = new AlarmSoundItem();
            item.setType(AlarmSoundItem.TYPE_TITLE);//分组标题
            item.setName(getString(R.string.custom_alarm_sound));
            items.add(item);
            for (AlarmVoiceInfo sound : dataList) {
                AlarmSoundItem soundItem = new AlarmSoundItem();
                soundItem.setType(AlarmSoundItem.TYPE_SOUND_EDITABLE);//自定义声音
                // Server-listed rows all carry the fixed value 1023, while rows built from the
                // device state in addCustomSoundItems set no value here.
                soundItem.setValue(1023);
                soundItem.setSound(sound);
                items.add(soundItem);
            }
            if (dataList.size() < MAX_CUSTOM_SOUND_COUNT) {
                AlarmSoundItem addItem = new AlarmSoundItem();
                addItem.setType(AlarmSoundItem.TYPE_ADD);//添加按钮
                items.add(addItem);
            }
        }
        soundAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing unless the device reports a voice entry for this alarm type. Even then only
     * single-channel cameras query the server, and autoWarning adds the deleted-sound check after
     * a successful load.
     */
    private void loadVoiceList(boolean autoWarning) {
        if (!isCustomSoundSupported()) {
            Logger.debug(logTag, "this version not support set custom alarm sound");
            return;
        }
        if (device.isSingleChannel()) {
            Disposable disposable = ApiClient.getApi().selectVoice()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AlarmSoundListResp>() {
                        @Override
                        public void accept(AlarmSoundListResp alarmSoundListResp) throws Exception {
                            Logger.debug(logTag, "listResp:" + alarmSoundListResp);
                            // Like the device replies, a server reply is accepted only when
                            // isSuccess() is true and the code is 200. Other replies, and errors,
                            // only show a request-failed toast and leave the list unchanged.
                            if (alarmSoundListResp.isSuccess() && alarmSoundListResp.getCode() == 200) {
                                showVoiceList(alarmSoundListResp.getData());
                                if (autoWarning) {
                                    checkSelectedSoundDeleted();
                                }
                            } else {
                                ToastUtil.show(getString(R.string.request_fail));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.debug(logTag, "getSelectedVoice error:" + throwable);
                            ToastUtil.show(getString(R.string.request_fail));
                        }
                    });
            addDisposable(disposable);
        }
    }

    /**
     * Support is decided per alarm type. It holds only if the device state has a voice entry whose
     * type code matches getAlarmTypeCode for this screen.
     */
    private boolean isCustomSoundSupported() {
        DeviceProperties property = (DeviceProperties) device.getIpcState();
        if (property == null || property.getCustomedVoice() == null) {
            return false;
        }
        AliProtocolInfo[] info = property.getCustomedVoice().getValue();
        String localAlarmType = getAlarmTypeCode(alarmType, triggerOrientation);
        for (AliProtocolInfo aliInfo : info) {
            if (TextUtils.equals(aliInfo.getTypeCode(), localAlarmType)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSelectedSoundExists(AliProtocolInfo voiceInfo) {
        if (voiceInfo == null || TextUtils.isEmpty(voiceInfo.getVoiceId())) {
            return true;
        }
        List<AlarmSoundItem> items = soundAdapter.getItems();
        if (items == null || items.isEmpty()) {
            return true;
        }
        for (AlarmSoundItem item : items) {
            if (item != null && item.getSound() != null) {
                if (TextUtils.equals(voiceInfo.getVoiceId(), item.getSound().getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes on the server first and changes the adapter only after a success with code 200, then
     * updates the add row. Both callbacks return early once the activity is destroyed, so no view
     * is touched afterwards.
     */
    private void deleteCustomSound(final AlarmSoundItem item) {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = ApiClient.getApi().deleteVoice(item.getSound().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                               @Override
                               public void accept(BaseResponse baseResponse) throws Exception {
                                   if (isDestroyed()) {
                                       return;
                                   }
                                   loadingView.setVisibility(View.GONE);
                                   if (baseResponse.isSuccess() && baseResponse.getCode() == 200) {
                                       // After the row is removed, refreshAddBottom recounts the
                                       // editable rows. Going from 10 to 9 brings the add row
                                       // back.
                                       soundAdapter.removeItem(item);
                                       refreshAddBottom();
                                   } else {
                                       ToastUtil.show(getString(R.string.delete_failed));
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger.error(logTag, "deleteCustomAlarmSound error:" + throwable);
                                if (isDestroyed()) {
                                    return;
                                }
                                loadingView.setVisibility(View.GONE);
                                ToastUtil.show(getString(R.string.delete_failed));
                            }
                        });
        addDisposable(disposable);
    }

    /**
     * Sends a JSON body with the sound id and the new voiceName. The local name changes only after
     * the server confirms. An error only hides the loading view and shows no toast.
     */
    private void renameVoice(final AlarmSoundItem item, final String name) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", item.getSound().getId());
        jsonObject.addProperty("voiceName", name);
        RequestBody body = RequestBodies.create(jsonObject);
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = ApiClient.getApi().updateVoice(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                               @Override
                               public void accept(BaseResponse baseResponse) throws Exception {
                                   if (isDestroyed()) {
                                       return;
                                   }
                                   loadingView.setVisibility(View.GONE);
                                   if (baseResponse.isSuccess() && baseResponse.getCode() == 200) {
                                       item.getSound().setVoiceName(name);
                                       soundAdapter.notifyDataSetChanged();
                                   } else {
                                       ToastUtil.show(getString(R.string.rename_failed));
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger.error(logTag, "modifyVoiceName error:" + throwable);
                                if (isDestroyed()) {
                                    return;
                                }
                                loadingView.setVisibility(View.GONE);
                            }
                        });
        addDisposable(disposable);
    }

    /**
     * Keeps the add row at the end of the list only while there are fewer than
     * MAX_CUSTOM_SOUND_COUNT editable rows. Only the last row is checked for being the add row.
     */
    private void refreshAddBottom() {
        List<AlarmSoundItem> items = soundAdapter.getItems();
        if (items == null || items.isEmpty()) {
            Logger.debug(logTag, "refreshAddBottom, list is empty");
            return;
        }
        boolean lastItemIsAdd = false;
        int customAlarmCount = 0;
        for (AlarmSoundItem item : items) {
            if (item.getType() == AlarmSoundItem.TYPE_SOUND_EDITABLE) {
                ++customAlarmCount;
            }
        }
        AlarmSoundItem bottomItem = items.get(items.size() - 1);
        if (bottomItem != null && bottomItem.getType() == AlarmSoundItem.TYPE_ADD) {
            lastItemIsAdd = true;
        }
        // At the limit, a trailing add row is removed. Below it, one is appended unless the last
        // row is already an add row, so calling this twice does not add two.
        if (customAlarmCount >= MAX_CUSTOM_SOUND_COUNT) {
            if (lastItemIsAdd) {
                items.remove(bottomItem);
            }
        } else {
            if (!lastItemIsAdd) {
                AlarmSoundItem addItem = new AlarmSoundItem();
                addItem.setType(AlarmSoundItem.TYPE_ADD);//添加按钮
                items.add(addItem);
            }
        }
        soundAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server for the full sound record by id for this camera, then pushes it. On success
     * the loading view is left visible because pushCustomVoice manages it from there.
     */
    private void selectVoiceById(String voiceId) {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = ApiClient.getApi().selectVoiceById(voiceId, device.getIotId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AlarmSoundResp>() {
                               @Override
                               public void accept(AlarmSoundResp soundResp) throws Exception {
                                   if (isDestroyed()) {
                                       return;
                                   }
                                   Logger.debug(logTag, "selectVoiceById:" + soundResp);
                                   if (soundResp.isSuccess() && soundResp.getCode() == 200) {
                                       pushCustomVoice(soundResp.getData());
                                       return;
                                   }
                                   loadingView.setVisibility(View.GONE);
                                   // A non-success reply shows the server's own message, while a
                                   // thrown error shows the generic setting-failed text.
                                   ToastUtil.show(soundResp.getMessage());
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (isDestroyed()) {
                                    return;
                                }
                                loadingView.setVisibility(View.GONE);
                                ToastUtil.show(getString(R.string.setting_failed));
                            }
                        });
        addDisposable(disposable);
    }

    /**
     * Turns a sound record into the device's voice JSON: a url_header plus a one-element voice
     * array with type, name, id, file name, md5 and enable 1. It sends the JSON and starts the
     * refresh task on success.
     */
    private void pushCustomVoice(AlarmVoiceInfo soundResp) {
        loadingView.setVisibility(View.VISIBLE);
        JsonObject obj = new JsonObject();
        String fullUrl = soundResp.getFileUrl();
        // Splits the URL just after the marker. For example, x/IPC/voice/a.pcm gives header
        // x/IPC/voice/ and file name a.pcm. Without the marker the header is empty and the whole
        // URL becomes the file name.
        int index = fullUrl.indexOf(VOICE_DIR_PREFIX);
        String urlHeader;
        String fileName;
        if (index < 0) {
            urlHeader = "";
            fileName = fullUrl;
        } else {
            int tailIndex = index + VOICE_DIR_PREFIX.length();
            urlHeader = fullUrl.substring(0, tailIndex);
            fileName = fullUrl.substring(tailIndex);
        }
        obj.addProperty("url_header", urlHeader);

        JsonArray voices = new JsonArray();
        JsonObject typeObj = new JsonObject();
        // The type code must match the one findSelectedVoice and isCustomSoundSupported look for,
        // otherwise the device entry written here would not be found on the next load.
        typeObj.addProperty("type", getAlarmTypeCode(alarmType, triggerOrientation));
        typeObj.addProperty("name", soundResp.getVoiceName());
        typeObj.addProperty("id", soundResp.getId());
        typeObj.addProperty("file_name", fileName);
        typeObj.addProperty("md5", soundResp.getMd5());
        typeObj.addProperty("enable", 1);
        voices.add(typeObj);

        obj.add("voice", voices);

        final String data = obj.toString();
        Logger.debug(logTag, "result:" + data);
        ((CameraSettings) iotDevice)
                .setCustomVoice(data, new DeviceCallback() {
                    @Override
                    public boolean isMainThread() {
                        return true;
                    }

                    @Override
                    public void onResponse(@NonNull DeviceResponse response) {
                        Logger.debug(logTag, "setCustomedVoice response:" + response);
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        // The device reply alone does not change the selection. The sound is
                        // marked selected only when the refresh task reports that the change took
                        // effect.
                        if (response.isSuccess() && response.getCode() == 200) {
                            startSoundRefresh(soundResp.getId());
                        } else {
                            ToastUtil.show(getString(R.string.setting_failed));
                        }
                    }
                });
    }

    /**
     * Starts a VoiceRefreshTask for this device, alarm type, voice id and orientation. The loading
     * view stays up until the task calls onFinish or onError.
     */
    private void startSoundRefresh(final String voiceId) {
        // Cancelling first means a second push while an earlier one is still refreshing cannot
        // leave two tasks changing the selection.
        if (refreshTask != null) {
            Logger.info(logTag, "cancel old refresh task");
            refreshTask.cancel();
            refreshTask = null;
        }
        loadingView.setVisibility(View.VISIBLE);
        refreshTask = new VoiceRefreshTask(iotDevice.getDeviceId(), alarmType,
                voiceId, triggerOrientation,
                new VoiceRefreshTask.RefreshCallback() {
                    @Override
                    public void onResult(boolean refreshed) {
                        Logger.debug(logTag, "refresh:" + refreshed);
                        // A refreshed result selects the pushed voice id. A non-refreshed result
                        // leaves the selection as it is, and the outcome is reported later through
                        // onFinish.
                        if (refreshed) {
                            soundAdapter.setSelectedKey(voiceId);
                            soundAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinish(boolean success) {
                        Logger.debug(logTag, "onFinish:");
                        loadingView.setVisibility(View.GONE);
                        if (!success) {
                            ToastUtil.show(getString(R.string.setting_failed));
                        }
                    }

                    @Override
                    public void onError(String reason) {
                        Logger.debug(logTag, "onError:" + reason);
                        loadingView.setVisibility(View.GONE);
                    }
                });
        refreshTask.start();
    }

    /**
     * The rename and delete menu is offered only on single-channel cameras. The row's selected
     * state decides later whether delete is allowed.
     */
    @Override
    public void onItemLongClick(View itemView, int position, AlarmSoundItem item) {
        if (device.isSingleChannel()) {
            showItemMenu(itemView, item, itemView.isSelected());
        }
    }

    /**
     * The popup and its two views are created once, but both click listeners and the dismiss
     * listener are set again on each call. They capture this call's row and view, so reusing old
     * listeners would act on the wrong sound.
     */
    private void showItemMenu(final View itemView, final AlarmSoundItem targetItem, final boolean selected) {
        if (menuPopupWindow == null) {
            View contentView = LayoutInflater.from(EnhanceSettingAlarmSoundActivity.this).
                    inflate(R.layout.popup_window_custom_alarm_sound_menu, null);
            int width = getResources().getDimensionPixelSize(R.dimen.lazydimen_300);
            int height = getResources().getDimensionPixelSize(R.dimen.lazydimen_340);
            menuPopupWindow = new PopupWindow(contentView,
                    width, height);
            menuPopupWindow.setOutsideTouchable(true);
            menuPopupWindow.setFocusable(false);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            menuPopupWindow.setBackgroundDrawable(dw);
            addAliasView = contentView.findViewById(R.id.view_add_alias);
            deleteView = contentView.findViewById(R.id.view_delete);
        }
        // The pressed background set before showing is cleared on dismiss, including a dismiss
        // caused by a touch outside the popup.
        menuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                itemView.setBackgroundResource(R.drawable.transparent);
            }
        });
        addAliasView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopupWindow.dismiss();
                showRenameDialog(targetItem);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The currently selected sound cannot be deleted. A hint is shown instead, and the
                // menu closes in either case.
                if (selected) {
                    showHintDialog(getString(R.string.selected_not_allow_delete));
                } else {
                    deleteCustomSound(targetItem);
                }
                menuPopupWindow.dismiss();
            }
        });

        int[] popupWindowPos = computePopupPosition(itemView);
        itemView.setBackgroundResource(R.drawable.camera_setting_shape_press);
        menuPopupWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, popupWindowPos[0], popupWindowPos[1]);
    }

    /**
     * x = (item width − lazydimen_210) / 2 and y = item top in window + item height −
     * lazydimen_15. For example, width 1000, top 500, height 120 and dimens 210 and 15 give (395,
     * 605). The x value does not use location[0].
     */
    private int[] computePopupPosition(View itemView) {
        int[] location = new int[2];
        //获得按钮在窗口的绝对坐标，传入的是一个int数组对象，等于告诉Android系统，把坐标写入到这个数组。
        itemView.getLocationInWindow(location);
        int[] result = new int[2];
        int dx = (itemView.getWidth() - getResources().getDimensionPixelSize(R.dimen.lazydimen_210)) / 2;
        int dy = location[1] + itemView.getHeight() - getResources().getDimensionPixelSize(R.dimen.lazydimen_15);
        result[0] = dx;
        result[1] = dy;
        Logger.info(logTag, "location[1]: " + location[1] + ", addDevicesView.getHeight: " + itemView.getHeight());
        return result;
    }

    /**
     * The dialog is built once and its texts set then. The listener is set again on each call so
     * Save renames the row that was long-pressed.
     */
    private void showRenameDialog(final AlarmSoundItem targetItem) {
        if (renameDialog == null) {
            renameDialog = new InputDialog();
            renameDialog.setLeftText(getString(R.string.cancel), true);
            renameDialog.setRightText(getString(R.string.save), false);
            renameDialog.setTitleText(getString(R.string.voice_name));
        }
        renameDialog.setHintText(getString(R.string.alarm_voice_name_length_limit));
        renameDialog.setListener(new InputDialog.InputListener() {
            @Override
            public void onRightClick(InputDialog dialog, String inputText) {
                dialog.dismiss();
                // A save with unchanged text sends no request. The dialog itself applies no other
                // check on the input here.
                if (!TextUtils.equals(targetItem.getLabel(), inputText)) {
                    renameVoice(targetItem, inputText);
                }
            }

            @Override
            public void onLeftClick(InputDialog dialog, String inputText) {
                dialog.dismiss();
            }
        });
        DialogUtils.show(getSupportFragmentManager(), renameDialog, "renameDialog");
    }

    /**
     * Builds a new one-button dialog each time with centred text. Pressing the confirm button only
     * dismisses it.
     */
    private void showHintDialog(String content) {
        SingleButtonDialog hintDialog = new SingleButtonDialog();
        hintDialog.setHint(content).setGravity(Gravity.CENTER).
                setButtonText(getString(R.string.confirm), true);
        hintDialog.setListener(new SingleButtonDialog.ClickListener() {
            @Override
            public void onPressed(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });
        hintDialog.show(getSupportFragmentManager(), "alarmSoundHintDialog");
    }
}
