/*
 * Lists device transfer records fetched from the server and reloads them on pull-to-refresh.
 * onCreate sets the layout and calls getData, which runs loadLogs. The request runs on an IO
 * thread, and its result comes back on the main thread to TransferAdapter, which replaces its list
 * and redraws. Each row turns four integer state fields into a text and colour using the STATE_
 * constants. Both callbacks of loadLogs use adapter and refreshLayout, so initUI must have set
 * them before a response or error arrives.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.DeviceTransferInfo;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DeviceTransferLogActivity extends BaseActivity {

    /**
     * These codes are shared by all four per-row state fields, and any other value is shown with
     * the STATE_NONE text through the default branches.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAIL = 2;
    public static final int STATE_TRANSFERRING = 3;


    private RecyclerView logRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TransferAdapter adapter;

    /**
     * No extras are passed, so the screen always loads the full list from the server. A
     * non-Activity context would need FLAG_ACTIVITY_NEW_TASK, which is not set here.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceTransferLogActivity.class);
        context.startActivity(intent);
    }

    private void loadLogs() {
        // The call runs on Schedulers.io() and is observed on the main thread, so setLogs and
        // setRefreshing always touch views on the UI thread.
        ApiClient.getInstance().getDeviceTransferLogList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse<List<DeviceTransferInfo>>>() {
                    @Override
                    public void accept(ApiResponse<List<DeviceTransferInfo>> response) throws Exception {
                        // A null response keeps the current list. A response whose data is null
                        // clears the list, because getItemCount then returns 0.
                        if (response != null) {
                            adapter.setLogs(response.getData());
                        }
                        // The spinner is stopped here on success and in the error consumer, so it
                        // never stays on once a request has finished.
                        refreshLayout.setRefreshing(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        // Errors only stop the spinner, and the list keeps whatever it showed
                        // before.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void getData() {
        loadLogs();
    }

    @Override
    protected void initUI() {
        logRecyclerView = findViewById(R.id.view_log_list);
        logRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new TransferAdapter();
        logRecyclerView.setAdapter(adapter);


        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Each pull starts a new request, and if requests overlap, the one that returns last
        // decides the list because setLogs replaces it outright.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLogs();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_device_transfer_log);

        // The first load starts here without setRefreshing(true), so no spinner is shown for it.
        getData();
    }

    /**
     * Binds DeviceTransferInfo records to rows and keeps the list passed to setLogs as it is,
     * without copying it.
     */
    class TransferAdapter extends RecyclerView.Adapter<TransferAdapter.LogInfoHolder> {
        private List<DeviceTransferInfo> logs;

        @Override
        @NonNull
        public LogInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View oneCameraView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfer_log_info, parent, false);
            LogInfoHolder holder = new LogInfoHolder(oneCameraView);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull LogInfoHolder holder, int position) {
            // position always falls within 0 to logs.size() - 1, because getItemCount reports the
            // same list's size.
            DeviceTransferInfo info = logs.get(position);

            // Example: a transfer state of 2 gives the fail text in R.color.text_warn, and an
            // unknown value such as 5 falls to default and shows the none text in black.
            switch (info.getTransferState()) {
                case STATE_SUCCESS:
                    // Every branch sets the colour, because holders are recycled, and a row that
                    // was red for a failure would otherwise stay red.
                    holder.stateView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.black));
                    holder.stateView.setText(R.string.device_transfer_state_success);
                    break;
                case STATE_FAIL:
                    holder.stateView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.text_warn));
                    holder.stateView.setText(R.string.device_transfer_state_fail);
                    break;
                case STATE_TRANSFERRING:
                    holder.stateView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.black));
                    holder.stateView.setText(R.string.device_transfer_state_transferring);
                    break;
                case STATE_NONE:
                default:
                    holder.stateView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.black));
                    holder.stateView.setText(R.string.device_transfer_state_none);
                    break;
            }

            holder.deviceNameView.setText(info.getDeviceNickname());
            holder.deviceSnView.setText(info.getDeviceKey());
            holder.transferTimeView.setText(info.getCreateTime());
            holder.targetView.setText(info.getNewPhone());

            // The TF card field uses its own _tf strings, while the other three fields share the
            // plain state strings.
            switch (info.getFormatTfCardState()) {
                case STATE_SUCCESS:
                    holder.tfCardView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.black));
                    holder.tfCardView.setText(R.string.device_transfer_state_success_tf);
                    break;
                case STATE_FAIL:
                    holder.tfCardView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.text_warn));
                    holder.tfCardView.setText(R.string.device_transfer_state_fail_tf);
                    break;
                case STATE_TRANSFERRING:
                    holder.tfCardView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.black));
                    holder.tfCardView.setText(R.string.device_transfer_state_transferring_tf);
                    break;
                case STATE_NONE:
                default:
                    holder.tfCardView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.black));
                    holder.tfCardView.setText(R.string.device_transfer_state_none_tf);
                    break;
            }

            // getCardState is shown in the view whose id is view_transfer_4g_flow_value.
            switch (info.getCardState()) {
                case STATE_SUCCESS:
                    holder.flowView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.black));
                    holder.flowView.setText(R.string.device_transfer_state_success);
                    break;
                case STATE_FAIL:
                    holder.flowView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.text_warn));
                    holder.flowView.setText(R.string.device_transfer_state_fail);
                    break;
                case STATE_TRANSFERRING:
                    holder.flowView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.black));
                    holder.flowView.setText(R.string.device_transfer_state_transferring);
                    break;
                case STATE_NONE:
                default:
                    holder.flowView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.black));
                    holder.flowView.setText(R.string.device_transfer_state_none);
                    break;
            }

            switch (info.getUnattendedState()) {
                case STATE_SUCCESS:
                    holder.unattendedView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.black));
                    holder.unattendedView.setText(R.string.device_transfer_state_success);
                    break;
                case STATE_FAIL:
                    holder.unattendedView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.text_warn));
                    holder.unattendedView.setText(R.string.device_transfer_state_fail);
                    break;
                case STATE_TRANSFERRING:
                    holder.unattendedView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.black));
                    holder.unattendedView.setText(R.string.device_transfer_state_transferring);
                    break;
                case STATE_NONE:
                default:
                    holder.unattendedView.setTextColor(ContextCompat.getColor(DeviceTransferLogActivity.this, R.color.black));
                    holder.unattendedView.setText(R.string.device_transfer_state_none);
                    break;
            }
        }

        /**
         * Accepts null, which shows an empty list, and notifyDataSetChanged rebinds every row
         * because the list is swapped in one step.
         */
        public void setLogs(List<DeviceTransferInfo> ls) {
            logs = ls;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // logs is null until the first response sets it.
            if (logs == null) {
                return 0;
            }
            return logs.size();
        }


        /**
         * Looks up the eight value TextViews of one row once, so onBindViewHolder only sets text
         * and colour.
         */
        class LogInfoHolder extends RecyclerView.ViewHolder {
            private TextView stateView;
            private TextView deviceNameView;
            private TextView deviceSnView;
            private TextView transferTimeView;
            private TextView targetView;
            private TextView tfCardView;
            private TextView flowView;
            private TextView unattendedView;

            public LogInfoHolder(@NonNull View itemView) {
                super(itemView);

                stateView = itemView.findViewById(R.id.view_transfer_state_value);
                deviceNameView = itemView.findViewById(R.id.view_device_name_value);
                deviceSnView = itemView.findViewById(R.id.view_device_sn_value);
                transferTimeView = itemView.findViewById(R.id.view_transfer_time_value);
                targetView = itemView.findViewById(R.id.view_transfer_target_value);
                tfCardView = itemView.findViewById(R.id.view_tf_card_value);
                flowView = itemView.findViewById(R.id.view_transfer_4g_flow_value);
                unattendedView = itemView.findViewById(R.id.view_unattended_value);
            }
        }

    }


}
