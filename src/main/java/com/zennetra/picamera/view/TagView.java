package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A rounded keyword chip (search history, device kinds). In edit mode it shows a cross, telling
 * that a tap deletes it.
 */
public class TagView extends AppCompatTextView {
    private boolean editMode;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextColor(Color.parseColor("#333333"));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#F0F0F0"));
        bg.setCornerRadius(16 * getResources().getDisplayMetrics().density);
        setBackground(bg);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        setCompoundDrawablesWithIntrinsicBounds(0, 0, editMode ? android.R.drawable.ic_delete : 0, 0);
    }

    public boolean isEditMode() {
        return editMode;
    }
}
