package com.zennetra.picamera.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.pvr.TextIconItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of play-speed labels; the selected one is marked and a tap tells the listener
 * which item was picked.
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout row;
    private final List<TextIconItem> items = new ArrayList<>();
    private SpeedSelectListener listener;
    private String selectedText;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setSpeedInfoList(List<TextIconItem> speedInfoList) {
        items.clear();
        if (speedInfoList != null) {
            items.addAll(speedInfoList);
        }
        row.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView label = new TextView(getContext());
            label.setText(items.get(i).getText());
            label.setGravity(Gravity.CENTER);
            label.setPadding(padding, 0, padding, 0);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextIconItem item = items.get(position);
                    setSelectItem(item.getText());
                    if (listener != null) {
                        listener.onSelectedChanged(position, item);
                    }
                }
            });
            row.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        setSelectItem(selectedText);
    }

    /** Marks the item with this text (for example "1X") as selected. */
    public void setSelectItem(String text) {
        selectedText = text;
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(TextUtils.equals(items.get(i).getText(), text));
        }
    }

    public void setOnSelectedChangeListener(SpeedSelectListener listener) {
        this.listener = listener;
    }

    public interface SpeedSelectListener {
        void onSelectedChanged(int position, Object item);
    }
}
