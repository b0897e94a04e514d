/*
 * A settings row that shows a label beside a Spinner, built from a layout the caller picks through
 * the spinnerA1Layout attribute. The constructor throws IllegalArgumentException when that
 * attribute is missing. After inflating, it looks up view_label and view_option and passes each to
 * ViewUtils.checkViewId together with the layout id and the expected name. The label takes its
 * text from spinnerA0Label. Adapter, selection and listener calls go straight to the Spinner, and
 * setEnabled is applied to the row's direct children.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;

public class SpinnerSettingItemView extends ConstraintLayout {
    private TextView labelView;
    private Spinner optionSpinner;

    public SpinnerSettingItemView(Context context) {
        // Null attrs make the layout lookup return -1, so this path ends in the
        // IllegalArgumentException below; the view has to come from XML that sets the layout
        // attribute.
        this(context, null);
    }

    public SpinnerSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpinnerSettingItemView);
        int layoutResId = ta.getResourceId(R.styleable.SpinnerSettingItemView_spinnerA1Layout, -1);
        if (-1 == layoutResId) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }
        // The chosen layout must contain the ids view_label and view_option.
        inflate(context, layoutResId, this);
        labelView = findViewById(R.id.view_label);
        ViewUtils.checkViewId(labelView, R.layout.class, layoutResId, "view_label");
        optionSpinner = findViewById(R.id.view_option);
        ViewUtils.checkViewId(optionSpinner, R.layout.class, layoutResId, "view_option");
        labelView.setText(ta.getString(R.styleable.SpinnerSettingItemView_spinnerA0Label));
        // The array is recycled only after the label text has been read from it.
        ta.recycle();
    }

    public void setLabelText(CharSequence text) {
        labelView.setText(text);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        optionSpinner.setAdapter(adapter);
    }

    /**
     * The position goes to the Spinner as given, with no range check here.
     */
    public void setSelection(int position) {
        optionSpinner.setSelection(position);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        optionSpinner.setOnItemSelectedListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
