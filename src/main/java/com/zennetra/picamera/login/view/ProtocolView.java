package com.zennetra.picamera.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * The agreement line of a sign-up: a check box and links to the terms of service and the privacy
 * policy.
 */
public class ProtocolView extends LinearLayout {

    public interface ProtocolClickListener {
        void onUserProtocolClick();

        void onPrivacyPolicyClick();
    }

    private final CheckBox agreeBox;
    private final TextView termsView;
    private final TextView privacyView;

    public ProtocolView(Context context) {
        this(context, null);
    }

    public ProtocolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        agreeBox = new CheckBox(context);
        agreeBox.setText(R.string.acct_agree_to);
        addView(agreeBox);
        termsView = new TextView(context);
        termsView.setText(R.string.service_terms);
        termsView.setPadding(12, 0, 12, 0);
        addView(termsView);
        privacyView = new TextView(context);
        privacyView.setText(R.string.privacy_agreement);
        addView(privacyView);
    }

    public boolean isAgreed() {
        return agreeBox.isChecked();
    }

    public void setOnProtocolTextClickListener(final ProtocolClickListener listener) {
        termsView.setOnClickListener(v -> listener.onUserProtocolClick());
        privacyView.setOnClickListener(v -> listener.onPrivacyPolicyClick());
    }
}
