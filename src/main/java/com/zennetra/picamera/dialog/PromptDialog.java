/*
 * Shows a single message in a dialog whose layout can be swapped through setLayoutId, with an
 * optional transparent window background and an extra dismiss callback. Message and gravity are
 * applied when the view is built, the background in onCreateView, and touch-outside cancelling and
 * the dismiss callback in onStart.
 */
package com.zennetra.picamera.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

public class PromptDialog extends DialogFragment implements View.OnClickListener {
    private static final java.lang.String TAG = "SingleButtonDialog";
    private boolean transparentBackground;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * -1 means no custom layout, so getLayoutId falls back to dialog_prompt; a custom layout must
     * still contain view_hint, because bindViews looks it up.
     */
    private int customLayoutId = -1;
    private String message;
    private TextView hintView;

    private int gravity = 0;
    private boolean cancelableOnTouchOutside = true;

    public PromptDialog setMessage(String message) {
        this.message = message;

        return this;
    }

    public PromptDialog setGravity(int gravity){
        this.gravity = gravity;

        return this;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
    }

    @Override
    public void onClick(View v) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        bindViews(view);
        if (transparentBackground) {
            // Relies on the dialog having been created before onCreateView, which holds when the
            // fragment is shown as a dialog.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != getDialog()) {
            // Tapping outside cancels only when both this flag and isCancelable() are true; for
            // example, setCancelable(false) wins over a true flag.
            getDialog().setCanceledOnTouchOutside(cancelableOnTouchOutside && isCancelable());
            if (dismissListener != null) {
                // Replaces the dialog's dismiss listener, so the fragment's own handler is called
                // explicitly first and the caller's listener second.
                getDialog().setOnDismissListener(dialog -> {
                    // The fragment's own dismiss handling runs too, so the fragment is removed.
                    onDismiss(dialog);
                    dismissListener.onDismiss(dialog);
                });
            }
        }
    }

    public int getLayoutId() {
        return customLayoutId == -1 ? R.layout.dialog_prompt : customLayoutId;
    }

    protected void bindViews(View view) {
        hintView = view.findViewById(R.id.view_hint);

        if(!TextUtils.isEmpty(message)) {
            hintView.setText(message);
        }

        hintView.setGravity(gravity);
    }

    public void setCancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
    }

    public void setLayoutId(int id) {
        customLayoutId = id;
    }
}
