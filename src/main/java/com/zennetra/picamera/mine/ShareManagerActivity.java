/*
 * Shows a vertical, divided list of the session's cameras that have device access level 1 and are
 * not sub-devices; tapping one opens FriendShareActivity for that camera. onCreate sets the layout
 * and then calls getData, which builds the adapter. getData uses `recyclerView`, which only initUI
 * assigns, so initUI must have run first.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.friend.FriendShareActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareManagerActivity extends BaseActivity {
    private RecyclerView recyclerView;

    /**
     * Starts the activity from any Context with no extras.
     */
    public static void startShareManager(Context context) {
        Intent intent = new Intent(context, ShareManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * A null or empty camera list still installs an adapter, which shows no rows.
     */
    @Override
    protected void getData() {
        List<CameraInfo> allCameras = App.getInstance().getSessionHolder().getCameras();
        List<CameraInfo> filtered = new ArrayList<>();
        if (allCameras != null && !allCameras.isEmpty()) {

            for (CameraInfo info : allCameras) {
                // Only entries that pass both checks are shown; the rest of the session list is
                // ignored.
                if (info.getDeviceInfo().getAccessLevel() == 1 &&  !info.isSubDevice()) {
                    filtered.add(info);
                }
            }
        }

        final ShareManagerAdapter adapter = new ShareManagerAdapter(filtered);

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ShareManagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View item, final CameraInfo cameraInfo) {
                FriendShareActivity.start(ShareManagerActivity.this, cameraInfo);
            }
        });
    }

    @Override
    protected void initUI() {
        recyclerView = findViewById(R.id.view_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_share);
        getData();
    }
}
