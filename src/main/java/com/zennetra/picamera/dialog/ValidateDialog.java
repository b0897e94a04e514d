/*
 * Dialog fragment that inflates dialog_validate and hosts its ValidateView. When that view reports
 * onValidated, the dialog first dismisses itself and then forwards the event to the callback given
 * through setCallback.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.ValidateView;

public class ValidateDialog extends DialogFragment {
    private static final String TAG = "ValidateDialog";

    private ValidateView validateView;
    /**
     * Read only when validation fires, so it can be set before or after the view is created.
     */
    private ValidateView.Callback callback;

    private void initView(View view) {
        validateView = view.findViewById(R.id.view_validate);
        validateView.setCallback(new ValidateView.Callback() {
            @Override
            public void onValidated() {
                // Dismissal happens before the outer callback runs. With no callback set,
                // validation only closes the dialog.
                dismiss();
                if (callback != null) {
                    callback.onValidated();
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_validate, container, false);
        initView(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Passing null is allowed; onValidated then only dismisses the dialog.
     */
    public void setCallback(ValidateView.Callback callback) {
        this.callback = callback;
    }
}
