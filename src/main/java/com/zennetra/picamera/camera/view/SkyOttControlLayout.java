/*
 * Adds a phone-call button to this view and starts a video call to the configured camera when it
 * is tapped. A tap goes through onClick, which checks the `calling` flag and the camera. startCall
 * then builds a CallRoomInfo, and createCallObservable turns it into JSON and runs the createRoom
 * request on an io thread. The result comes back on the main thread and either opens
 * VideoCallingActivity with the returned room or shows a toast. onBackground inflates the button
 * and is also run from the constructor, and the other lifecycle callbacks are empty.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.base.ActivityLifecycleListener;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.RequestBodies;
import com.zennetra.picamera.skyhttp.model.CallRoomInfo;
import com.zennetra.picamera.skyhttp.model.CallRoomResp;
import com.zennetra.picamera.skyhttp.model.CallReceiver;
import com.zennetra.picamera.tvtelephonecall.VideoCallingActivity;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Response;

public class SkyOttControlLayout extends ConstraintLayout implements View.OnClickListener, ActivityLifecycleListener {

    private View phoneCallButton;

    /**
     * Camera that the button calls. Until setPhoneCallCamera supplies one, onClick ignores taps.
     */
    private CameraInfo phoneCallCamera;

    public void setPhoneCallCamera(CameraInfo info) {
        phoneCallCamera = info;
    }

    /**
     * Set true by startCall before the request is subscribed, so repeated taps are dropped while
     * it is in flight. It is cleared on a successful HTTP response, in onError and in onComplete.
     */
    private boolean calling = false;

    public SkyOttControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating here means the button exists and has its click listener as soon as the view is
        // constructed from XML.
        onBackground();
    }

    /**
     * Builds a room request with the logged-in user as sender (type 1) and one receiver, cameraKey
     * (type 2), then subscribes to the request.
     */
    private void startCall(String cameraKey) {
        CallRoomInfo callInfo = new CallRoomInfo();
        String userId = App.getInstance().getUserInfo().getUserId();
        callInfo.setSender(userId);
        callInfo.setSenderType(1);
        List<CallReceiver> receiverList = new ArrayList<>();
        CallReceiver receiver = new CallReceiver();
        receiver.setReceiverId(cameraKey);
        receiver.setReceiverType(2);
        receiverList.add(receiver);
        callInfo.setReceivers(receiverList);
        calling = true;
        // The request blocks, so it runs on the io scheduler, while callbacks come back on the
        // main thread because they touch resources, toasts and start an activity.
        createCallObservable(callInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<CallRoomResp>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<CallRoomResp> callRoomRespResponse) {
                        String errMsg;
                        // Failure paths choose a message: HTTP failure gives the response's status
                        // message, a body that reports failure gives its message (or call_error if
                        // the body is null), and success without data gives call_error. A null
                        // response shows nothing.
                        if (callRoomRespResponse != null) {
                            if (callRoomRespResponse.isSuccessful()) {
                                calling = false;
                                CallRoomResp callRoomResp = callRoomRespResponse.body();
                                if (callRoomResp != null && callRoomResp.isSuccess()) {
                                    CallRoomInfo callRoomInfo = callRoomResp.getData();
                                    if (callRoomInfo != null) {
                                        // The returned room's receiver id is overwritten with the
                                        // current user's id before it is passed to the calling
                                        // screen.
                                        callRoomInfo.setReceiverId(userId);
                                        VideoCallingActivity.start(getContext(), callRoomInfo, true);
                                        // Returning here skips the toast below.
                                        return;
                                    } else {
                                        errMsg = getResources().getString(R.string.call_error);
                                    }
                                } else {
                                    errMsg = callRoomResp != null ? callRoomResp.getMessage()
                                            : getResources().getString(R.string.call_error);
                                }
                            } else {
                                errMsg = callRoomRespResponse.message();
                            }
                            ToastUtil.show(errMsg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        calling = false;
                        ToastUtil.show(getResources().getString(R.string.call_error));
                    }

                    @Override
                    public void onComplete() {
                        calling = false;
                    }
                });
    }

    @Override
    public void onBackground() {
        // Inflates with this view as parent, so the layout's views become children of this
        // ConstraintLayout. findViewById then requires the layout to contain view_phone_call_btn.
        ViewGroup.inflate(getContext(), R.layout.layout_ott_control, this);
        phoneCallButton = findViewById(R.id.view_phone_call_btn);
        phoneCallButton.setOnClickListener(this);
        setBackgroundResource(R.color.background);
    }

    /**
     * Cold observable whose work runs on each subscription. It builds the JSON body, calls
     * createRoom synchronously with execute(), emits the single Response and completes. A non-2xx
     * status still arrives through onNext as an unsuccessful Response, while an exception thrown
     * inside subscribe, such as an IO failure, is routed to onError.
     */
    public Observable<Response<CallRoomResp>> createCallObservable(CallRoomInfo callRoom) {
        return Observable.create(new ObservableOnSubscribe<Response<CallRoomResp>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<CallRoomResp>> emitter) throws Exception {
                if (callRoom == null) {
                    emitter.onError(null);
                    return;
                }
                JsonObject body = new JsonObject();
                body.addProperty("sender", callRoom.getSender());
                body.addProperty("senderType", callRoom.getSenderType());
                JsonArray receiversJa = new JsonArray();
                // getReceivers() must be non-null; each receiver becomes a {receiverId,
                // receiverType} object in the "receivers" array.
                for (CallReceiver receiver : callRoom.getReceivers()) {
                    JsonObject receiverJo = new JsonObject();
                    receiverJo.addProperty("receiverId", receiver.getReceiverId());
                    receiverJo.addProperty("receiverType", receiver.getReceiverType());
                    receiversJa.add(receiverJo);
                }
                body.add("receivers", receiversJa);
                body.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");

                RequestBody requestBody = RequestBodies.create(body);
                emitter.onNext(ApiClient.getShareService().createRoom(requestBody).execute());
                emitter.onComplete();
            }
        });
    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_phone_call_btn) {
            // The camera's room name is sent as the receiver id.
            if (!calling && phoneCallCamera != null) {
                startCall(phoneCallCamera.getRoomName());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void release() {

    }
}
