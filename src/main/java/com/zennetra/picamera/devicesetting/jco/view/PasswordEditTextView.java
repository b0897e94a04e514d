package com.zennetra.picamera.devicesetting.jco.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A password field for the device password: the text is hidden as typed. A password must have
 * at least {@link #getMinLength()} characters.
 */
public class PasswordEditTextView extends LinearLayout {

    private static final int MIN_LENGTH = 6;

    private final EditText editText;

    public PasswordEditTextView(Context context) {
        this(context, null);
    }

    public PasswordEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getPassword() {
        return editText.getText().toString();
    }

    public int getMinLength() {
        return MIN_LENGTH;
    }
}
