/*
 * Binds a list of CameraInfo to rows built from item_share_manager, showing each camera's display
 * name, and reports row taps to one optional listener together with the tapped camera.
 */
package com.zennetra.picamera.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.view.CommonSettingItemView2;

import java.util.List;

public class ShareManagerAdapter extends RecyclerView.Adapter<ShareManagerAdapter.ViewHolder> {
    /**
     * Kept by reference, not copied; a null list is treated as empty by getItemCount.
     */
    private List<CameraInfo> items;
    private OnItemClickListener listener;

    public ShareManagerAdapter(List<CameraInfo> items) {
        this.items = items;

    }

    /**
     * The click handler captures this row's camera and reads `listener` at click time, so a
     * listener set after binding still receives taps; a null listener ignores them.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CameraInfo cameraInfo = items.get(position);
        holder.settingItemView.setMainTitle(cameraInfo.getDisplayName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, cameraInfo);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_manager, parent, false));
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items == null? 0: items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CommonSettingItemView2 settingItemView;
        private TextView rightTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            settingItemView = itemView.findViewById(R.id.view_share_device);
            rightTitle = itemView.findViewById(R.id.view_right_title);
        }
    }
    /**
     * Receives the tapped row's view and the camera bound to it.
     */
    public static interface OnItemClickListener {
        void onItemClick(View item, CameraInfo cameraInfo);
    }
}
