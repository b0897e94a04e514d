/*
 * Shows a serial number and a password passed in as fragment arguments, with a single right button
 * that closes the dialog.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

public class OriginPasswordDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final String TAG = "OriginPasswordDialog";
    private TextView rightButton;
    private TextView snNumberView;
    private TextView passwordView;

    @Override
    public void onClick(View v) {
        // Only the right button is wired, and it just dismisses the dialog.
        switch (v.getId()) {
            case R.id.view_right:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_origin_password;
    }

    /**
     * The text views are filled from the "sn" and "password" argument keys; with no arguments,
     * they keep their layout contents.
     */
    @Override
    protected void initViews(View root) {
        snNumberView = root.findViewById(R.id.tv_sn_number);
        passwordView = root.findViewById(R.id.tv_password);
        rightButton = root.findViewById(R.id.view_right);
        rightButton.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle!=null){
            String sn = bundle.getString("sn");
            snNumberView.setText(sn);
            String password = bundle.getString("password");
            passwordView.setText(password);
        }
    }

    /**
     * This dialog takes no listener: any call to setListener throws UnsupportedOperationException,
     * so callers must not set one.
     */
    @Override
    public void setListener(DialogListener listener) {
        throw new UnsupportedOperationException();
    }

}
