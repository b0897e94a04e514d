package com.zennetra.picamera.nvr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.nvr.listener.PlayerControlListener;
import com.zennetra.picamera.nvr.view.NVRControlPlayerView;
import com.zennetra.picamera.nvr.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Live view of an NVR: one tile per channel in a pager, one window at a time or four (the
 * channel's group of four), the channel list in a drawer, and the portrait presenter's controls
 * (snapshot, record, talk and call, playback, PTZ, settings) acting on the selected channel.
 */
public class NVRActivity extends BaseActivity implements MessageHandler.HandlerCallback, PlayerControlListener {
    private static final String EXTRA_IOT_ID = "extra_iot_id";

    private CameraInfo nvr;
    private NVRPlayWindowConfig windowConfig;
    private final MessageHandler handler = new MessageHandler(this);
    private final List<NVRCameraPlayerPresenter> presenters = new ArrayList<>();
    private NVRPortraitPresenter portraitPresenter;
    private NoScrollViewPager viewPager;
    private FrameLayout playerContainer;
    private View drawerView;
    private NvrSubDeviceAdapter channelAdapter;

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NVRActivity.class);
        intent.putExtra(EXTRA_IOT_ID, cameraInfo.getIotId());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nvr = App.getInstance().getSessionHolder().getCameraById(getIntent().getStringExtra(EXTRA_IOT_ID));
        if (nvr == null) {
            Logger.warn(TAG, "no NVR");
            finish();
            return;
        }
        windowConfig = new NVRPlayWindowConfig(nvr, nvr.getChildCameras());
        setContentView(R.layout.activity_nvr);
        portraitPresenter = new NVRPortraitPresenter(this, nvr);
        portraitPresenter.onBackground();
        portraitPresenter.onCreate(savedInstanceState);
        portraitPresenter.onDeviceNameChanged(nvr.getIotId());   // the panel takes the user's rights on the NVR
        selectChannel(0);
    }

    @Override
    protected void initUI() {
        playerContainer = findViewById(R.id.view_player_container);
        viewPager = findViewById(R.id.view_pager1);
        drawerView = findViewById(R.id.layout_sub_device_list);
        ListView channelList = findViewById(R.id.listview_sub_device);
        SparseArray<CameraInfo> channels = windowConfig.getChannels();
        for (int i = 0; i < channels.size(); i++) {
            NVRControlPlayerView tile = new NVRControlPlayerView(this, null);
            NVRCameraPlayerPresenter presenter = new NVRCameraPlayerPresenter(this, this);
            presenter.bindPlayerView(tile);
            presenter.setPosition(i);
            presenter.setCameraInfo(channels.valueAt(i));
            presenters.add(presenter);
        }
        channelAdapter = new NvrSubDeviceAdapter(this, channels);
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerView.setVisibility(View.GONE);
                selectChannel(position);
            }
        });
        drawerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerView.setVisibility(View.GONE);
            }
        });
        viewPager.setAdapter(new TilePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                int position = windowConfig.isMultiWindow() ? page * 4 : page;
                if (!windowConfig.isMultiWindow() || windowConfig.getSelectedPosition() / 4 != page) {
                    selectChannel(position);
                }
            }
        });
    }

    /**
     * Makes this channel the selected one: its tile plays with sound as set, the other visible
     * tiles play muted, tiles off screen stop.
     */
    public void selectChannel(int position) {
        if (position < 0 || position >= presenters.size()) {
            return;
        }
        windowConfig.setSelectedPosition(position);
        channelAdapter.setSelectedPosition(position);
        int page = windowConfig.isMultiWindow() ? position / 4 : position;
        if (viewPager.getCurrentItem() != page) {
            viewPager.setCurrentItem(page, false);
        }
        for (int i = 0; i < presenters.size(); i++) {
            NVRCameraPlayerPresenter p = presenters.get(i);
            boolean visible = windowConfig.isMultiWindow() ? i / 4 == page : i == position;
            p.setPlayerSelected(i == position);
            p.setMute(i != position || windowConfig.isMuted());
            if (visible) {
                p.startPlayIfNeeded();
            } else {
                p.stopStreamIfPlaying();
            }
        }
        portraitPresenter.onModeChanged(position);
    }

    /** Switches between one window and four over these channels, keeping the selected one. */
    public void switchWindowMode(SparseArray<CameraInfo> channels) {
        windowConfig.setMultiWindow(!windowConfig.isMultiWindow());
        for (NVRCameraPlayerPresenter p : presenters) {
            p.setPlayPosition(presenters.indexOf(p));
        }
        viewPager.setAdapter(new TilePagerAdapter());
        selectChannel(windowConfig.getSelectedPosition());
    }

    public String getChannelTitle(int channel) {
        CameraInfo camera = windowConfig.getCurrentCamera();
        String title = getString(R.string.nvr_channel_n, channel);
        return camera == null ? title : title + " " + camera.getDisplayName();
    }

    public NVRCameraPlayerPresenter getPlayerPresenter() {
        int position = windowConfig.getSelectedPosition();
        return position >= 0 && position < presenters.size() ? presenters.get(position) : null;
    }

    public NVRPlayWindowConfig getChannelManager() {
        return windowConfig;
    }

    public NVRPlayWindowConfig getWindowConfig() {
        return windowConfig;
    }

    public NVRPlayWindowConfig getLayoutController() {
        return windowConfig;
    }

    public NVRPlayWindowConfig getAudioConfig() {
        return windowConfig;
    }

    public NoScrollViewPager getViewPager() {
        return viewPager;
    }

    public MessageHandler getHandler() {
        return handler;
    }

    public FrameLayout getPlayerContainer() {
        return playerContainer;
    }

    public View getDrawerView() {
        return drawerView;
    }

    public void showDrawer() {
        drawerView.setVisibility(View.VISIBLE);
    }

    /** What a share of this live view shares: the NVR. */
    public CameraInfo getShareInfo() {
        return nvr;
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        portraitPresenter.onStart();
        selectChannel(windowConfig.getSelectedPosition());
    }

    @Override
    protected void onResume() {
        super.onResume();
        portraitPresenter.onResume();
    }

    @Override
    protected void onPause() {
        portraitPresenter.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (NVRCameraPlayerPresenter p : presenters) {
            p.stopStreamIfPlaying();
        }
        portraitPresenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        for (NVRCameraPlayerPresenter p : presenters) {
            p.releasePlayer();
        }
        if (portraitPresenter != null) {
            portraitPresenter.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        portraitPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onFirstFrameRendered() {
        portraitPresenter.onFirstFrameRendered();
    }

    @Override
    public void onPlayFailed() {
        portraitPresenter.onPlayerFailed();
    }

    @Override
    public void onPlayerFatalError() {
        portraitPresenter.onPlayerFatalError();
    }

    @Override
    public void onVideoReady() {
        portraitPresenter.onPlayerPrepared();
    }

    @Override
    public void onRetryPlayback() {
        portraitPresenter.onPlayerTryRestart();
    }

    @Override
    public void onStreamStopped() {
        portraitPresenter.onPlayerStopped();
    }

    /**
     * One page a tile (one window), or a page of up to four tiles in a 2x2 grid (four windows).
     */
    private class TilePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int n = presenters.size();
            return windowConfig.isMultiWindow() ? (n + 3) / 4 : n;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int page) {
            View pageView;
            if (windowConfig.isMultiWindow()) {
                LinearLayout grid = new LinearLayout(NVRActivity.this);
                grid.setOrientation(LinearLayout.VERTICAL);
                for (int row = 0; row < 2; row++) {
                    LinearLayout line = new LinearLayout(NVRActivity.this);
                    for (int col = 0; col < 2; col++) {
                        int index = page * 4 + row * 2 + col;
                        View tile = index < presenters.size() ? detach(presenters.get(index).getPlayerView()) : new View(NVRActivity.this);
                        line.addView(tile, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    }
                    grid.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                }
                pageView = grid;
            } else {
                pageView = detach(presenters.get(page).getPlayerView());
            }
            container.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return pageView;
        }

        private View detach(View tile) {
            if (tile.getParent() instanceof ViewGroup) {
                ((ViewGroup) tile.getParent()).removeView(tile);
            }
            return tile;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
