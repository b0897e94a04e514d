/*
 * Shows a confirmation dialog with a title, hint text and confirm and cancel buttons. The setters
 * store values that initViews applies once when the view is built, so calling a setter while the
 * dialog is showing does not change it. Button taps are forwarded to the inherited listener
 * without dismissing. A touch above the hint panel dismisses the dialog.
 */
package com.zennetra.picamera.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.BaseDialogFragment;

public class ConfirmDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "ConfirmDialog";

    private String titleText;
    private String hintText;
    private String cancelText;
    private String confirmText;
    /**
     * Applied to the hint view in initViews, even when no hint text is set.
     */
    private int hintGravity = Gravity.NO_GRAVITY;
    private TextView titleView;
    private TextView hintView;
    private TextView confirmView;
    private TextView cancelView;


    public ConfirmDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmDialog setHintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    public ConfirmDialog setHintGravity(int hintGravity) {
        this.hintGravity = hintGravity;
        return this;
    }

    public ConfirmDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps are ignored and the dialog stays open.
        if (listener == null) {
            return;
        }

        switch (v.getId()) {
        case R.id.view_cancel:
            listener.onCancelClick(this);
            break;
        case R.id.view_confirm:
            listener.onConfirmClick(this);
            break;
        default:
            // Unmatched ids are only logged, using the field name that ViewUtils finds in R.id for
            // the clicked view's id.
            Logger.d(TAG, "onClick not match view: " + ViewUtils.findFieldNameByValue(R.id.class, v.getId()));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    protected void initViews(View root) {
        // Touching above the hint panel dismisses the dialog
        root.findViewById(R.id.fragment_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Looked up on each touch; the event's y and the panel's top are compared as one
                // coordinate space.
                View hintPanel = root.findViewById(R.id.view_hint_panel);
                if (event.getY() < hintPanel.getTop()) {
                    dismiss();
                    return true;
                }
                // Touches at or below the panel's top are not consumed, so they pass on to child
                // views.
                return false;
            }
        });
        titleView = root.findViewById(R.id.view_title);
        hintView = root.findViewById(R.id.view_hint);
        confirmView = root.findViewById(R.id.view_confirm);
        cancelView = root.findViewById(R.id.view_cancel);


        // Empty or null strings keep the text from the layout.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        if (!TextUtils.isEmpty(hintText)) {
            hintView.setText(hintText);
        }
        hintView.setGravity(hintGravity);

        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }

        confirmView.setOnClickListener(this);
        // Taps reach onClick, which routes by view id.
        cancelView.setOnClickListener(this);
    }

    @Override
    public void setListener(DialogListener listener) {
        super.setListener(listener);
    }

}
