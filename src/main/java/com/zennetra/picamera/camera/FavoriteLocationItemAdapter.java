package com.zennetra.picamera.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.aliprotocol.GuardPositionInfo;
import com.zennetra.picamera.model.CruisePointInfo;
import com.zennetra.picamera.utils.PresetImageStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The favourite PTZ positions of one camera, each shown by the thumbnail saved when it was added
 * (PresetImageStore, named by the camera and the position), followed by one "add" cell. In edit
 * mode every position shows its delete button; the position equal to the guard position carries
 * the guard mark while the guard is shown.
 */
public class FavoriteLocationItemAdapter extends RecyclerView.Adapter<FavoriteLocationItemAdapter.ItemHolder> {

    public interface OnItemActionListener {
        void onDeleteClick(View view, GuardPositionInfo guardPositionInfo, CruisePointInfo item);

        void onItemClick(View view, CruisePointInfo item);

        boolean onItemLongClick(View view, GuardPositionInfo guardPositionInfo, CruisePointInfo item);

        void onAddClick(View view, CruisePointInfo item);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final View addView;
        final View guardView;
        final View deleteView;

        ItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.live_favorite_image);
            addView = itemView.findViewById(R.id.view_add_favorite_position);
            guardView = itemView.findViewById(R.id.view_multiple_guard);
            deleteView = itemView.findViewById(R.id.live_favorite_delete);
        }
    }

    private final String iotId;
    private final List<CruisePointInfo> items = new ArrayList<>();
    private GuardPositionInfo guardPosition = null;
    private Boolean showGuard = false;
    private boolean editable = false;
    private OnItemActionListener listener = null;

    public FavoriteLocationItemAdapter(String iotId) {
        this.iotId = iotId;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<CruisePointInfo> points) {
        items.clear();
        if (null != points) {
            items.addAll(points);
        }
        notifyDataSetChanged();
    }

    public void addItem(CruisePointInfo point) {
        items.add(point);
        notifyDataSetChanged();
    }

    public void removeItem(CruisePointInfo point) {
        items.remove(point);
        notifyDataSetChanged();
    }

    public void setGuardPosition(GuardPositionInfo guardPosition) {
        this.guardPosition = guardPosition;
        notifyDataSetChanged();
    }

    public Boolean getShowGuard() {
        return showGuard;
    }

    public void setShowGuard(Boolean showGuard) {
        this.showGuard = showGuard;
        notifyDataSetChanged();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    // The positions plus the add cell.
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
            holder.guardView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onAddClick(v, null);
                }
            });
            return;
        }

        final CruisePointInfo item = items.get(position);
        holder.addView.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.VISIBLE);
        File file = new File(PresetImageStore.getFileName(iotId, item.getX(), item.getY()));
        Bitmap thumbnail = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        holder.imageView.setImageBitmap(thumbnail);

        boolean isGuard = Boolean.TRUE.equals(showGuard) && null != guardPosition && guardPosition.isSamePoint(item);
        holder.guardView.setVisibility(isGuard ? View.VISIBLE : View.GONE);
        holder.deleteView.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.deleteView.setOnClickListener(v -> {
            if (null != listener) {
                listener.onDeleteClick(v, guardPosition, item);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (null != listener) {
                listener.onItemClick(v, item);
            }
        });
        holder.itemView.setOnLongClickListener(v -> null != listener && listener.onItemLongClick(v, guardPosition, item));
    }
}
