package com.zennetra.picamera.login.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * A phone number field with the region's calling code in front; tapping the code picks a region.
 */
public class LoginPhoneInputView2 extends LinearLayout {

    private final TextView regionView;
    private final EditText phoneView;
    private String region = "86";

    public LoginPhoneInputView2(Context context) {
        this(context, null);
    }

    public LoginPhoneInputView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        regionView = new TextView(context);
        regionView.setPadding(0, 0, 24, 0);
        addView(regionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        phoneView = new EditText(context);
        phoneView.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneView.setHint(R.string.please_input_correct_mobile_number);
        addView(phoneView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setRegion(region);
    }

    public String getPhoneNo() {
        return phoneView.getText().toString().trim();
    }

    public void setPhoneNo(String phone) {
        phoneView.setText(phone);
    }

    /** The calling code of the region, e.g. "86". */
    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
        regionView.setText("+" + region);
    }

    public void setOnRegionClickListener(OnClickListener listener) {
        regionView.setOnClickListener(listener);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        phoneView.addTextChangedListener(watcher);
    }

    @Override
    public void clearFocus() {
        phoneView.clearFocus();
        super.clearFocus();
    }
}
