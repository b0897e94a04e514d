/*
 * Shows a circular progress bar with a text label and closes itself once progress passes the end.
 * Callers feed steps through updateStep. SkyCircleBar then reports a percentage to
 * onProgressChanged, which updates the label and dismisses the dialog once the rounded percentage
 * exceeds 100.
 */
package com.zennetra.picamera.dialog;

import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.SkyCircleBar;

import java.util.Locale;

public class CircleBarDialog extends BaseDialogFragment implements SkyCircleBar.ProgressChangedListener {

    private SkyCircleBar progressBar;

    private TextView progressText;

    /**
     * Needs initViews to have run first, since progressBar is bound there.
     */
    public void updateStep(int step, int max)
    {
        Logger.log("SettingStorageActivity", "update: step = " + step + "," + max);
        progressBar.setStep(step, max);
    }

    @Override
    public void onProgressChanged(View view, float percent) {
        // Decided on the rounded value: 99.4 rounds to 99 and shows the format string with the
        // unrounded 99.4; 99.6 rounds to 100 and shows the finish text; 100.6 rounds to 101 and
        // dismisses.
        if (Math.round(percent) <= 99) {
        	progressText.setText(String.format(Locale.getDefault(),
                                               getString(R.string.running_progress),
                                               percent));
        } else if (Math.round(percent) <= 100) {
        	progressText.setText(R.string.finish);
        } else {
        	dismiss();
		}
    }

	@Override
	public int getLayoutId() {
		return R.layout.dialog_circle_bar;
	}

	@Override
	protected void initViews(View root) {
		progressBar = root.findViewById(R.id.view_progress);
		// Starts the bar at zero before the listener is attached.
		progressBar.setStep(0, 0);
		progressBar.setMaxStepNumber(101);
		progressBar.setProgressChangedListener(this);
		progressText = root.findViewById(R.id.view_progress_text);
	}
}
