/*
 * A list row that inflates a tick box and a label into itself and implements Checkable by
 * delegating to the tick box, so the check state lives in the CheckBox and a selection icon
 * background follows it.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class ChoiceListItemView extends ConstraintLayout implements Checkable {
    private CheckBox checkBox;
    private TextView textView;
    private static final String TAG = "ChoiceListItemView";

    public ChoiceListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_nvr_setting_timezone, this, true);
        checkBox = view.findViewById(R.id.view_select_tick);
        textView = view.findViewById(R.id.view_show_text);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // The background is set together with the state: the selection icon when checked, none
        // when unchecked. Calling setChecked, rather than the box directly, keeps the two in step.
        checkBox.setChecked(checked);
        if (checked) {
            checkBox.setBackgroundResource(R.drawable.setting_select_icon);
        } else {
            checkBox.setBackground(null);
        }
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the background follows the state.
        setChecked(!isChecked());
    }

    public void setText(String title) {
        textView.setText(title);
    }
}
