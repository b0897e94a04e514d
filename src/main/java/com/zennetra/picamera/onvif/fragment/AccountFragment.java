package com.zennetra.picamera.onvif.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.ToastUtil;

/**
 * Asks for the login (account and password) of a LAN camera.
 */
public class AccountFragment extends BaseDialogFragment implements View.OnClickListener {

    private AccountInputListener inputListener;
    private EditText accountView;
    private EditText passwordView;

    public void setListener(AccountInputListener listener) {
        inputListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_onvif_account;
    }

    @Override
    protected void initViews(View root) {
        accountView = root.findViewById(R.id.onvif_account_input);
        passwordView = root.findViewById(R.id.view_input_password);
        root.findViewById(R.id.view_confirm).setOnClickListener(this);
        root.findViewById(R.id.view_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            String account = accountView.getText().toString().trim();
            String password = passwordView.getText().toString();
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                ToastUtil.show(getString(R.string.onvif_input_account_password));
                return;
            }
            dismiss();
            if (inputListener != null) {
                inputListener.onConfirm(this, account, password);
            }
        } else if (v.getId() == R.id.view_cancel) {
            dismiss();
            if (inputListener != null) {
                inputListener.onCancel(this);
            }
        }
    }

    public interface AccountInputListener {
        void onConfirm(AccountFragment dialogFragment, String account, String password);

        void onCancel(AccountFragment dialogFragment);
    }
}
