/*
 * Shows a list of AlarmSoundItem rows in a RecyclerView, with view types taken directly from each
 * row's type. Title, sound and add rows each get their own holder, and every holder implements
 * Bindable. Sound rows are highlighted when their getKey equals the key given to setSelectedKey.
 * Clicks are forwarded to an OnSoundActionListener: a plain click on fixed sounds, click and long
 * click on editable sounds, and the add button. The adapter keeps a reference to the caller's
 * list, so removeItem changes that same list.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.devicesetting.sky.enhance.AlarmSoundItem;

import java.util.List;

public class AlarmSoundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AlarmSoundItem> items;
    private OnSoundActionListener listener;
    /**
     * Compared against each sound row's getKey during bind; the empty default selects nothing
     * unless a row's key is also empty.
     */
    private String selectedKey = "";

    public AlarmSoundAdapter(List<AlarmSoundItem> items) {
        this.items = items;
    }

    /**
     * Returns the type of the row after position, or 0 when position is the last row. With 5 rows,
     * position 3 gives row 4's type, and position 4 fails 6 <= 5 and gives 0.
     */
    public int nextItemType(int position) {
        if (position + 2 <= getItemCount()) {
            AlarmSoundItem item = items.get(position + 1);
            return item.getType();
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        AlarmSoundItem item = items.get(position);
        return item.getType();
    }

    public List<AlarmSoundItem> getItems() {
        return this.items;
    }

    /**
     * Removes only the first row that matches the argument, calling matches on the list's own row.
     * A row with no match leaves the list and the view untouched.
     */
    public void removeItem(AlarmSoundItem alarmSoundItem) {
        if(getItemCount() == 0) return;
        int nextPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            final AlarmSoundItem item = items.get(i);
            if (item != null && item.matches(alarmSoundItem)) {
                nextPosition = i;
                break;
            }
        }

        if (nextPosition >= 0) {
            this.items.remove(nextPosition);
            // Redraws the whole list, because the positions stored in holders for isRemovable and
            // the click callbacks shift after a removal.
            notifyDataSetChanged();
        }
    }

    public void setListener(OnSoundActionListener listener) {
        this.listener = listener;
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
        // A full refresh is needed because the previously selected row also has to lose its
        // highlight.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder created below implements Bindable.
        Bindable itemHolder = (Bindable) holder;
        AlarmSoundItem item = items.get(position);
        itemHolder.bind(item, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == AlarmSoundItem.TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_sound_title, parent, false);
            TitleViewHolder holder = new TitleViewHolder(view);
            return holder;
        } else if (viewType == AlarmSoundItem.TYPE_SOUND_EDITABLE || viewType == AlarmSoundItem.TYPE_SOUND) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_sound, parent, false);
            NormalViewHolder holder = new NormalViewHolder(view);
            return holder;
        } else if (viewType == AlarmSoundItem.TYPE_ADD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_add, parent, false);
            AddViewHolder holder = new AddViewHolder(view);
            return holder;
        }

        // Any unknown view type falls back to the sound layout; NormalViewHolder.bind then
        // attaches no click handlers for it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_sound, parent, false);
        return new NormalViewHolder(view);
    }

    public interface OnSoundActionListener {
        void onItemClick(View view, int position, AlarmSoundItem item);

        void onEditItemClick(View view, int position, AlarmSoundItem item);

        void onItemLongClick(View view, int position, AlarmSoundItem item);

        void onAddClick();
    }

    public interface Bindable {
        void bind(AlarmSoundItem item, int position);

        boolean isRemovable();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder implements Bindable {
        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.view_title);
        }

        @Override
        public void bind(AlarmSoundItem item, int position) {
            titleView.setText(item.getLabel());
        }

        @Override
        public boolean isRemovable() {
            return false;
        }
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder implements Bindable {
        private TextView title;
        private ImageView icon;

        private int position;

        public NormalViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.view_main_title);
            icon = itemView.findViewById(R.id.view_right_icon);
        }

        @Override
        public void bind(final AlarmSoundItem item, final int position) {
            // Kept so that isRemovable can later look up the row that follows this one.
            this.position = position;

            title.setText(item.getLabel());

            // The icon and the whole row share the selected state, so the layout can style either
            // of them.
            boolean selected = TextUtils.equals(selectedKey, item.getKey());
            icon.setSelected(selected);
            itemView.setSelected(selected);

            if (item.getType() == AlarmSoundItem.TYPE_SOUND_EDITABLE) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onEditItemClick(view, position, item);
                        }
                    }
                });

                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (listener != null) {
                            listener.onItemLongClick(view, position, item);
                        }

                        // Returning true consumes the long press, so a click is not also
                        // delivered.
                        return true;
                    }
                });
            } else if (item.getType() == AlarmSoundItem.TYPE_SOUND) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(view, position, item);
                        }
                    }
                });

                // Fixed sounds do not support long press, so this holder is left without a
                // long-click handler.
                itemView.setOnLongClickListener(null);
            }
        }

        @Override
        public boolean isRemovable() {
            // A row is removable unless the next row is a title, so the last row before a title
            // stays. The final row in the list gets 0 from nextItemType and is removable.
            return !(nextItemType(position) == AlarmSoundItem.TYPE_TITLE);
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder implements Bindable {
        private TextView addButton;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);

            addButton = itemView.findViewById(R.id.view_add);
        }

        @Override
        public void bind(AlarmSoundItem item, int position) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        }

        @Override
        public boolean isRemovable() {
            return false;
        }
    }
}
