/*
 * Shows a dialog with a title, content text and cancel and confirm buttons, whose strings can be
 * set before or after its views exist. Each setter stores its string and, once initViews has bound
 * the views, also writes it to the view. initViews replays the stored strings through those same
 * setters. Cancel dismisses the dialog and then notifies the listener, while confirm only notifies
 * the listener and leaves dismissal to it.
 */
package com.zennetra.picamera.dialog;

import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

public class BottomDialog extends BaseDialogFragment {

    /**
     * A string that is never set stays null, and initViews still passes it to setText, which shows
     * empty text in place of any text from the layout.
     */
    private String cancelText;
    private String confirmText;
    private String contentText;
    private String titleText;
    private TextView cancelView;
    private TextView confirmView;
    private TextView contentView;

    private TextView titleView;

    /**
     * Can be called before the dialog is shown: the null check defers the view update to
     * initViews, which calls this setter again.
     */
    public BottomDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (this.cancelView != null) {
            this.cancelView.setText(cancelText);
        }
        return this;
    }

    public BottomDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        if (this.confirmView != null) {
            this.confirmView.setText(confirmText);
        }
        return this;
    }

    public BottomDialog setContentText(String contentText) {
        this.contentText = contentText;
        if (this.contentView != null) {
            this.contentView.setText(contentText);
        }
        return this;
    }

    public BottomDialog setTitleText(String titleText) {
        this.titleText = titleText;
        if (this.titleView != null) {
            this.titleView.setText(titleText);
        }
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bottom;
    }

    @Override
    protected void initViews(View root) {
        titleView = root.findViewById(R.id.view_title);
        contentView = root.findViewById(R.id.view_content_text);
        cancelView = root.findViewById(R.id.view_dialog_cancel);
        confirmView = root.findViewById(R.id.view_dialog_confirm);

        // Pushes values that were set before the views existed; each setter now finds its view
        // non-null.
        setTitleText(titleText);
        setCancelText(cancelText);
        setConfirmText(confirmText);
        setContentText(contentText);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the listener sees an already-dismissed dialog.
                dismiss();
                if (listener != null) {
                    listener.onCancelClick(BottomDialog.this);
                }
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not dismiss; the listener must call dismiss if the dialog should
                // close.
                if (listener != null) {
                    listener.onConfirmClick(BottomDialog.this);
                }
            }
        });
    }

    @Override
    public void setListener(DialogListener listener) {
        super.setListener(listener);
    }

}
