package com.zennetra.picamera.camera;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.CameraNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's horizontal device list in two rows: column i holds device i in the first row
 * and device firstItemCount + i in the second (the first row takes the odd device). Each device
 * shows its online icon and name; a tap opens it.
 */
public class HomeGroupDeviceAdapter extends RecyclerView.Adapter<HomeGroupDeviceAdapter.ColumnHolder> {
    private final int firstItemCount;
    private final int secondItemCount;
    private final List<CameraInfo> cameras;

    public HomeGroupDeviceAdapter(int firstItemCount, int secondItemCount, List<CameraInfo> cameras) {
        this.firstItemCount = firstItemCount;
        this.secondItemCount = secondItemCount;
        this.cameras = cameras == null ? new ArrayList<CameraInfo>() : cameras;
    }

    @Override
    public int getItemCount() {
        return Math.min(firstItemCount, cameras.size());
    }

    @NonNull
    @Override
    public ColumnHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout column = new LinearLayout(parent.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ColumnHolder(column, cell(parent.getContext()), cell(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ColumnHolder holder, int position) {
        bind(holder.first, cameras.get(position));
        int second = firstItemCount + position;
        if (position < secondItemCount && second < cameras.size()) {
            bind(holder.second, cameras.get(second));
        } else {
            holder.second.setVisibility(View.INVISIBLE);
            holder.second.setOnClickListener(null);
        }
    }

    private static TextView cell(Context context) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setSingleLine(true);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(padding, padding, padding, padding);
        cell.setCompoundDrawablePadding(padding / 2);
        return cell;
    }

    private static void bind(TextView cell, final CameraInfo camera) {
        cell.setVisibility(View.VISIBLE);
        cell.setText(camera.getDisplayName());
        cell.setCompoundDrawablesWithIntrinsicBounds(camera.isOnline()
                ? R.drawable.index_icon_singlegroup_online : R.drawable.index_icon_singlegroup_offline, 0, 0, 0);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraNavigator.getInstance().navigateToCamera(v.getContext(), camera);
            }
        });
    }

    static class ColumnHolder extends RecyclerView.ViewHolder {
        final TextView first;
        final TextView second;

        ColumnHolder(LinearLayout column, TextView first, TextView second) {
            super(column);
            this.first = first;
            this.second = second;
            column.addView(first);
            column.addView(second);
        }
    }
}
