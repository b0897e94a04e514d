/*
 * Shows a QR code for sharing one camera. launch passes the camera's IoT id as an extra, and
 * getData turns that id back into a CameraInfo from the session holder and starts loadQrCode at
 * once. On a 200 response, the returned share key is drawn into an in-memory image, decoded to a
 * Bitmap and shown in the image view. initUI must have assigned that view before the response
 * arrives. A timeout, a failure and any non-200 code all end in the same error toast.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.model.ShareRequest;
import com.zennetra.picamera.skyhttp.ApiResponse;
import com.zennetra.picamera.request.RequestBuilder2;
import com.zennetra.picamera.request.RequestCallback;
import com.zennetra.picamera.request.RequestTask;
import com.zennetra.picamera.utils.DeviceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingQrCodeShareActivity extends BaseActivity {
    private static final String logTag = SettingQrCodeShareActivity.class.getSimpleName();
    private ImageView imageView;


    private CameraInfo device;

    /**
     * Sends one share request whose IoT id list holds only the current camera's id, taken from its
     * device info, so getData must have set device first. callbackOnMainThread returns true, so
     * every callback runs on the main thread and can touch views and show toasts directly.
     */
    private void loadQrCode() {
        RequestBuilder2<ShareRequest, Map> requestBuilder2 = new RequestBuilder2<>();
        ShareRequest request = new ShareRequest();
        List<String> iotIdList = new ArrayList<>();
        iotIdList.add(device.getDeviceInfo().getIotId());
        request.setIotIdList(iotIdList);
        requestBuilder2
                .setRequest(request)
                .execute(new RequestCallback<ShareRequest, Map>() {
                    @Override
                    public boolean callbackOnMainThread() {
                        return true;
                    }

                    @Override
                    public void onTimeout(RequestTask<ShareRequest> requestTask) {
                        Logger.debug(logTag, "onTimeout: ");
                        Toast.makeText(SettingQrCodeShareActivity.this, R.string.error_create_qr_code, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed(RequestTask<ShareRequest> requestTask, Exception e) {
                        Logger.debug(logTag, "onFailed: " + e);
                        Toast.makeText(SettingQrCodeShareActivity.this, R.string.error_create_qr_code, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(RequestTask<ShareRequest> requestTask, ApiResponse<Map> response) {
                        if (response.getCode() == 200) {
                            // The response data is parsed as an untyped Map (see getDataClass), so
                            // the key is looked up by name and cast to String.
                            String qrKey = (String) response.getData().get("qrKey");
                            Logger.debug(logTag, "onResponse: " + qrKey);
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            // The QR side length comes from a dimension resource converted to
                            // whole pixels, so the image scales with screen density.
                            int imageSize = getResources().getDimensionPixelOffset(R.dimen.lazydimen_610);
                            Logger.debug(logTag, "onResponse: " + imageSize);
                            // The QR image is written to memory and decoded straight back.
                            // BitmapFactory returns null for bytes it cannot decode, and the view
                            // would then show no image.
                            DeviceUtils.writeQrCode(qrKey, imageSize, output);
                            ByteArrayInputStream bais = new ByteArrayInputStream(output.toByteArray());
                            Bitmap bitmap = BitmapFactory.decodeStream(bais);
                            imageView.setImageBitmap(bitmap);
                            imageView.setVisibility(View.VISIBLE);
                            // Closing byte-array streams has no effect in java.io; the try block
                            // exists only because close declares IOException.
                            try {
                                bais.close();
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Logger.error(logTag, "onResponse: code = " + response.getCode());
                            Toast.makeText(SettingQrCodeShareActivity.this, R.string.error_create_qr_code, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Tells the request layer to parse the response data as a plain Map, which
                    // onResponse then reads by key.
                    @Override
                    public Class<Map> getDataClass() {
                        return Map.class;
                    }
                });
    }

    /**
     * Only the IoT id travels in the intent; the new screen looks the camera up again from the
     * session holder.
     */
    public static void launch(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingQrCodeShareActivity.class);
        intent.putExtra("extra_iot_id", device.getIotId());
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        if(getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(logTag, "deviceId: " + deviceId);

            device = App.getInstance().getSessionHolder().getCameraById(deviceId);

            loadQrCode();
        }
    }

    @Override
    protected void initUI() {
        imageView = findViewById(R.id.view_qr_code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_qrcode_share);
        getData();
    }
}
