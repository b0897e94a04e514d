package com.zennetra.picamera.onvif.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.ToastUtil;

/**
 * Asks for the password of a secured camera access point.
 */
public class WifiPasswordFragment extends BaseDialogFragment implements View.OnClickListener {

    private PasswordInputListener inputListener;
    private String ssid;
    private EditText passwordView;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setListener(PasswordInputListener listener) {
        inputListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_onvif_wifi_password;
    }

    @Override
    protected void initViews(View root) {
        ((TextView) root.findViewById(R.id.view_title)).setText(ssid);
        passwordView = root.findViewById(R.id.view_input_password);
        root.findViewById(R.id.view_confirm).setOnClickListener(this);
        root.findViewById(R.id.view_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            String password = passwordView.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.show(getString(R.string.onvif_input_wifi_password));
                return;
            }
            dismiss();
            if (inputListener != null) {
                inputListener.onConfirm(this, password);
            }
        } else if (v.getId() == R.id.view_cancel) {
            dismiss();
            if (inputListener != null) {
                inputListener.onCancel(this);
            }
        }
    }

    public interface PasswordInputListener {
        void onConfirm(WifiPasswordFragment dialogFragment, String password);

        void onCancel(WifiPasswordFragment dialogFragment);
    }
}
