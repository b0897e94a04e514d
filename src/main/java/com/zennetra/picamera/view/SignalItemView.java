package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zennetra.picamera.R;

/**
 * A setting row with the camera's Wi-Fi or cellular signal quality (0 to 100) as text.
 */
public class SignalItemView extends SettingItemBase {

    public SignalItemView(Context context) {
        this(context, null);
    }

    public SignalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWifiSignal(int quality) {
        valueView.setText(getContext().getString(R.string.set1_signal_format, quality));
    }

    public void setCellularSignal(int quality) {
        valueView.setText(getContext().getString(R.string.set1_signal_format, quality));
    }
}
