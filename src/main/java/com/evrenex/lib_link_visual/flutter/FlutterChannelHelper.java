/*
 * Bridges native screens and Flutter pages through the Fusion library and one method channel. init
 * must run first: it installs Fusion with the route delegate and opens the channel on Fusion's
 * engine. openPage needs that channel to send image data, and dispose clears it before
 * uninstalling Fusion. openPage turns local asset images into PNG bytes and sends them over the
 * channel, then pushes the Flutter route with the device list and the remaining image paths as
 * JSON.
 */
package com.evrenex.lib_link_visual.flutter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrenex.lib_link_visual.CustomFusionActivity;
import com.evrenex.lib_link_visual.plugin.AliIotHub;
import com.google.gson.Gson;
import com.gtbluesky.fusion.Fusion;
import com.gtbluesky.fusion.FusionNavigator;
import com.gtbluesky.fusion.FusionRouteDelegate;
import com.gtbluesky.fusion.container.FusionContainers;
import com.gtbluesky.fusion.container.FusionFragment;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterChannelHelper {
    /**
     * Null until init runs, and null again after dispose.
     */
    private static MethodChannel channel; // flutter 的通信类


    // 读取 asset 中的图片并转为 PNG 字节数据
    private static byte[] image2Bytes(Context context, String assetPath) {
        try {
            InputStream inputStream = context.getResources().getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, null);
            inputStream.close();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing asset or an image that cannot be decoded, yields
            // null, and openPage still stores that null under its key.
            return null;
        }
    }


    // 创建 fragment
    public static FusionFragment createFusionFragment(String pageRoute, Map<String, ?> arguments) {
        return FusionContainers.buildFusionFragment(FusionFragment.class, pageRoute, arguments);
    }

    // 打开 flutter 页面
    public static void openPage(Context context, String pageRoute, final List<AliIotHub.AliDeviceInfo> list, final Map<String, String> imgPathList) {
        // 将本地 asset 图片读取为字节数据
        Map<String, byte[]> img2DataList = new HashMap<>();
        for (Map.Entry<String, String> entry : imgPathList.entrySet()) {
            String path = entry.getValue();
            // Only paths containing android_asset are read here; any other path stays in the map
            // and is sent to Flutter as a path.
            if (path.contains("android_asset")) {
                String imgAssetAndroid = "android_asset";
                // 将 android_asset 之后的路径提出来读取图片数据
                int indexImgAssetAndroid = path.indexOf(imgAssetAndroid);
                String imgAssedName = path.substring(indexImgAssetAndroid + imgAssetAndroid.length() + 1);
                img2DataList.put(entry.getKey(), image2Bytes(context, imgAssedName));
            }
        }

        // 将已读取的图片从准备发送的路径列表中去除
        for (Map.Entry<String, byte[]> img2Data: img2DataList.entrySet()) {
            // This edits the caller's map, so after openPage it holds only the paths that were not
            // read as assets.
            imgPathList.remove(img2Data.getKey());
        }

        // 将图片数据发送给 flutter
        if (img2DataList.size() > 0) {
            channel.invokeMethod("getImgDataList", img2DataList);
        }

        Gson gson = new Gson();
        Map<String, Object> args = new HashMap<>();
        args.put("list", gson.toJson(list));
        args.put("imgPathList", gson.toJson(imgPathList));
        // Only the detail page also receives the current screen orientation.
        if (pageRoute.equals("/detail")) {
            args.put("ori", context.getResources().getConfiguration().orientation);
        }

        FusionNavigator.push(pageRoute, args);
    }

    // 打开 activity
    public static void openActivity(Context context, String pageRoute, Map<String, ?> arguments) {
        Intent intent = FusionContainers.buildFusionIntent(context, CustomFusionActivity.class, pageRoute, arguments);
        // Lets the activity start from a context that is not an activity, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 处理分享与回放跳转
    public static void handleShare(Context context, String pageRoute, Map<String, ?> arguments) {
        // The target activity is resolved from the action string in the arguments, and the iot id
        // is passed as the extra_iot_id extra.
        if (pageRoute.equals("deviceShare") || pageRoute.equals("openPlayback")) {
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName()); // 限定在本应用内跳转
            intent.setAction((String) arguments.get("action"));
            intent.putExtra("extra_iot_id", (String) arguments.get("extra_iot_id"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            AliIotHub.ApiResult apiResult = new AliIotHub.ApiResult();
            apiResult.setSuccess(true);
            apiResult.setMessage("");
        }
    }

    // 初始化
    public static void init(Application application, FusionRouteDelegate router) {
        // 1.init fusion
        Fusion.install(application, router);
        // 2.bind channels
        BinaryMessenger messenger = Fusion.getEngine().getDartExecutor().getBinaryMessenger();

        // 3.创建与 flutter 通信的 channel
        channel = new MethodChannel(messenger, "CzfFlutterChannel");
    }

    // 资源释放
    public static void dispose() {
        // dispose needs a prior init, since it calls a method on channel.
        channel.setMethodCallHandler(null);
        channel = null;

        Fusion.uninstall();
    }
}
