package com.zennetra.picamera.iotdevice.xpt20.dialog;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.PetDetectConfig;
import com.zennetra.picamera.bean.VehicleDetectConfig;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.iotdevice.DeviceCallback;
import com.zennetra.picamera.iotdevice.xpt20.CameraSettings;
import com.zennetra.picamera.property.value.DataHolder;
import com.zennetra.picamera.utils.DialogUtils;

/**
 * Switches that need human detection (face marking, human tracking): turning one on while human
 * detection is off asks first, since the camera turns human detection on with it.
 */
public class SettingDialogs {

    public enum SettingType {
        HUMAN_MARK,
        HUMAN_TRACK
    }

    /**
     * Applies the switch at once, unless it is being turned on (position 1) while the loaded human
     * detection is off: then a dialog asks, and its buttons go to listener.
     */
    public static void showConfirmIfNeeded(Context context, SettingType type, int position,
                                           DataHolder<DetectHumanConfig> humanDetect, CameraSettings device,
                                           DeviceCallback callback, CenterDialog.CancelListener listener) {
        DetectHumanConfig config = humanDetect != null ? humanDetect.getValue() : null;
        if (position != 1 || config == null || config.getEnable() == 1 || !(context instanceof FragmentActivity)) {
            apply(type, position, humanDetect, device, callback);
            return;
        }
        show(context, R.string.open_human_detect_hint, listener);
    }

    /** The cancel/confirm prompt with the given hint; the caller sets its listener and shows it. */
    public static CenterDialog createDialog(Context context, int hintRes) {
        return new CenterDialog().setHintText(context.getString(hintRes))
                .setLeftText(context.getString(R.string.cancel), true)
                .setRightText(context.getString(R.string.confirm), false);
    }

    private static void show(Context context, int hintRes, CenterDialog.CancelListener listener) {
        CenterDialog dialog = createDialog(context, hintRes);
        dialog.setListener(listener);
        DialogUtils.show(((FragmentActivity) context).getSupportFragmentManager(), dialog, "detect_prompt");
    }

    /** Pet tracking needs pet detection: turning it on while pet detection is off asks first. */
    public static void showPetTrackDialog(Context context, int position, DataHolder<PetDetectConfig> petDetect,
                                          CameraSettings device, DeviceCallback callback, CenterDialog.CancelListener listener) {
        PetDetectConfig config = petDetect != null ? petDetect.getValue() : null;
        if (position != 1 || config == null || config.getEnable() == 1 || !(context instanceof FragmentActivity)) {
            device.setPetTracking(position, petDetect, callback);
            return;
        }
        show(context, R.string.open_pet_detect_hint, listener);
    }

    /** Vehicle tracking needs vehicle detection: turning it on while that is off asks first. */
    public static void showVehicleTrackDialog(Context context, int position, DataHolder<VehicleDetectConfig> vehicleDetect,
                                              CameraSettings device, DeviceCallback callback, CenterDialog.CancelListener listener) {
        VehicleDetectConfig config = vehicleDetect != null ? vehicleDetect.getValue() : null;
        if (position != 1 || config == null || config.getEnable() == 1 || !(context instanceof FragmentActivity)) {
            device.setVehicleTracking(position, vehicleDetect, callback);
            return;
        }
        show(context, R.string.open_vehicle_detect_hint, listener);
    }

    public static void apply(SettingType type, int position, DataHolder<DetectHumanConfig> humanDetect,
                             CameraSettings device, DeviceCallback callback) {
        if (SettingType.HUMAN_MARK == type) {
            device.setFaceFrameSwitch(position, humanDetect, callback);
        } else {
            device.setMovingObjectTracking(position, humanDetect, callback);
        }
    }
}
