package com.zennetra.picamera.login.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennetra.picamera.R;

/**
 * A password field with a box that shows or hides the password.
 */
public class PasswordEditTextView3 extends LinearLayout {

    private final EditText passwordView;

    public PasswordEditTextView3(Context context) {
        this(context, null);
    }

    public PasswordEditTextView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        passwordView = new EditText(context);
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordView.setHint(R.string.acct_input_password);
        addView(passwordView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        CheckBox show = new CheckBox(context);
        show.setOnCheckedChangeListener((b, checked) -> {
            int selection = passwordView.getSelectionEnd();
            passwordView.setInputType(InputType.TYPE_CLASS_TEXT | (checked
                    ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
            passwordView.setSelection(Math.max(0, selection));
        });
        addView(show);
    }

    public String getPassword() {
        return passwordView.getText().toString();
    }

    public void addTextWatcher(TextWatcher watcher) {
        passwordView.addTextChangedListener(watcher);
    }
}
