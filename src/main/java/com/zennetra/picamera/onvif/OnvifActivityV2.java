package com.zennetra.picamera.onvif;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.JcoDevice;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.fragment.AccountFragment;
import com.zennetra.picamera.onvif.net.DeviceDiscoverer;
import com.zennetra.picamera.onvif.net.DeviceDiscoveryTask;
import com.zennetra.picamera.onvif.net.DiscoveryListener;
import com.zennetra.picamera.onvif.task.DeviceInfoTask;
import com.zennetra.picamera.utils.DialogUtils;
import com.zennetra.picamera.utils.TimestampedCache;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras on the phone's LAN: an ONVIF search (WS-Discovery) and a JCP search run together
 * for SEARCH_TIMEOUT_MS, and every camera that answers is listed. Tapping an ONVIF camera reads
 * its information (asking for its login when it refuses) and opens its live view.
 */
public class OnvifActivityV2 extends BaseActivity implements DiscoveryListener, View.OnClickListener,
        DeviceInfoTask.DeviceInfoCallback {
    private static final int SEARCH_TIMEOUT_MS = 5000;

    private final List<BaseDevice> devices = new ArrayList<>();
    private DeviceAdapter adapter;
    private LoadingView loadingView;
    private TextView emptyView;
    private DeviceDiscoverer discoverer;
    private WifiManager.MulticastLock multicastLock;

    public static void start(Context context) {
        Intent intent = new Intent(context, OnvifActivityV2.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_device_list);
    }

    @Override
    protected void initUI() {
        loadingView = findViewById(R.id.view_loading);
        emptyView = findViewById(R.id.view_empty_hint);
        RecyclerView listView = findViewById(R.id.view_device_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
        findViewById(R.id.view_confirm).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        search();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopSearch();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            search();
        }
    }

    private void search() {
        stopSearch();
        devices.clear();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        loadingView.setHint(getString(R.string.searching_device));
        loadingView.setVisibility(View.VISIBLE);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wifiManager != null) {
            multicastLock = wifiManager.createMulticastLock("onvif");
            multicastLock.acquire();
        }
        discoverer = new DeviceDiscoverer(this);
        discoverer.start(SEARCH_TIMEOUT_MS, false);
        new Thread(new DeviceDiscoveryTask(SEARCH_TIMEOUT_MS, new DiscoveryListener() {
            @Override
            public void onDeviceFound(final BaseDevice device) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OnvifActivityV2.this.onDeviceFound(device);
                    }
                });
            }

            @Override
            public void onDiscoveryFinished() {
            }

            @Override
            public void onDiscoveryError(String msg) {
            }
        }), "jcp-search").start();
    }

    private void stopSearch() {
        if (discoverer != null) {
            discoverer.stop();
            discoverer = null;
        }
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    @Override
    public void onDeviceFound(BaseDevice device) {
        if (isDestroyed() || devices.contains(device)) {
            return;
        }
        Logger.info(TAG, "found:" + device);
        devices.add(device);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDiscoveryFinished() {
        if (isDestroyed()) {
            return;
        }
        stopSearch();
        loadingView.setVisibility(View.GONE);
        if (devices.isEmpty()) {
            emptyView.setText(R.string.device_not_found);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDiscoveryError(String msg) {
        if (isDestroyed()) {
            return;
        }
        stopSearch();
        loadingView.setVisibility(View.GONE);
        ToastUtil.show(msg);
    }

    private void openDevice(OnvifDevice device) {
        loadingView.setHint(getString(R.string.connecting));
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new DeviceInfoTask(device, this)).start();
    }

    @Override
    public void onDeviceReady(OnvifDevice device) {
        if (isDestroyed()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        CameraOnvifActivity.start(this, TimestampedCache.getInstance().put(device), devices.indexOf(device));
    }

    @Override
    public void onDeviceError(final OnvifDevice device, boolean authError) {
        if (isDestroyed()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (!authError) {
            ToastUtil.show(getString(R.string.error_request_device_info));
            return;
        }
        AccountFragment fragment = new AccountFragment();
        fragment.setListener(new AccountFragment.AccountInputListener() {
            @Override
            public void onConfirm(AccountFragment dialogFragment, String account, String password) {
                device.setAccount(account);
                device.setPassword(password);
                device.setNeedAuth(true);
                openDevice(device);
            }

            @Override
            public void onCancel(AccountFragment dialogFragment) {
            }
        });
        DialogUtils.show(getSupportFragmentManager(), fragment, "AccountFragment");
    }

    private class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_onvif_ap, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final BaseDevice device = devices.get(position);
            if (device instanceof OnvifDevice) {
                holder.name.setText(((OnvifDevice) device).getName().equals(device.getAddress())
                        ? getString(R.string.onvif_camera) : ((OnvifDevice) device).getName());
                holder.address.setText(Uri.parse(device.getAddress()).getHost());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDevice((OnvifDevice) device);
                    }
                });
            } else {
                JcoDevice jco = (JcoDevice) device;
                holder.name.setText(jco.getModel());
                holder.address.setText(jco.getAddress());
                holder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView address;

            Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.view_text);
                address = itemView.findViewById(R.id.view_text1);
            }
        }
    }
}
