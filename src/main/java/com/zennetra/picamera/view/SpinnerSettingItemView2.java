/*
 * The same pattern as SpinnerSettingItemView, with two text views: a main title and a hint title.
 * The layout comes from spinnerB1Layout, and the constructor throws IllegalArgumentException when
 * that attribute is absent. The constructor looks up view_main_title, view_hint_title and
 * view_option, checking each through ViewUtils.checkViewId. The two titles take their text from
 * spinnerB2MainTitle and spinnerB0HintTitle. Adapter, selection and listener calls go straight to
 * the Spinner, and setEnabled is applied to the direct children.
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

public class SpinnerSettingItemView2 extends ConstraintLayout {
    private TextView mainTitleView,hintTitleView;
    private Spinner optionSpinner;

    public SpinnerSettingItemView2(Context context) {
        // With null attrs the layout lookup returns -1, so this path throws; the view must be
        // inflated from XML that sets spinnerB1Layout.
        this(context, null);
    }

    public SpinnerSettingItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpinnerSettingItemView2);
        int layoutResId = ta.getResourceId(R.styleable.SpinnerSettingItemView2_spinnerB1Layout, -1);
        if (-1 == layoutResId) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }
        // The inflated layout must provide all three ids, view_main_title, view_hint_title and
        // view_option.
        inflate(context, layoutResId, this);
        mainTitleView = findViewById(R.id.view_main_title);
        ViewUtils.checkViewId(mainTitleView, R.layout.class, layoutResId, "view_main_title");
        hintTitleView = findViewById(R.id.view_hint_title);
        ViewUtils.checkViewId(hintTitleView, R.layout.class, layoutResId, "view_hint_title");
        optionSpinner = findViewById(R.id.view_option);
        ViewUtils.checkViewId(optionSpinner, R.layout.class, layoutResId, "view_option");
        String mainTitle = ta.getString(R.styleable.SpinnerSettingItemView2_spinnerB2MainTitle);
        String hintTitle = ta.getString(R.styleable.SpinnerSettingItemView2_spinnerB0HintTitle);
        mainTitleView.setText(mainTitle);
        hintTitleView.setText(hintTitle);
        // The array is recycled only after both title strings have been read.
        ta.recycle();
    }

    /**
     * Despite the method's name, this sets the hint title; the main title is set only from the XML
     * attribute in the constructor.
     */
    public void setLabelText(CharSequence text) {
        hintTitleView.setText(text);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        optionSpinner.setAdapter(adapter);
    }

    /**
     * The position goes to the Spinner unchecked.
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
