/*
 * A horizontal strip of speed labels in a RecyclerView, placed between left and right arrow
 * images. The inner adapter holds the caller's TextIconItem list and the currently selected text.
 * Any item whose text matches the selected text is drawn selected, and clicks are handed to an
 * OnSpeedClickListener. Each arrow is enabled only while items remain beyond the fully visible
 * range on its side; this is worked out when scrolling settles and after every setSelectText. Call
 * setSpeedInfoList before setSelectText, so the selected text can be found and scrolled into view.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.pvr.TextIconItem;
import com.sky.clientcommon.Logger;

import java.util.List;

public class SpeedSelectView extends ConstraintLayout {
    private final static String TAG = SpeedSelectView.class.getSimpleName();

    private ImageView leftArrow;
    private RecyclerView speedList;
    private ImageView rightArrow;

    private LinearLayoutManager layoutManager;
    /**
     * This is a field initializer, so it runs before the constructor body calls initView, and the
     * adapter already exists when it is attached there.
     */
    private SpeedSelectAdapter adapter = new SpeedSelectAdapter();

    public SpeedSelectView(Context context) {
        super(context);
        initView();
    }

    public SpeedSelectView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_speed_select, this);
        leftArrow = findViewById(R.id.view_left_arrow);
        rightArrow = findViewById(R.id.view_right_arrow);
        speedList = findViewById(R.id.view_speed_list);

        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        speedList.setLayoutManager(layoutManager);
        speedList.setAdapter(adapter);
        // Sets the gap between neighbouring items to the pixel size of lazydimen_70; see
        // SpacesItemDecoration.
        speedList.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.lazydimen_70)));
        // Returning false leaves every fling to RecyclerView's default handling. Because a fling
        // listener is now installed, a SnapHelper could not be attached to this list.
        speedList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                return false;
            }
        });

        speedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The arrows are refreshed only once scrolling comes to rest, so while a drag or
                // fling is running they keep their previous state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateArrows();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * For example, with 8 items and positions 2..5 fully visible, both arrows are on (2 > 0 and 5
     * < 7). When no item is fully visible both lookups return -1, so the left arrow is off, and
     * the right arrow is on unless the list is empty (-1 < -1 is false).
     */
    private void updateArrows() {
        if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
            leftArrow.setEnabled(true);
        } else {
            leftArrow.setEnabled(false);
        }

        if (layoutManager.findLastCompletelyVisibleItemPosition() < adapter.getItemCount() - 1) {
            rightArrow.setEnabled(true);
        } else {
            rightArrow.setEnabled(false);
        }
    }

    /**
     * Replacing the list rebinds every item, but it neither scrolls nor refreshes the arrows; that
     * happens on the next setSelectText or when scrolling settles.
     */
    public void setSpeedInfoList(List<TextIconItem> speedInfoList) {
        adapter.setSpeedInfoList(speedInfoList);
    }

    /**
     * The order is: store the text and scroll if needed, rebind so the selected states change,
     * then refresh the arrows. updateArrows reads the current layout, before the rebind or any
     * scroll has been laid out.
     */
    public void setSelectText(String selText) {
        adapter.setSelectText(selText);
        adapter.notifyDataSetChanged();
        updateArrows();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The touch listener goes to the inner RecyclerView, so touches on the arrows or on the
        // container itself do not reach it.
        speedList.setOnTouchListener(l);
    }

    public void setOnItemClickListener(OnSpeedClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    private class SpeedSelectAdapter extends RecyclerView.Adapter<SpeedSelectAdapter.ViewHolder> {
        /**
         * This is the caller's list reference itself, and it stays null until setSpeedInfoList is
         * called; getItemCount reports 0 while it is null.
         */
        private List<TextIconItem> speedList = null;
        private String selectedText = null;
        private OnSpeedClickListener listener;

        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView textView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = (TextView) itemView;
            }
        }

        public void setOnItemClickListener(OnSpeedClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return speedList != null ? speedList.size() : 0;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speed, parent, false);
            return new ViewHolder(view);
        }

        /**
         * This is a linear scan that returns the first match, or -1 when nothing matches or no
         * list is set. TextUtils.equals treats two nulls as equal, so a null text matches the
         * first item whose text is null.
         */
        private int findPositionByText(String text) {
            for (int i = 0; i < getItemCount(); i++) {
                if (TextUtils.equals(text, speedList.get(i).getText())) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Any partial visibility counts here. With positions 3..6 on screen, a match at 5 leaves
         * the list where it is, while a match at 8 calls scrollToPosition(8). The outer
         * RecyclerView is named through SpeedSelectView.this because the adapter's own speedList
         * field hides it.
         */
        private void refreshFocus(String text) {
            int pos = findPositionByText(text);
            Logger.log(TAG, "refreshFocus：" + pos);
            if (pos >= 0) {
                int firstVis = layoutManager.findFirstVisibleItemPosition();
                int lastVis = layoutManager.findLastVisibleItemPosition();
                if (pos >= firstVis && pos <= lastVis) {
                    Logger.log(TAG, "item is visible, do nothing");
                } else {
                    Logger.log(TAG, "scrollToPosition：" + pos);
                    SpeedSelectView.this.speedList.scrollToPosition(pos);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            final TextIconItem item = speedList.get(position);
            holder.textView.setText(item.getText());
            // The selected state is set on every bind, so a recycled view never keeps a highlight
            // from the item it showed before.
            holder.textView.setSelected(TextUtils.equals(item.getText(), selectedText));
            // A fresh click listener is made on each bind and captures that position's item, so
            // the click reports the item currently shown.
            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSpeedClick(v, item);
                    }
                }
            });
        }

        public void setSpeedInfoList(List<TextIconItem> speedList) {
            this.speedList = speedList;
            notifyDataSetChanged();
        }

        public void setSelectText(String selectedText) {
            this.selectedText = selectedText;
            refreshFocus(this.selectedText);
        }
    }

    public interface OnSpeedClickListener {
        void onSpeedClick(View view, TextIconItem item);
    }

    /**
     * A non-static inner class, so each instance is tied to the SpeedSelectView that created it.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view that is being removed can report -1 here, and because -1 is not 0 it still
            // gets the left gap.
            int pos = parent.getChildAdapterPosition(view);
            // every item but the first gets a gap on its left
            if (pos != 0) {
                outRect.left = spacing;
            }
        }
    }

}
