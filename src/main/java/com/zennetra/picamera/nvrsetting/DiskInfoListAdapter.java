/*
 * Feeds a RecyclerView with disk entries from a DiskManager. The item count comes from the
 * manager. Each position is turned into a 1-based order, the order into an index key, and the key
 * into the DiskInfo shown by a DiskInfoItemView built in code.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.config.sub.DiskInfo;
import com.zennetra.picamera.config.sub.DiskManager;

public class DiskInfoListAdapter extends RecyclerView.Adapter<DiskInfoListAdapter.DiskInfoHolder> {
    private static final String TAG = "NvrSettingStorageActivity";

    static class DiskInfoHolder extends RecyclerView.ViewHolder {

        DiskInfoHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private DiskManager provider;
    private View.OnClickListener clickListener;

    DiskInfoListAdapter(DiskManager provider) {
        this.provider = provider;
    }

    @Override
    public void onBindViewHolder(@NonNull DiskInfoHolder holder, int position) {
        // Adapter positions start at 0 while the manager's order starts at 1, so position 0 asks
        // for order 1.
        String index = provider.getIndexByOrder(position + 1);
        Logger.debug(TAG, "onBindViewHolder: " + index);
        // The item view cast holds because onCreateViewHolder builds every holder around a
        // DiskInfoItemView.
        DiskInfo diskInfo = provider.getDiskInfo(index);
        ((DiskInfoItemView) holder.itemView).setDiskInfo(diskInfo);
    }

    @Override
    @NonNull
    public DiskInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DiskInfoItemView itemView = createItemView(parent.getContext());
        return new DiskInfoHolder(itemView);
    }

    private DiskInfoItemView createItemView(Context context) {
        DiskInfoItemView itemView = new DiskInfoItemView(context);
        // Views created in code have no layout params, so full width and content height are set
        // here.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
        itemView.setBackgroundColor(context.getResources().getColor(R.color.nvrStorageItemColor));
        return itemView;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null manager yields an empty list.
        return provider != null ? provider.getCount() : 0;
    }
}
