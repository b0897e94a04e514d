/*
 * Shows an error message and dismisses when its content area is tapped. The message must be set
 * before the view is created, because initViews reads it once. onStart ties outside-touch
 * cancellation to the fragment's cancelable flag.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

public class ErrorDialogFragment extends DialogFragment {

    private String message;
    private ConstraintLayout layoutContent;
    private TextView hintView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // After setCancelable(false), outside touches no longer dismiss; cancelable is true by
            // default, so outside touches close the dialog.
            getDialog().setCanceledOnTouchOutside(isCancelable());
        }
    }

    public int getLayoutId() {
        return R.layout.dialog_error;
    }

    protected void initViews(View root) {
        layoutContent = root.findViewById(R.id.layout_content);
        hintView = root.findViewById(R.id.view_hint);

        // A null or empty message keeps the hint text from the layout.
        if (!TextUtils.isEmpty(message)) {
            hintView.setText(message);
        }

        // A tap anywhere in the content area closes the dialog.
        layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public ErrorDialogFragment setMessage(String message) {
        this.message = message;
        return this;
    }
}
