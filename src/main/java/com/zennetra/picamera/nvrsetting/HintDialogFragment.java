/*
 * Shows a hint text in a centered dialog. setHint stores the text and writes it at once if the
 * view exists; otherwise initViews applies the stored text when the view is created, so the hint
 * may be set before or after display.
 */
package com.zennetra.picamera.nvrsetting;

import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

public class HintDialogFragment extends BaseDialogFragment {
    private static final String TAG = "HintDialogFragment";
    private CharSequence hint;
    private TextView hintView;

    public void setHint(CharSequence hint) {
        Logger.debug(TAG, "setHint: " + hintView);
        this.hint = hint;
        if (hintView != null) {
            hintView.setText(hint);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_center_hint;
    }

    @Override
    protected void initViews(View view) {
        Logger.debug(TAG, "initUI: " + view);
        hintView = view.findViewById(R.id.view_hint);
        hintView.setText(hint);
    }
}
