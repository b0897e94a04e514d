package com.zennetra.picamera.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * A setting row with a number field: title, the field, and the allowed range as the hint title.
 */
public class InputItemView extends SettingItemBase {

    private EditText inputView;

    public InputItemView(Context context) {
        this(context, null);
    }

    public InputItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createIndicator(Context context) {
        inputView = new EditText(context);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputView.setSingleLine(true);
        inputView.setMinEms(4);
        return inputView;
    }

    public String getInputText() {
        return inputView.getText().toString();
    }

    public void setInputText(CharSequence text) {
        inputView.setText(text);
    }

    public void setInputHint(CharSequence hint) {
        inputView.setHint(hint);
    }

    public void setRangeText(CharSequence text) {
        setHintTitle(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        inputView.setEnabled(enabled);
    }
}
