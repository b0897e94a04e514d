/*
 * Shows and edits the white-light settings for one detection mode of a camera: an on/off switch
 * and a light duration. start() passes the device and an AlarmSettingInfo to the activity as
 * TimestampedCache keys, along with an alarm type. getData() reads these back during onCreate, and
 * onResume() copies the matching detection config into the switch and duration row. A toggle or a
 * new duration changes the shared config object, builds a command with ProtocolUtils.buildCommand
 * and sends it with sendSetting. On a failed or erroring reply, the callbacks undo the change in
 * both the config object and the views and show a toast.
 */
package com.zennetra.picamera.onvif.setting.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.PlayerEventListener;
import com.zennetra.picamera.bean.response.detect.HumanDetectResponse;
import com.zennetra.picamera.bean.response.detect.MotionDetectResponse;
import com.zennetra.picamera.bean.response.detect.ShelterDetectResponse;
import com.zennetra.picamera.bean.response.detect.VgLineDetectConfig;
import com.zennetra.picamera.bean.response.detect.VgRectDetectConfig;
import com.zennetra.picamera.devicesetting.sky.enhance.LightAlarmTimeDialog;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.alarm.AlarmSettingInfo;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.utils.ProtocolUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.functions.Consumer;

/**
 * Alarm types 0 to 4 select the motion, human, rectangle, line and occlusion configs of
 * AlarmSettingInfo, and every method branches on that same mapping. This class listens for clicks
 * on both rows and for the time chosen in LightAlarmTimeDialog.
 */
public class OnvifSettingAlarmLightActivity extends OnvifBaseActivity implements PlayerEventListener, View.OnClickListener , LightAlarmTimeDialog.TimeSelectListener
{
    /**
     * Switch row whose checked state mirrors the white-light flag of the selected config.
     */
    private TurnOnOffSettingItemView2 flashSwitchView;
    /**
     * Duration row. It is visible only while the light flag is 1, and its option text shows the
     * duration in seconds.
     */
    private CommonSettingItemView2 flashTimeView;
    /**
     * Overlay shown while a setting request is in flight and hidden by every callback that runs
     * past the isDestroyed check.
     */
    private LoadingView loadingView= null;

    private String tag = OnvifSettingAlarmLightActivity.class.getSimpleName();
    /**
     * Selects which config in alarmSettingInfo is read and written. It is set from the intent, and
     * it is -1 when the extra is missing.
     */
    private int alarmType;
    /**
     * Holds the config objects that the requests serialize. Rollbacks restore values here, so
     * refreshUI always reads the last accepted or restored state.
     */
    private AlarmSettingInfo alarmSettingInfo;
    /**
     * Duration currently shown on screen. refreshUI loads it from the config, onTimeSelected sets
     * it from the dialog, and the failure callbacks restore it.
     */
    private int whiteLightDuration = 0;

    /**
     * Entry point for opening this screen with a device, its alarm settings and the alarm type to
     * edit.
     */
    public static void start(Context context, OnvifDevice device, AlarmSettingInfo alarmSettingInfo, int alarmType)
    {
        Intent intent = new Intent(context, OnvifSettingAlarmLightActivity.class);
        // The objects go into the shared TimestampedCache and only the returned keys travel in the
        // intent. The alarm type is passed as a plain int.
        intent.putExtra("extra_data_key", TimestampedCache.getInstance().put(device));
        intent.putExtra("extra_data_key_2", TimestampedCache.getInstance().put(alarmSettingInfo));
        intent.putExtra("extra_alarm_type", alarmType);
        context.startActivity(intent);
    }

    /**
     * Dispatches clicks from the two rows bound in initViews. Any other view id is only logged.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.view_flash_switch:
            {
                // The inverse of the switch's current checked state is passed as turnOff. The
                // failure paths later flip the switch again to undo the change.
                setDetectEnabled(!flashSwitchView.isChecked());
                break;
            }

            case R.id.view_flash_time:
            {
                // Opens the duration picker preset to the value now on screen. The choice comes
                // back through onTimeSelected, because this activity is the listener.
                LightAlarmTimeDialog lightAlarmTimeDialog = new LightAlarmTimeDialog(this);
                lightAlarmTimeDialog.setSelectedTime(whiteLightDuration);
                lightAlarmTimeDialog.setListener(this);
                lightAlarmTimeDialog.show();
                break;
            }

            default:
            {
                Logger.warn(tag, "onClick: unHandle click event,please check.");
                break;
            }
        }
    }

    /**
     * Writes the white-light flag into the config for alarmType and sends the whole config as a
     * command. Each of the five branches keeps the same shape: write the flag, build the command,
     * define the callbacks, send. Types outside 0 to 4 build and send nothing.
     */
    private void setDetectEnabled(final boolean turnOff)
    {
        loadingView.setVisibility(View.VISIBLE);
        // Motion and human configs use setWhiteLight, while rectangle and line configs use
        // setWhiteLightEnable. The command name also differs per type.
        if(alarmType == 0)
        {
            final MotionDetectResponse response = alarmSettingInfo.getMotionDetectResp();
            // The flag written is the inverse of turnOff. True stores 0 (off) and false stores 1
            // (on). The success branch below follows the same rule and hides the duration row when
            // turnOff is true.
            response.setWhiteLight(turnOff ? 0 : 1);//开关状态 0:关  1:开
            // The command is built from the entire response object, so any other fields already in
            // it are sent again unchanged.
            String xml = ProtocolUtils.buildCommand("SK_SETTING_SET_MOTIONDETECT", response);
            Consumer<Boolean> successConsumer = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    // The reply can arrive after the activity is gone. Returning here leaves the
                    // views untouched and also skips the rollback, so the written flag stays in
                    // the config.
                    if(isDestroyed())
                    {
                        return;
                    }

                    // The overlay is hidden on both outcomes before the result is examined.
                    loadingView.setVisibility(View.GONE);
                    if(isSuccess)
                    {
                        // The duration row changes visibility only on success. It is hidden
                        // whenever turnOff is true, that is, whenever 0 was written.
                        flashTimeView.setVisibility(turnOff ? View.GONE : View.VISIBLE);
                    }
                    else
                    {
                        // Flipping the stored flag restores what was there before. For example,
                        // turnOff true wrote 0; on failure, 0 does not equal 1, so 1 is written
                        // back, and the switch is flipped back to match.
                        response.setWhiteLight(response.getWhiteLight() == 1 ? 0 : 1);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            };

            // Transport or parsing errors get the same rollback as a false result, but without the
            // isDestroyed check.
            Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    response.setWhiteLight(response.getWhiteLight() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            };

            // sendSetting and onvifDevice come from OnvifBaseActivity. Until a callback runs, the
            // loading overlay stays visible and the switch keeps the user's new state.
            sendSetting(onvifDevice, xml, successConsumer, errorConsumer);
        }
        else if(alarmType == 1)
        {
            // Human detection follows the motion branch exactly, using the HUMANDETECT command.
            final HumanDetectResponse response = alarmSettingInfo.getHumanDetectResp();
            response.setWhiteLight(turnOff ? 0 : 1);//开关状态 0:关  1:开
            String xml = ProtocolUtils.buildCommand("SK_SETTING_SET_HUMANDETECT", response);
            Consumer<Boolean> successConsumer = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if(isDestroyed())
                    {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if(isSuccess)
                    {
                        flashTimeView.setVisibility(turnOff ? View.GONE : View.VISIBLE);
                    }
                    else
                    {
                        response.setWhiteLight(response.getWhiteLight() == 1 ? 0 : 1);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            };

            Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    response.setWhiteLight(response.getWhiteLight() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            };

            sendSetting(onvifDevice, xml, successConsumer, errorConsumer);
        }
        else if(alarmType == 2)
        {
            // Rectangle detection stores the flag in setWhiteLightEnable rather than
            // setWhiteLight.
            final VgRectDetectConfig vgRectDetectResponse = alarmSettingInfo.getVgRectDetectResp();
            vgRectDetectResponse.setWhiteLightEnable(turnOff ? 0 : 1);//开关状态 0:关  1:开
            String xml = ProtocolUtils.buildCommand("SK_SETTING_SET_VGRECTDETECT", vgRectDetectResponse);
            Consumer<Boolean> successConsumer = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if(isDestroyed())
                    {
                        return;
                    }

                    loadingView.setVisibility(View.GONE);
                    if(isSuccess)
                    {
                        flashTimeView.setVisibility(turnOff ? View.GONE : View.VISIBLE);
                    }
                    else
                    {
                        vgRectDetectResponse.setWhiteLightEnable(vgRectDetectResponse.getWhiteLightEnable() == 1 ? 0 : 1);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            };

            Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    vgRectDetectResponse.setWhiteLightEnable(vgRectDetectResponse.getWhiteLightEnable() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            };
            sendSetting(onvifDevice, xml, successConsumer, errorConsumer);
        }
        else if(alarmType == 3)
        {
            // Line detection also uses setWhiteLightEnable, with the VGLINEDETECT command.
            final VgLineDetectConfig response = alarmSettingInfo.getVgLineDetectResp();
            response.setWhiteLightEnable(turnOff ? 0 : 1);//开关状态 0:关  1:开
            String xml = ProtocolUtils.buildCommand("SK_SETTING_SET_VGLINEDETECT", response);
            Consumer<Boolean> successConsumer = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if(isDestroyed())
                    {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if(isSuccess)
                    {
                        flashTimeView.setVisibility(turnOff ? View.GONE : View.VISIBLE);
                    }
                    else
                    {
                        response.setWhiteLightEnable(response.getWhiteLightEnable() == 1 ? 0 : 1);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            };

            Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    response.setWhiteLightEnable(response.getWhiteLightEnable() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            };
            sendSetting(onvifDevice, xml, successConsumer, errorConsumer);
        }
        else if(alarmType == 4)
        {
            // Occlusion detection uses setWhiteLight and the OCCLUSION command.
            final ShelterDetectResponse response = alarmSettingInfo.getShelterDetectResp();
            response.setWhiteLight(turnOff ? 0 : 1);//开关状态 0:关  1:开
            String xml = ProtocolUtils.buildCommand("SK_SETTING_SET_OCCLUSION", response);
            Consumer<Boolean> successConsumer = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if(isDestroyed())
                    {
                        return;
                    }

                    loadingView.setVisibility(View.GONE);
                    if(isSuccess)
                    {
                        flashTimeView.setVisibility(turnOff ? View.GONE : View.VISIBLE);
                    }
                    else
                    {
                        response.setWhiteLight(response.getWhiteLight() == 1 ? 0 : 1);
                        flashSwitchView.setChecked(!flashSwitchView.isChecked());
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            };

            Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    response.setWhiteLight(response.getWhiteLight() == 1 ? 0 : 1);
                    flashSwitchView.setChecked(!flashSwitchView.isChecked());
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            };
            sendSetting(onvifDevice, xml, successConsumer, errorConsumer);
        }
    }

    /**
     * Writes a new light duration into the config for alarmType and sends it. The branches run in
     * a different order than in setDetectEnabled, but they map the same types to the same configs
     * and commands. A failure restores the config value, the whiteLightDuration field and the
     * label, instead of flipping the switch.
     */
    private void setDetectValue(final int value)
    {
        loadingView.setVisibility(View.VISIBLE);
        String xml = null;
        if(alarmType == 1)
        {
            final HumanDetectResponse response = alarmSettingInfo.getHumanDetectResp();
            // The old value is captured before the write so that both callbacks can restore it. It
            // must be final to be used inside the anonymous consumers.
            final int previous = response.getDuration();
            // The config is changed before the command is built, because buildCommand serializes
            // the current object.
            response.setDuration(value);
            xml = ProtocolUtils.buildCommand("SK_SETTING_SET_HUMANDETECT", response);
            Consumer<Boolean> successConsumer = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if(isDestroyed())
                    {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    // Success needs no further work, because onTimeSelected already updated the
                    // field and the label before this request.
                    if(!isSuccess)
                    {
                        // The rollback restores all three copies of the duration: the config, the
                        // field and the on-screen label.
                        response.setDuration(previous);
                        whiteLightDuration = previous;
                        refreshDurationUI(previous);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            };

            // Errors roll back just like a false result, but they do not check isDestroyed first.
            Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    response.setDuration(previous);
                    whiteLightDuration = previous;
                    refreshDurationUI(previous);
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            };
            sendSetting(onvifDevice, xml, successConsumer, errorConsumer);
        }
        else if(alarmType == 2)
        {
            // Rectangle and line configs keep the light duration in WhiteLightDuration, while
            // motion, human and occlusion keep it in Duration. refreshUI reads the same fields.
            final VgRectDetectConfig vgRectDetectResponse = alarmSettingInfo.getVgRectDetectResp();
            final int previous = vgRectDetectResponse.getWhiteLightDuration();
            vgRectDetectResponse.setWhiteLightDuration(value);
            xml = ProtocolUtils.buildCommand("SK_SETTING_SET_VGRECTDETECT", vgRectDetectResponse);
            Consumer<Boolean> successConsumer = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if(isDestroyed())
                    {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if(!isSuccess)
                    {
                        vgRectDetectResponse.setWhiteLightDuration(previous);
                        whiteLightDuration = previous;
                        refreshDurationUI(previous);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            };

            Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    vgRectDetectResponse.setWhiteLightDuration(previous);
                    whiteLightDuration = previous;
                    refreshDurationUI(previous);
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            };
            sendSetting(onvifDevice, xml, successConsumer, errorConsumer);
        }
        else if(alarmType == 3)
        {
            // Line detection uses the same duration field as rectangle detection.
            final VgLineDetectConfig response = alarmSettingInfo.getVgLineDetectResp();
            final int previous = response.getWhiteLightDuration();
            response.setWhiteLightDuration(value);
            xml = ProtocolUtils.buildCommand("SK_SETTING_SET_VGLINEDETECT", response);
            Consumer<Boolean> successConsumer = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if(isDestroyed())
                    {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if(!isSuccess)
                    {
                        response.setWhiteLightDuration(previous);
                        whiteLightDuration = previous;
                        refreshDurationUI(previous);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            };

            Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    response.setWhiteLightDuration(previous);
                    whiteLightDuration = previous;
                    refreshDurationUI(previous);
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            };
            sendSetting(onvifDevice, xml, successConsumer, errorConsumer);
        }
        else if(alarmType == 4)
        {
            // Occlusion stores its light duration in Duration, like motion and human.
            final ShelterDetectResponse response = alarmSettingInfo.getShelterDetectResp();
            final int previous = response.getDuration();
            response.setDuration(value);
            xml = ProtocolUtils.buildCommand("SK_SETTING_SET_OCCLUSION", response);
            Consumer<Boolean> successConsumer = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if(isDestroyed())
                    {
                        return;
                    }

                    loadingView.setVisibility(View.GONE);
                    if(!isSuccess)
                    {
                        response.setDuration(previous);
                        whiteLightDuration = previous;
                        refreshDurationUI(previous);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            };

            Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    response.setDuration(previous);
                    whiteLightDuration = previous;
                    refreshDurationUI(previous);
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            };
            sendSetting(onvifDevice, xml, successConsumer, errorConsumer);
        }
        else if(alarmType == 0)
        {
            // Motion detection is handled last here, but it behaves the same as the other
            // Duration-based branches.
            final MotionDetectResponse response = alarmSettingInfo.getMotionDetectResp();
            final int previous = response.getDuration();
            response.setDuration(value);
            xml = ProtocolUtils.buildCommand("SK_SETTING_SET_MOTIONDETECT", response);
            Consumer<Boolean> successConsumer = new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isSuccess) throws Exception {
                    if(isDestroyed())
                    {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    if(!isSuccess)
                    {
                        response.setDuration(previous);
                        whiteLightDuration = previous;
                        refreshDurationUI(previous);
                        ToastUtil.show(getString(R.string.setting_failed));
                    }
                }
            };

            Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    response.setDuration(previous);
                    whiteLightDuration = previous;
                    refreshDurationUI(previous);
                    ToastUtil.show(getString(R.string.setting_failed));
                }
            };
            sendSetting(onvifDevice, xml, successConsumer, errorConsumer);
        }

    }

    /**
     * Called from onCreate after the layout is set. It restores the alarm type and settings from
     * the intent, then runs the three setup hooks in order.
     */
    @Override
    protected void getData()
    {
        // The base class handles its own setup before this class reads its extras.
        super.getData();
        Intent intent = getIntent();
        if(intent != null)
        {
            // A missing extra gives -1. That value matches no branch anywhere, so no request is
            // sent, and refreshUI falls back to the switch being off.
            alarmType = intent.getIntExtra("extra_alarm_type", -1);
            String alarmInfoKey = intent.getStringExtra("extra_data_key_2");
            // Looks up the settings object under the key that start() stored as extra_data_key_2.
            alarmSettingInfo = (AlarmSettingInfo)TimestampedCache.getInstance().pop(alarmInfoKey);
            // All three hooks are empty in this class.
            initParams();
            initData();
            loadData();
        }
    }

    @Override
    public void initParams() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void initData() {

    }

    /**
     * Binds the two rows and the loading overlay, and routes their clicks to onClick.
     */
    @Override
    public void initViews()
    {
        flashSwitchView = findViewById(R.id.view_flash_switch);
        flashTimeView = findViewById(R.id.view_flash_time);
        loadingView = findViewById(R.id.view_loading);

        // Only the two rows get click handling. The loading overlay has no listener.
        flashSwitchView.setOnClickListener(this);
        flashTimeView.setOnClickListener(this);
    }

    @Override
    public void initEvents() {

    }

    /**
     * Copies the white-light flag and duration of the selected config into the views. onResume
     * calls it, so the screen is reloaded from alarmSettingInfo on every resume.
     */
    public void refreshUI()
    {
        // The default of 0 means an unknown alarmType shows the switch off and hides the duration
        // row.
        int switchState = 0;
        if(alarmType == 0)
        {
            MotionDetectResponse response = alarmSettingInfo.getMotionDetectResp();
            switchState = response.getWhiteLight();
            // whiteLightDuration is updated here too, so the picker opens preset to the stored
            // value.
            whiteLightDuration = response.getDuration();
        }
        else if(alarmType == 1)
        {
            HumanDetectResponse response = alarmSettingInfo.getHumanDetectResp();
            switchState = response.getWhiteLight();
            whiteLightDuration = response.getDuration();
        }
        else if(alarmType == 3)
        {
            VgLineDetectConfig response = alarmSettingInfo.getVgLineDetectResp();
            switchState = response.getWhiteLightEnable();
            whiteLightDuration = response.getWhiteLightDuration();
        }
        else if(alarmType == 2)
        {
            VgRectDetectConfig response = alarmSettingInfo.getVgRectDetectResp();
            switchState = response.getWhiteLightEnable();
            whiteLightDuration = response.getWhiteLightDuration();
        }
        else if(alarmType == 4)
        {
            ShelterDetectResponse response = alarmSettingInfo.getShelterDetectResp();
            switchState = response.getWhiteLight();
            whiteLightDuration = response.getDuration();
        }

        // The switch is set before the label. The switch step also decides whether the duration
        // row is visible.
        refreshSwitchStatusUI(switchState);
        refreshDurationUI(whiteLightDuration);
    }

    /**
     * Writes the duration into the row's option text using the light_delay_second format.
     */
    private void refreshDurationUI(int duration)
    {
        // Only positive values update the text. For example, 30 formats the string with 30, while
        // 0 leaves the previous text in place and logs a warning.
        if(duration > 0)
        {
            flashTimeView.setOptionText(getString(R.string.light_delay_second,duration));
        }
        else
        {
            Logger.warn(tag,"refreshDurationUI: uninitialized whiteLightDuration value is 0");
        }
    }

    /**
     * Maps the stored flag onto the switch and the visibility of the duration row.
     */
    private void refreshSwitchStatusUI(int whiteLightEnable)
    {
        // A value of 0 unchecks the switch and hides the row, and 1 checks it and shows the row.
        if(whiteLightEnable == 0)
        {
            flashSwitchView.setChecked(false);
            flashTimeView.setVisibility(View.GONE);
        }
        else if(whiteLightEnable == 1)
        {
            flashSwitchView.setChecked(true);
            flashTimeView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Any other value leaves both views as they were.
            Logger.warn(tag,"refreshSwitchStatusUI: invalid param whiteLightEnable:"+whiteLightEnable);
        }
    }

    /**
     * Receives the duration chosen in LightAlarmTimeDialog.
     */
    @Override
    public void onTimeSelected(int time)
    {
        // The field and label change before the request, so the screen shows the new value while
        // waiting. setDetectValue restores the old one if the device rejects it.
        whiteLightDuration = time;
        refreshDurationUI(whiteLightDuration);
        setDetectValue(whiteLightDuration);
    }

    /**
     * The layout is set before getData so that the content view is already attached when the
     * extras and setup hooks run.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alarm_flash);
        getData();
    }

    /**
     * Resuming re-reads the current config values into the views.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
    }

    /**
     * Runs view binding, then event setup. initEvents is empty in this class.
     */
    @Override
    protected void initUI()
    {
        initViews();
        initEvents();
    }
}
