package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;

/**
 * Editing one period of an all-day cruise plan. The period is picked on the period screen, limited
 * to the camera's cruise time (hours); the result (EXTRA_PERIOD, EXTRA_OPERATE, EXTRA_INDEX) goes
 * back to the caller under requestCode.
 */
public class CruiseTimePeriodActivity {

    private CruiseTimePeriodActivity() {
    }

    public static void start(Activity activity, CameraInfo cameraInfo, int requestCode, int index,
                             DayOfWeekTimeInfo period, int cruiseHours) {
        SelectTimePeriodActivity.PeriodRequest request = new SelectTimePeriodActivity.PeriodRequest();
        request.title = activity.getString(R.string.cruise_period);
        request.operate = true;
        request.isShowDeleteButton = false;
        request.index = index;
        request.period = period;
        request.interval = cruiseHours;
        SelectTimePeriodActivity.start(activity, request, requestCode);
    }
}
