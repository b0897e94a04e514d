/*
 * Shows an optional title, a hint and one button, and passes button presses to a ClickListener
 * without closing the dialog itself. The chained setters only store values; bindViews applies them
 * once, when the view is created, so they must be called before the dialog is shown.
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
import androidx.fragment.app.DialogFragment;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;

public class SingleButtonDialog extends DialogFragment implements View.OnClickListener{
    private static final String TAG = "SingleButtonDialog";

    private String title;
    private String hint;
    private String buttonText;
    private boolean buttonPrimary;
    private ClickListener listener;

    private TextView titleView;
    private TextView hintView;
    private TextView button;

    private int gravity = 0;

    public SingleButtonDialog setHint(String hint) {
        this.hint = hint;

        return this;
    }

    public SingleButtonDialog setGravity(int gravity){
        this.gravity = gravity;

        return this;
    }

    public SingleButtonDialog setTitle(String title){
        this.title = title;

        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a press does nothing and the dialog stays open.
        if(null == listener) {
            return;
        }

        listener.onPressed(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        bindViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(null != getDialog()) {
            // Tapping outside cancels only when the dialog is cancelable as a whole.
            getDialog().setCanceledOnTouchOutside(isCancelable());
        }
    }

    public int getLayoutId() {
        return R.layout.dialog_with_single_button;
    }

    protected void bindViews(View view) {
        titleView = view.findViewById(R.id.view_title);
        hintView = view.findViewById(R.id.view_hint);
        button = view.findViewById(R.id.view_button);

        if(!TextUtils.isEmpty(hint)) {
            hintView.setText(hint);
        }

        hintView.setGravity(gravity);

        // An empty title hides the title view rather than leaving a blank line.
        if(TextUtils.isEmpty(title)){
            titleView.setVisibility(View.GONE);
        }
        else{
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if(!TextUtils.isEmpty(buttonText)) {
            button.setText(buttonText);
        }
        // The color is set on every bind: colorPrimary when setButtonText marked the button
        // primary, and gray otherwise, including when setButtonText was never called.
        button.setTextColor(getResources().getColor(buttonPrimary ? R.color.colorPrimary : R.color.gray));
        button.setOnClickListener(this);
    }

    /**
     * Must be called before view creation; an empty text keeps the layout's own button label.
     */
    public SingleButtonDialog setButtonText(String text, boolean primary) {
        buttonText = text;
        buttonPrimary = primary;

        return this;
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Works only once the view is bound; before that the call is logged and ignored, so it cannot
     * preset the enabled state.
     */
    public void setButtonEnabled(boolean enabled){
        if(button != null) {
            button.setEnabled(enabled);
        }
        else{
            Logger.error(TAG, "setEnable, btn is null");
        }
    }
    public  interface ClickListener {
        void onPressed(SingleButtonDialog dialog);
    }
}
