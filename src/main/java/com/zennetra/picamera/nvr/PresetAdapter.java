package com.zennetra.picamera.nvr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.alarm.RoiPointConfig;
import com.zennetra.picamera.utils.PresetImageStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The preset positions of a camera (points kept on the device), each shown by the thumbnail saved
 * when it was added (PresetImageStore, named by the device and the point id), followed by one
 * "add" cell. In edit mode every preset shows its delete button.
 */
public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.ItemHolder> {

    public interface ItemActionListener {
        void onDelete(View view, RoiPointConfig configInfo);

        void onAdd(View view, RoiPointConfig configInfo);

        void onMove(View view, RoiPointConfig configInfo);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final View addView;
        final View deleteView;

        ItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.live_favorite_image);
            addView = itemView.findViewById(R.id.view_add_favorite_position);
            deleteView = itemView.findViewById(R.id.live_favorite_delete);
        }
    }

    private final List<RoiPointConfig> items = new ArrayList<>();
    private String deviceId = null;
    private boolean editable = false;
    private ItemActionListener listener = null;

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setData(List<RoiPointConfig> presets) {
        items.clear();
        if (null != presets) {
            items.addAll(presets);
        }
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void add(RoiPointConfig preset) {
        items.add(preset);
        notifyDataSetChanged();
    }

    public void remove(RoiPointConfig preset) {
        items.remove(preset);
        notifyDataSetChanged();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    // The presets plus the add cell.
    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_live_favorite_location, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        if (position == items.size()) {
            holder.addView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onAdd(v, null);
                }
            });
            return;
        }

        final RoiPointConfig item = items.get(position);
        holder.addView.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.VISIBLE);
        File file = new File(PresetImageStore.getFileName(deviceId, item.getPointId(), item.getPointId()));
        Bitmap thumbnail = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        holder.imageView.setImageBitmap(thumbnail);
        holder.deleteView.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.deleteView.setOnClickListener(v -> {
            if (null != listener) {
                listener.onDelete(v, item);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (null != listener) {
                listener.onMove(v, item);
            }
        });
    }
}
