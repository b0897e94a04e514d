/*
 * Shows a centred dialog with a single hint text. setHint may be called before or after the views
 * exist, because the text is always kept in hint and initViews applies it once hintView is found.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

public class HintDialogFragment extends BaseDialogFragment {

    private static final String TAG = "HintDialogFragment";
    private TextView hintView;
    private CharSequence hint;

    public void setHint(CharSequence hint) {
        Logger.d(TAG, "setHint: " + hintView);

        this.hint = hint;
        // Before initViews runs, hintView is null, so only the field is stored here.
        if (hintView != null) {
            hintView.setText(hint);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_center_hint;
    }

    @Override
    protected void initViews(View rootView) {
        Logger.d(TAG, "initUI: " + rootView);

        hintView = rootView.findViewById(R.id.view_hint);
        // Applies a hint that was set before the view existed, and a null hint gives empty text.
        hintView.setText(hint);
    }
}
