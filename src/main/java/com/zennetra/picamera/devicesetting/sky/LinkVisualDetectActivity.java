/*
 * Debug screen that sends three kinds of detect requests for one camera and only logs the replies.
 * getData finds the camera through the session holder using the IoT id that start put in the
 * intent. Each button calls one query method, which builds a request from the camera's IoT id. For
 * the task and batch result requests, it also adds an algorithm id read from the text field. Each
 * request runs through RequestBuilder2 with callbacks on the main thread. The result button has no
 * action.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.request.TaskResponse;
import com.zennetra.picamera.iot.detect.ApkInstallResult;
import com.zennetra.picamera.iot.detect.TaskRequest;
import com.zennetra.picamera.iot.detect.BatResultRequest;

public class LinkVisualDetectActivity extends BaseActivity implements View.OnClickListener {

    private CameraInfo device;
    private EditText editInput;

    /**
     * Only the IoT id travels in the intent, and the camera object is looked up again from the
     * session in getData.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, LinkVisualDetectActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            // Every query method calls device.getIotId(), so the camera must be found here before
            // any button is pressed.
            device = App.getInstance().getSessionHolder().getCameraById(iotId);
        }
    }

    @Override
    protected void initUI() {
        editInput = (EditText) findViewById(R.id.edit_input);

        findViewById(R.id.view_ability).setOnClickListener(LinkVisualDetectActivity.this);
        findViewById(R.id.view_task).setOnClickListener(LinkVisualDetectActivity.this);
        findViewById(R.id.view_result).setOnClickListener(LinkVisualDetectActivity.this);
        findViewById(R.id.view_bat_result).setOnClickListener(LinkVisualDetectActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_ability:
                queryAbility();
                break;
            case R.id.view_task:
                queryTask();
                break;
            // This button is wired in initUI but does nothing.
            case R.id.view_result:
                break;
            case R.id.view_bat_result:
                queryBatResult();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkvisual_detect);
        getData();
    }

    /**
     * Sends an ApkInstallResult request that carries only the IoT id. The reply is read as a
     * String and logged.
     */
    private void queryAbility() {
        RequestBuilder2<ApkInstallResult, String> requestBuilder = new RequestBuilder2<>();
        ApkInstallResult req = new ApkInstallResult();
        req.setIotId(device.getIotId());
        // With callbackOnMainThread returning true, all four callbacks run on the UI thread, and
        // every outcome (timeout, failure or response) ends in isStartedState.
        requestBuilder.setRequest(req).execute(new RequestCallback<ApkInstallResult, String>() {
            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onTimeout(RequestTask<ApkInstallResult> task) {
                Logger.d(TAG,"onResponse: Timeout");
                isStartedState();
            }

            @Override
            public void onFailed(RequestTask<ApkInstallResult> task, Exception e) {
                Logger.d(TAG,"onFailed: "+e.getMessage());
                isStartedState();
            }

            @Override
            public void onResponse(RequestTask<ApkInstallResult> task, TaskResponse<String> response) {
                Logger.d(TAG,"respond:"+response);
                isStartedState();
            }

            @Override
            public Class<String> getResponseClass() {
                return String.class;
            }
        });
    }

    private void queryTask() {
        RequestBuilder2<TaskRequest, String> requestBuilder = new RequestBuilder2<>();
        TaskRequest req = new TaskRequest();
        req.setIotId(device.getIotId());
        // Input "1", "2", "4" or "8" selects the algorithm; anything else falls back to 1
        if(TextUtils.equals(editInput.getText().toString(), "1")) {
            req.setAlgoId(1);
        } else if(TextUtils.equals(editInput.getText().toString(), "2")) {
            req.setAlgoId(2);
        }else if(TextUtils.equals(editInput.getText().toString(), "4")) {
            req.setAlgoId(4);
        }else if(TextUtils.equals(editInput.getText().toString(), "8")) {
            req.setAlgoId(8);
        }else{
            // TextUtils.equals needs the exact text, so "3", "02", " 2" or an empty field all end
            // here with algoId 1.
            req.setAlgoId(1);
        }
        requestBuilder.setRequest(req).execute(new RequestCallback<TaskRequest, String>() {
            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onTimeout(RequestTask<TaskRequest> task) {
                Logger.d(TAG,"onResponse: Timeout");
                isStartedState();
            }

            @Override
            public void onFailed(RequestTask<TaskRequest> task, Exception e) {
                Logger.d(TAG,"onFailed: "+e.getMessage());
                isStartedState();
            }

            @Override
            public void onResponse(RequestTask<TaskRequest> task, TaskResponse<String> response) {
                Logger.d(TAG,"respond:"+response);
                isStartedState();
            }

            @Override
            public Class<String> getResponseClass() {
                return String.class;
            }
        });
    }


    /**
     * Uses the same input-to-algoId mapping as queryTask and adds a fixed page size, with no page
     * index set.
     */
    private void queryBatResult() {
        RequestBuilder2<BatResultRequest, String> requestBuilder = new RequestBuilder2<>();
        BatResultRequest req = new BatResultRequest();
        req.setIotId(device.getIotId());
        if(TextUtils.equals(editInput.getText().toString(), "1")) {
            req.setAlgoId(1);
        } else if(TextUtils.equals(editInput.getText().toString(), "2")) {
            req.setAlgoId(2);
        }else if(TextUtils.equals(editInput.getText().toString(), "4")) {
            req.setAlgoId(4);
        }else if(TextUtils.equals(editInput.getText().toString(), "8")) {
            req.setAlgoId(8);
        }else{
            req.setAlgoId(1);
        }
        // Asks for up to 100 results in one page.
        req.setPageSize(100);
        // Uses the same callback shape as the other queries, so the reply is only logged.
        requestBuilder.setRequest(req).execute(new RequestCallback<BatResultRequest, String>() {
            @Override
            public boolean callbackOnMainThread() {
                return true;
            }

            @Override
            public void onTimeout(RequestTask<BatResultRequest> task) {
                Logger.d(TAG,"onResponse: Timeout");
                isStartedState();
            }

            @Override
            public void onFailed(RequestTask<BatResultRequest> task, Exception e) {
                Logger.d(TAG,"onFailed: "+e.getMessage());
                isStartedState();
            }

            @Override
            public void onResponse(RequestTask<BatResultRequest> task, TaskResponse<String> response) {
                Logger.d(TAG,"respond:"+response);
                isStartedState();
            }

            @Override
            public Class<String> getResponseClass() {
                return String.class;
            }
        });
    }

}
