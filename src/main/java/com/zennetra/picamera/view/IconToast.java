/*
 * Builds a Toast whose content is a wrap-content TextView showing a drawable icon above the text
 * on a popup background, with padding, text size and colour taken from app resources.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetra.picamera.R;

/**
 * 带图标的Toast
 */
public class IconToast  {
    public static Toast makeIconToast(Context context, int iconRes, String text, int duration) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setBackgroundResource(R.drawable.public_pop);
        tv.setPadding(-1, context.getResources().getDimensionPixelSize(R.dimen.lazydimen_45), -1,
                context.getResources().getDimensionPixelSize(R.dimen.lazydimen_45));
        tv.setGravity(Gravity.CENTER);
        // Only the top slot is filled, so the icon sits above the text, separated from it by the
        // compound padding set next.
        tv.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(iconRes),
                null, null);
        tv.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.lazydimen_24));
        tv.setText(text);
        tv.setTextColor(context.getResources().getColor(R.color.secondTitleTextColor));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension((R.dimen.lazydimen_42)));
        // makeText supplies the duration; setView then swaps its default view for the styled
        // TextView.
        Toast toast = Toast.makeText(context, text, duration);
        toast.setView(tv);
        return toast;
    }
}
