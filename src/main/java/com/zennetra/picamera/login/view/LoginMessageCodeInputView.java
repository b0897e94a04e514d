package com.zennetra.picamera.login.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * An SMS code field with its send button; after sending, the button counts down until a new code
 * may be asked for.
 */
public class LoginMessageCodeInputView extends LinearLayout {

    private final EditText codeView;
    private final TextView sendView;
    private CountDownTimer timer;
    private boolean sendEnabled = true;

    public LoginMessageCodeInputView(Context context) {
        this(context, null);
    }

    public LoginMessageCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        codeView = new EditText(context);
        codeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeView.setHint(R.string.acct_input_code);
        addView(codeView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendView = new TextView(context);
        sendView.setText(R.string.acct_send_code);
        sendView.setPadding(24, 0, 0, 0);
        addView(sendView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getMessageCode() {
        return codeView.getText().toString().trim();
    }

    public void setMessageCode(String code) {
        codeView.setText(code);
    }

    public void setSendMessageCodeClickListener(OnClickListener listener) {
        sendView.setOnClickListener(listener);
    }

    public void setSendCaptchaViewEnable(boolean enable) {
        sendEnabled = enable;
        sendView.setEnabled(enable && !isCountingDown());
    }

    public boolean isCountingDown() {
        return timer != null;
    }

    /** Disables sending for millis, showing the seconds left. */
    public void startCountDown(long millis) {
        stopCountDown();
        sendView.setEnabled(false);
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long left) {
                sendView.setText(getContext().getString(R.string.acct_resend_in, (int) ((left + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                stopCountDown();
            }
        }.start();
    }

    public void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        sendView.setText(R.string.acct_send_code);
        sendView.setEnabled(sendEnabled);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        codeView.addTextChangedListener(watcher);
    }

    @Override
    public void clearFocus() {
        codeView.clearFocus();
        super.clearFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }
}
