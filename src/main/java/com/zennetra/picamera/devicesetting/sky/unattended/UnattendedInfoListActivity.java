/*
 * Lists the unattended call records of one camera and opens a record's video on tap. getData
 * resolves the camera from the session by "extra_iot_id", then starts a VIP status query and the
 * record fetch together. The query sets cloudVipExpired, and openVideo reads that flag to pick the
 * cloud player or the device player. showMessages builds the adapter and decoration from the
 * fetched records, or shows the empty hint when there are none.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.ItemClickListener;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.tabmessage.LinearLayoutManagerWrap;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.skyhttp.model.CallRecord;
import com.zennetra.picamera.skyhttp.model.MessageList;
import com.zennetra.picamera.skyhttp.device.DeviceInfoLoader;
import com.zennetra.picamera.skyhttp.device.ResultCallback;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class UnattendedInfoListActivity extends BaseActivity  {

    private static final String TAG = UnattendedInfoListActivity.class.getSimpleName();


    private CameraInfo device;

    private LoadingView loadingView;
    private View noMsgHint;
    private RecyclerView messageList = null;
    private UnattendedMessageAdapter messageAdapter;
    private TextView messageTips;

    /**
     * True only after the VIP query reports status 1. It is false before the answer arrives and
     * after a failure, so a tap in that window opens the device player.
     */
    private boolean cloudVipExpired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_unattended_list);

        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent == null) {
            Logger.error(TAG, "getData. intent is null");
            return;
        }

        String iotId = intent.getStringExtra("extra_iot_id");
        Logger.debug(TAG, "iotId: " + iotId);

        device = App.getInstance().getSessionHolder().getCameraById(iotId);

        // Runs alongside loadMessages with no ordering between the two replies.
        refreshVipExpireInfo();


        // loadMessages shows loadingView, so initUI must have bound the views before getData runs.
        loadMessages(device.getRootCamera().getDeviceName());
    }

    @Override
    protected void initUI() {
        loadingView = findViewById(R.id.view_loading);
        noMsgHint = findViewById(R.id.view_no_msg_hint);
        messageList = findViewById(R.id.view_message_list);
        messageTips = findViewById(R.id.view_message_tips);
    }


    /**
     * The position indexes the adapter's own list, which is the same list passed to showMessages.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(ViewGroup parent, View view, int position) {
            List<CallRecord> data = messageAdapter.getMessages();
            CallRecord message = data.get(position);

            openVideo(device, message);
        }
    };


    // Plays the recording from the cloud when the flag is set, otherwise from the device
    private void openVideo(CameraInfo device, CallRecord message) {

        if ( this.cloudVipExpired) {
            UnattendedCloudVideoActivity.launch(this, device, message);
        } else {
            UnattendedPVRVideoActivity.launch(this, device, message);
        }

    }

    private void refreshVipExpireInfo() {
        cloudVipExpired = false;
        DeviceInfoLoader.loadDeviceInfo(device, new ResultCallback() {
            @Override
            public void onResult(com.zennetra.picamera.bean.vip.VipInfo info) {
                Logger.debug(TAG, "refreshCloudVipExpireInfo, queryVipExpire(), info : " + info.toString());

                // Any status other than 1 leaves the flag false.
                cloudVipExpired = (info.getVipStatus() == 1);
            }

            @Override
            public void onFailed(int sdkErrorCode, String msg) {
                cloudVipExpired = false;
                Logger.debug(TAG, "refreshCloudVipExpireInfo, onFailed(), msg : " + msg);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Registered with compositeDisposable alongside the activity's other
                // subscriptions.
                compositeDisposable.add(disposable);
            }
        });
    }

    private void loadMessages(String devKey) {
        loadingView.setVisibility(View.VISIBLE);

        // Fetched in one call with arguments 0 and 490. No further pages are requested, so the
        // list holds only the records of this reply.
        addDisposable(ApiClient.getInstance().getUnattendedCallLogPage(devKey, 0, 490)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse<MessageList>>(){
                        @Override
                        public void accept(ApiResponse<MessageList> listApiResponse) throws Exception {
                            // A 200 code with null data counts as failure. A 200 reply with null
                            // or empty records reaches showMessages, which shows the empty hint.
                            if (listApiResponse.getCode() == 200 && listApiResponse.getData() != null) {
                                showMessages(listApiResponse.getData().getRecords());
                            } else {
                                ToastUtil.show(UnattendedInfoListActivity.this.getResources().getString(R.string.get_info_failed));
                            }
                            // Hidden in both branches and in the error consumer, so the spinner
                            // ends with the request either way.
                            loadingView.setVisibility(View.GONE);
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();

                            ToastUtil.show(UnattendedInfoListActivity.this.getResources().getString(R.string.get_info_failed));
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                ));
    }

    /**
     * Builds a new layout manager, adapter and decoration on each call, and gives the decoration
     * the same list that the adapter shows.
     */
    private void showMessages(List<CallRecord> messages) {
        if (messages != null && messages.size() > 0) {
            LinearLayoutManagerWrap layoutManager = new LinearLayoutManagerWrap(this, RecyclerView.VERTICAL, false);
            messageList.setLayoutManager(layoutManager);
            messageAdapter = new UnattendedMessageAdapter(messages);
            messageList.setAdapter(messageAdapter);
            messageList.setAnimation(null);
            messageAdapter.setItemClickListener(itemClickListener);

            UnattendedMessageGroupItemDecoration itemDecoration = new UnattendedMessageGroupItemDecoration(this);
            itemDecoration.setData(messages);
            messageList.addItemDecoration(itemDecoration);

            messageAdapter.notifyDataSetChanged();

            noMsgHint.setVisibility(View.GONE);
            messageList.setVisibility(View.VISIBLE);
            messageTips.setVisibility(View.VISIBLE);
        } else {
            noMsgHint.setVisibility(View.VISIBLE);
            messageList.setVisibility(View.GONE);
            messageTips.setVisibility(View.GONE);
        }
    }

    /**
     * Passes only the iot id; getData resolves the camera again from the session holder.
     */
    public static void start(Context context, CameraInfo camera) {
        Intent intent = new Intent(context, UnattendedInfoListActivity.class);
        intent.putExtra("extra_iot_id", camera.getIotId());
        context.startActivity(intent);
    }
}
