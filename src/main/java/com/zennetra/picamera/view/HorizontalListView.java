package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.pvr.TextIconItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The playback screens' row of speeds (1/8X ... 16X): a tap picks one, marks it and tells the
 * listener its position and item.
 */
public class HorizontalListView extends RecyclerView {

    /** Hosts override the hook they use (they name it in two ways). */
    public interface SpeedSelectListener {
        default void onSpeedSelected(int position, Object item) {
        }

        default void onSelectedChanged(int position, Object item) {
        }
    }

    private final List<TextIconItem> items = new ArrayList<>();
    private final SpeedAdapter adapter = new SpeedAdapter();
    private SpeedSelectListener listener;
    private String selectedText;

    public HorizontalListView(@NonNull Context context) {
        this(context, null);
    }

    public HorizontalListView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
    }

    public void setSpeedInfoList(List<TextIconItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnSelectedChangeListener(SpeedSelectListener listener) {
        this.listener = listener;
    }

    /** Marks the item with this text (for example "1X"); the listener is not told. */
    public void setSelectItem(String text) {
        selectedText = text;
        adapter.notifyDataSetChanged();
    }

    private class SpeedAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
            text.setLayoutParams(new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            text.setGravity(Gravity.CENTER);
            return new ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            TextIconItem item = items.get(position);
            TextView text = (TextView) holder.itemView;
            text.setText(item.getText());
            boolean selected = TextUtils.equals(item.getText(), selectedText);
            text.setTextColor(selected ? 0xFF2D8CF0 : Color.DKGRAY);
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getAdapterPosition();
                    if (index < 0) {
                        return;
                    }
                    TextIconItem picked = items.get(index);
                    setSelectItem(picked.getText());
                    if (listener != null) {
                        listener.onSpeedSelected(index, picked);
                        listener.onSelectedChanged(index, picked);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
