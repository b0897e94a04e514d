package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

import java.util.Locale;

/**
 * A result row of the device search: the device's name with the searched text marked, its online
 * state, and while it is offline a help link.
 */
public class SearchItemView extends LinearLayout {

    private final TextView nameView;
    private final TextView stateView;
    private final TextView helpView;

    public SearchItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        nameView = new TextView(context);
        nameView.setTextColor(getResources().getColor(R.color.mainTitleTextColor));
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        stateView = new TextView(context);
        stateView.setTextColor(getResources().getColor(R.color.secondTitleTextColor));
        addView(stateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        helpView = new TextView(context);
        helpView.setText(R.string.homeui_offline_help);
        helpView.setTextColor(getResources().getColor(R.color.colorPrimary));
        helpView.setPadding(padding, 0, 0, 0);
        addView(helpView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(CameraInfo camera, String keyword) {
        String name = camera.getDisplayName() == null ? "" : camera.getDisplayName();
        SpannableString text = new SpannableString(name);
        if (!TextUtils.isEmpty(keyword)) {
            int at = name.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
            if (at >= 0) {
                text.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1E88E5")), at, at + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        nameView.setText(text);
        boolean online = camera.getDeviceInfo() != null && camera.getDeviceInfo().getStatus() == 1;
        stateView.setText(online ? R.string.online : R.string.offline);
        helpView.setVisibility(online ? GONE : VISIBLE);
    }

    public TextView getHelpView() {
        return helpView;
    }
}
