/*
 * Shows a delete confirmation dialog whose buttons report to the listener kept by the base dialog
 * class. Cancel closes the dialog and then calls onCancel, and confirm calls onConfirm without
 * closing it. A touch on the root above the hint area also closes the dialog, but it calls no
 * listener method.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

public class DeleteDialogFragment extends BaseDialogFragment {

    @Override
    public int getLayoutId() {
        return R.layout.dialog_delete_device;
    }

    @Override
    protected void initViews(View rootView) {
        // A touch above the hint area closes the dialog
        rootView.findViewById(R.id.fragment_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = v.findViewById(R.id.view_delete_hint);
                // event.getY() is measured from the top of the root view, while getTop() is
                // measured from the hint's parent, so the two line up when the hint is a direct
                // child of the root.
                if(event.getY() < view.getTop()) {
                    dismiss();
                    // Returning true consumes the touch, and returning false lets touches on or
                    // below the hint reach the child views.
                    return true;
                }
                return false;
            }
        });

        rootView.findViewById(R.id.view_delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onCancel runs, so the listener sees a dialog that
                // is already closing.
                dismiss();
                if (listener != null) {
                    listener.onCancel(DeleteDialogFragment.this);
                }
            }
        });
        rootView.findViewById(R.id.view_delete_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not dismiss, so the dialog stays open unless the listener closes
                // it.
                if (listener != null) {
                    listener.onConfirm(DeleteDialogFragment.this);
                }
            }
        });
    }

    @Override
    public void setListener(DialogListener listener) {
        super.setListener(listener);
    }

}
