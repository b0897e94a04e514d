/*
 * Connects two Flutter method-channel APIs to device IoT calls and to per-device video players
 * that render into Flutter textures. On engine attach it registers itself as the handler for both
 * channels and creates an IotBridge, a background HandlerThread and two maps keyed by iotId: one
 * of texture entries and one of PlayerWrapper objects. initPlayer creates or reuses the texture
 * entry on the calling thread, then hands player creation to the worker thread, which replies on
 * the main looper. The other playback calls look up the player directly and reply with the
 * player's result code. Device and file calls are handed to the IotBridge, and engine detach
 * releases everything.
 */
package com.evrenex.lib_link_visual;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrenex.lib_link_visual.bridge.IotBridge;
import com.evrenex.lib_link_visual.bridge.PlayerWrapper;
import com.evrenex.lib_link_visual.log.FlutterLog;
import com.evrenex.lib_link_visual.plugin.AliIotHub;
import com.evrenex.lib_link_visual.plugin.IotHubChannel;
import com.evrenex.lib_link_visual.plugin.PlayerChannel;
import com.evrenex.lib_link_visual.plugin.PluginCalls;
import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class Player implements FlutterPlugin, ActivityAware, AliIotHub.IotApi, PluginCalls.VideoHost {

    // ***********************************************************************************  GENERALS
    private Map<String, TextureRegistry.SurfaceTextureEntry> textures;
    /**
     * Maps iotId to the player drawing into that device's texture. Entries are put only by the
     * worker thread in handleMessage, and removed there, in disposePlayer and on engine detach;
     * the channel methods read it from their own thread.
     */
    private Map<String, PlayerWrapper> players;
    /**
     * Created in onAttachedToEngine, so the activity callbacks and every IoT call that use it
     * depend on the engine having attached first.
     */
    private IotBridge deviceBridge;
    private Context context;

    //  *******************************************************************************  FOR THREAD
    // 为 initPlayer() 开设新的线程处理
    private HandlerThread handlerThread;
    /**
     * Bound to handlerThread's looper, so handleMessage runs off the thread that called
     * initPlayer.
     */
    private Handler handler;
    /**
     * The only message code handleMessage acts on; any other what value is ignored.
     */
    public static final int MSG_INIT_PLAYER = 0xFF;

    /**
     * May still be null when a player is built if no activity has attached yet; it is passed as-is
     * into each new PlayerWrapper.
     */
    private Activity activity;
    /**
     * Kept from the binding so initPlayer can create surface textures later, outside this
     * callback.
     */
    private TextureRegistry textureRegistry;

    // *******************************************************************************************************
    // *******************************************************************************************************
    // ***************************************** FLUTTER LIFECYCLE *******************************************
    // *******************************************************************************************************
    // *******************************************************************************************************

    /**
     * Iot 实例化
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 onAttachedToEngine");

        BinaryMessenger binaryMessenger = binding.getBinaryMessenger();
        textureRegistry = binding.getTextureRegistry();

        // Concurrent maps, because the worker thread writes players while channel calls read both
        // maps from another thread.
        this.textures = new ConcurrentHashMap<>();
        this.players = new ConcurrentHashMap<>();
        this.context = binding.getApplicationContext();
        LinkVisualManager.getInstance().attach(context);

        // Passing this makes the plugin the handler for both APIs; onDetachedFromEngine passes
        // null to the same setup calls.
        IotHubChannel.setup(binaryMessenger, this);
        PlayerChannel.setup(binaryMessenger, this);

        deviceBridge = new IotBridge();
        deviceBridge.attach(context, binaryMessenger);

        // Started before the handler below is built, since getLooper needs a running thread.
        handlerThread = new HandlerThread("LibLinkVisualPlugin");
        handlerThread.start();

        //创建工作线程的处理者
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {

                switch (msg.what) {
                    case MSG_INIT_PLAYER:
                        // Unchecked cast; initPlayer always stores its ResultCallback<Long> in
                        // msg.obj for this code.
                        PluginCalls.ResultCallback<Long> callback = (PluginCalls.ResultCallback<Long>) msg.obj;

                        Gson gson = new Gson();
                        final Bundle data = msg.getData();
                        data.getString("param");
                        // The config arrives as JSON in the bundle under "param" and is rebuilt
                        // here with Gson, so the worker uses its own PlaybackConfig instance.
                        PluginCalls.PlaybackConfig config = gson.fromJson(data.getString("param"), PluginCalls.PlaybackConfig.class);
                        String iotId = config.getIotId();
                        FlutterLog.debug("P2pTextureWidget 【plugin】 initPlayer 【START】  iotId:%s,textureType:%s", iotId, config.getTextureType());

                        // This relies on initPlayer having put an entry for this iotId first; with
                        // no entry, the call is answered with an error.
                        final TextureRegistry.SurfaceTextureEntry textureEntry = textures.get(iotId);
                        // The entry can be gone if disposePlayer or engine detach ran between
                        // initPlayer and this message, so the caller gets an error instead of a
                        // texture id.
                        if (textureEntry == null) {
                            new Handler(Looper.getMainLooper()).post(() -> callback.error(new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放")));
                            break;
                        }
                        final SurfaceTexture texture = textureEntry.surfaceTexture();
                        // The config's width and height set the texture's buffer size, truncated
                        // to int; for example 1280.0 by 720.0 becomes 1280 by 720.
                        texture.setDefaultBufferSize(config.getWidth().intValue(), config.getHeight().intValue());

                        // This id is what Flutter uses to show the texture; it stays the same
                        // across re-initialisation because the texture entry is reused.
                        long id = textureEntry.id();

                        // 若该设备下 player 已存在，则在重新初始化前，先将其释放
                        PlayerWrapper previous = players.remove(iotId);
                        // Re-initialising the same iotId: for example, a second initPlayer for a
                        // device whose texture id is 3 releases the old player, builds a new one
                        // on the same texture and replies 3 again.
                        if (previous != null) {
                            previous.release();
                        }

                        // The new player draws into the texture fetched above and gets the shared
                        // deviceBridge and the current activity.
                        PlayerWrapper playerWrapper = new PlayerWrapper(context, activity, deviceBridge, texture, config);
                        players.put(iotId, playerWrapper);

                        // The reply is posted to the main looper rather than sent from this worker
                        // thread.
                        new Handler(Looper.getMainLooper()).post(() -> callback.success(id));

                        FlutterLog.debug("P2pTextureWidget 【plugin】 initPlayer 【END】  iotId:%s,   id:%s ,textureType:%s", iotId, id, config.getTextureType());
                        break;
                    default:
                        break;
                }
            }

        };
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

        FlutterLog.debug("P2pTextureWidget 【plugin】 onDetachedFromEngine");
        // remove handler
        handler.removeCallbacksAndMessages(null);
        // Queued messages were removed on the line above, so at most an initPlayer already running
        // finishes before the loop stops.
        handlerThread.quitSafely();

        // Null handlers unregister this plugin from both channels.
        IotHubChannel.setup(binding.getBinaryMessenger(), null);
        PlayerChannel.setup(binding.getBinaryMessenger(), null);

        deviceBridge.dispose();

        // Players are released before the textures they draw into, the same order disposePlayer
        // uses.
        for (PlayerWrapper playerWrapper : players.values()) {
            playerWrapper.release();
        }
        for (TextureRegistry.SurfaceTextureEntry textureEntry : textures.values()) {
            textureEntry.release();
        }
        // Both maps are emptied so a later attach starts from nothing; context and activity are
        // dropped as well.
        textures.clear();
        players.clear();
        context = null;
        activity = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 ACTIVITY onAttachedToActivity");
        // The activity is stored here for players built later and also handed to deviceBridge.
        activity = binding.getActivity();
        deviceBridge.setActivity(activity);
    }

    @Override
    public void onDetachedFromActivity() {
        // Only logs. The activity reference is kept until the engine detaches or another activity
        // attaches.
        FlutterLog.debug("P2pTextureWidget 【plugin】 ACTIVITY onDetachedFromActivity");
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 ACTIVITY onReattachedToActivityForConfigChanges");
        // A configuration change hands over a new activity, which replaces the stored one in the
        // same way as a first attach.
        activity = binding.getActivity();
        deviceBridge.setActivity(activity);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Only logs, like onDetachedFromActivity; activity keeps the old reference until the
        // reattach above.
        FlutterLog.debug("P2pTextureWidget 【plugin】 ACTIVITY onDetachedFromActivityForConfigChanges");
    }


    // *******************************************************************************************************
    // *******************************************************************************************************
    // ******************************* IotApi Implement（Iot） ***************************************
    // *******************************************************************************************************
    // *******************************************************************************************************

    @Override
    public void getSdkVersion(AliIotHub.ResultCallback<String> result) {
        result.success(LinkVisualManager.getInstance().getSdkVersion());
    }

    @Override
    public void getAppVersion(AliIotHub.ResultCallback<String> result) {
        result.success(LinkVisualManager.getInstance().getAppVersion());
    }

    @Override
    public void getStatus(@NonNull String iotId, AliIotHub.ResultCallback<Void> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 getStatus  【START】 iotId: %s", iotId);
        // The result is completed with null as soon as queryStatus returns, so the reply itself
        // carries no status.
        deviceBridge.queryStatus(iotId);
        result.success(null);
        FlutterLog.debug("P2pTextureWidget 【plugin】 getStatus  【END】 iotId: %s", iotId);
    }

    @Override
    public void getDeviceProperty(@NonNull String iotId, AliIotHub.ResultCallback<Void> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 getDeviceProperty  【START】 iotId: %s", iotId);
        // As in getStatus, the reply is an empty success sent after queryProperties returns.
        deviceBridge.queryProperties(iotId);
        result.success(null);
        FlutterLog.debug("P2pTextureWidget 【plugin】 getDeviceProperty  【END】 iotId: %s", iotId);
    }

    @Override
    public void getDeviceList(AliIotHub.ResultCallback<List<AliIotHub.AliDeviceInfo>> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 getDeviceList  【START】");
        // The list from LinkVisualManager is sent back unchanged.
        List<AliIotHub.AliDeviceInfo> devices = LinkVisualManager.getInstance().getDeviceList();
        result.success(devices);
        FlutterLog.debug("P2pTextureWidget 【plugin】 getDeviceList  【END】 iotId: %s", devices);
    }

    @Override
    public void ioTApiProxy(@NonNull String iotPath, @NonNull String params, @NonNull String apiVersion, @NonNull Boolean iotAuth, AliIotHub.ResultCallback<AliIotHub.ApiResult> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 ioTApiProxy  【START】 path: %s ,param:%s  ,apiVersion:%s ,iotAuth:%s", iotPath, params, apiVersion, iotAuth);
        // Completing result is left to deviceBridge; this method never touches it, so the END log
        // marks only the hand-off.
        deviceBridge.callIotApi(iotPath, params, apiVersion, iotAuth, result);
        FlutterLog.debug("P2pTextureWidget 【plugin】 ioTApiProxy  【END】】 path: %s ", iotPath);
    }

    @Override
    public void invokeService(@NonNull String iotId, @NonNull String param, AliIotHub.ResultCallback<AliIotHub.ApiResult> result) {
        // Calls whose param contains this text are neither logged here nor at the end, but are
        // still forwarded.
        if (!param.contains("TI_GET_TEMPDATA")) {
            FlutterLog.debug("P2pTextureWidget 【plugin】 invokeService  【START】 iotId: %s, param:%s", iotId, param);
        }

        // The result is passed on to deviceBridge, which is responsible for completing it.
        deviceBridge.invokeDeviceService(iotId, param, result);

        if (!param.contains("TI_GET_TEMPDATA")) {
            FlutterLog.debug("P2pTextureWidget 【plugin】 invokeService  【END】 iotId: %s", iotId);
        }
    }

    // *******************************************************************************************************
    // *******************************************************************************************************
    // ******************************* VideoHost Implement（Call） **************************************
    // *******************************************************************************************************
    // *******************************************************************************************************


    @Override
    public void getTextureId(@NonNull String iotId, PluginCalls.ResultCallback<Long> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 getTextureId  【START】 iotId: %s", iotId);
        final PlayerWrapper playerWrapper = players.get(iotId);
        // With no player this replies success with -1 rather than an error, unlike the other
        // player calls, and only logs the error.
        if (playerWrapper == null) {
            result.success(-1L);
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            FlutterLog.error("P2pTextureWidget 【plugin】 getTextureId  【END】 iotId: " + iotId, throwable);
        } else {
            // A player is put only after its texture entry was found in textures, so the entry is
            // expected to be present here.
            long id = Objects.requireNonNull(textures.get(iotId)).id();
            result.success(id);
            FlutterLog.debug("P2pTextureWidget 【plugin】 getTextureId  【END】 iotId: %s", iotId);
        }
    }

    @Override
    public void initPlayer(@Nullable PluginCalls.PlaybackConfig config, PluginCalls.ResultCallback<Long> result) {
        // The texture entry must be in the map before the message is sent, because the handler
        // thread looks it up by iotId and requireNonNull throws if it is absent. Creating it here,
        // on the calling thread (or keeping the one already there), is what lets the worker find it.
        if (!textures.containsKey(config.getIotId())) {
            // An existing entry is kept, so repeated initPlayer calls for one iotId keep the same
            // texture and id.
            textures.put(config.getIotId(), textureRegistry.createSurfaceTexture());
        }
        // obtainMessage targets handler, so sendMessage below queues the work on the worker
        // thread.
        Message msg = handler.obtainMessage();
        msg.what = MSG_INIT_PLAYER;
        msg.obj = result;
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        // The config is carried as a JSON string in the bundle and rebuilt by handleMessage.
        String json = gson.toJson(config);
        bundle.putString("param", json);
        msg.setData(bundle);

        // The result is not completed here. handleMessage completes it later, posting the reply
        // back to the main thread.
        handler.sendMessage(msg);
    }

    @Override
    public void startVideo(@NonNull String iotId, PluginCalls.ResultCallback<Long> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 startVideo  【START】 iotId: %s", iotId);
        final PlayerWrapper playerWrapper = players.get(iotId);
        if (playerWrapper == null) {
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            result.error(throwable);
            FlutterLog.error("P2pTextureWidget 【plugin】 startVideo  【END】 iotId: " + iotId, throwable);
        } else {
            // start goes through the wrapper itself, while pause, resume and state go through
            // getPlayer; the reply is the numeric value of the returned code.
            long errCode = playerWrapper.start().getValue();
            result.success(errCode);
            FlutterLog.debug("P2pTextureWidget 【plugin】 startVideo  【END】 iotId: %s", iotId);
        }
    }


    @Override
    public void pauseVideo(@NonNull String iotId, PluginCalls.ResultCallback<Long> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 pauseVideo  【START】 iotId: %s", iotId);
        final PlayerWrapper playerWrapper = players.get(iotId);
        if (playerWrapper == null) {
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            result.error(throwable);
            FlutterLog.error("P2pTextureWidget 【plugin】 pauseVideo  【END】 iotId: " + iotId, throwable);
        } else {
            // The reply is the numeric value of the code returned by pause.
            long errCode = playerWrapper.getPlayer().pause().getValue();
            result.success(errCode);
            FlutterLog.debug("P2pTextureWidget 【plugin】 pauseVideo  【END】 iotId: %s", iotId);
        }
    }

    @Override
    public void resumeVideo(@NonNull String iotId, PluginCalls.ResultCallback<Long> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 resumeVideo  【START】 iotId: %s", iotId);
        final PlayerWrapper playerWrapper = players.get(iotId);
        if (playerWrapper == null) {
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            result.error(throwable);
            FlutterLog.error("P2pTextureWidget 【plugin】 resumeVideo  【END】 iotId: " + iotId, throwable);
        } else {
            long errCode = playerWrapper.getPlayer().resume().getValue();
            result.success(errCode);
            FlutterLog.debug("P2pTextureWidget 【plugin】 resumeVideo  【END】 iotId: %s", iotId);
        }
    }

    @Override
    public void stopVideo(@NonNull String iotId, PluginCalls.ResultCallback<Long> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 stopVideo  【START】 iotId: %s", iotId);
        final PlayerWrapper playerWrapper = players.get(iotId);
        if (playerWrapper == null) {
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            result.error(throwable);
            FlutterLog.error("P2pTextureWidget 【plugin】 stopVideo  【END】 iotId: " + iotId, throwable);
        } else {
            // Like start, stop is called on the wrapper and its code value is returned.
            long errCode = playerWrapper.stop().getValue();
            result.success(errCode);
            FlutterLog.debug("P2pTextureWidget 【plugin】 stopVideo  【END】 iotId: %s", iotId);
        }
    }

    @Override
    public void getPlayerState(@NonNull String iotId, PluginCalls.ResultCallback<Long> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 getPlayerState  【START】 iotId: %s", iotId);
        final PlayerWrapper playerWrapper = players.get(iotId);
        if (playerWrapper == null) {
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            result.error(throwable);
            FlutterLog.error("P2pTextureWidget 【plugin】 getPlayerState  【END】 iotId: " + iotId, throwable);
        } else {
            // The state is sent as the numeric value of the returned state, not as an error code.
            long errCode = playerWrapper.getPlayer().getPlayerState().getValue();
            result.success(errCode);
            FlutterLog.debug("P2pTextureWidget 【plugin】 getPlayerState  【END】 iotId: %s", iotId);
        }
    }

    @Override
    public void getDurationMs(@NonNull String iotId, PluginCalls.ResultCallback<Long> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 getDurationMs  【START】 iotId: %s", iotId);
        final PlayerWrapper playerWrapper = players.get(iotId);
        if (playerWrapper == null) {
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            result.error(throwable);
            FlutterLog.error("P2pTextureWidget 【plugin】 getDurationMs  【END】 iotId: " + iotId, throwable);
        } else {
            // Replies with the player's duration as a long, with no conversion.
            long durationMs = playerWrapper.getPlayer().getDuration();
            result.success(durationMs);
            FlutterLog.debug("P2pTextureWidget 【plugin】 getDurationMs  【END】 iotId: %s", iotId);
        }
    }

    @Override
    public void getVideoWH(@NonNull String iotId, PluginCalls.ResultCallback<List<Long>> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 getVideoWH  【START】 iotId: %s", iotId);
        final PlayerWrapper playerWrapper = players.get(iotId);
        if (playerWrapper == null) {
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            result.error(throwable);
            FlutterLog.error("P2pTextureWidget 【plugin】 getVideoWH  【END】 iotId: " + iotId, throwable);
        } else {
            // The first two elements of the size array are widened to long and returned in order;
            // for example {1920, 1080} becomes [1920, 1080].
            int[] wh = playerWrapper.getVideoSize();

            List<Long> ans = new ArrayList<>();
            ans.add((long) wh[0]);
            ans.add((long) wh[1]);
            result.success(ans);
            FlutterLog.debug("P2pTextureWidget 【plugin】 getVideoWH  【END】 iotId: %s", iotId);
        }
    }


    @Override
    public void setVodSpeed(@NonNull String iotId, @NonNull Double speed, PluginCalls.ResultCallback<Long> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 setVodSpeed  【START】 iotId: %s，speed:%s", iotId, speed);
        final PlayerWrapper playerWrapper = players.get(iotId);
        if (playerWrapper == null) {
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            result.error(throwable);
            FlutterLog.error("P2pTextureWidget 【plugin】 setVodSpeed  【END】 iotId: " + iotId, throwable);
        } else {
            // The Double from the channel is narrowed to float, for example 1.5 becomes 1.5f,
            // before setSpeed is called.
            long errCode = playerWrapper.getPlayer().setSpeed(speed.floatValue()).getValue();
            result.success(errCode);
            FlutterLog.debug("P2pTextureWidget 【plugin】 setVodSpeed  【END】 iotId: %s", iotId);
        }
    }


    @Override
    public void seekTo2(@NonNull String iotId, @NonNull Long ms, PluginCalls.ResultCallback<Long> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 seekTo  【START】 iotId: %s, ms:%s", iotId, ms);
        final PlayerWrapper playerWrapper = players.get(iotId);
        if (playerWrapper == null) {
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            result.error(throwable);
            FlutterLog.error("P2pTextureWidget 【plugin】 seekTo  【END】 iotId: " + iotId, throwable);
        } else {
            // seekTo returns an int code, which is widened to long for the reply.
            int errCode = playerWrapper.getPlayer().seekTo(ms).getValue();
            result.success((long) errCode);
            FlutterLog.debug("P2pTextureWidget 【plugin】 seekTo  【END】 iotId: %s ,result:%s", iotId, errCode);
        }
    }

    /**
     * Unlike most of its siblings, this method writes no debug or error log either way.
     */
    @Override
    public void getCurrentPosition(@NonNull String iotId, PluginCalls.ResultCallback<Long> result) {
        final PlayerWrapper playerWrapper = players.get(iotId);
        if (playerWrapper == null) {
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            result.error(throwable);
        } else {
            long position = playerWrapper.getPlayer().getPosition();
            result.success(position);
        }
    }

    @Override
    public void startRecord(@NonNull String iotId, @NonNull String path, PluginCalls.ResultCallback<Long> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 startRecord  【START】 iotId: %s", iotId);
        final PlayerWrapper playerWrapper = players.get(iotId);
        if (playerWrapper == null) {
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            result.error(throwable);
            FlutterLog.error("P2pTextureWidget 【plugin】 startRecord  【END】 iotId: " + iotId, throwable);
        } else {
            // The directory for path is prepared before recording starts; captureImage makes the
            // same call with 0 in place of 1.
            deviceBridge.prepareTrendDirectory(1, path);
            long errCode = playerWrapper.startRecording(path);
            result.success(errCode);
            FlutterLog.debug("P2pTextureWidget 【plugin】 startRecord  【END】 iotId: %s", iotId);
        }
    }

    @Override
    public void stopRecord(@NonNull String iotId, @NonNull String path, PluginCalls.ResultCallback<Long> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 stopRecord  【START】 iotId: %s", iotId);
        final PlayerWrapper playerWrapper = players.get(iotId);
        if (playerWrapper == null) {
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            result.error(throwable);
            FlutterLog.error("P2pTextureWidget 【plugin】 stopRecord  【END】 iotId: " + iotId, throwable);
        } else {
            // The reply is the code returned by stopRecording for the same path.
            long errCode = playerWrapper.stopRecording(path);
            result.success(errCode);
            FlutterLog.debug("P2pTextureWidget 【plugin】 stopRecord  【END】 iotId: %s", iotId);
        }
    }

    @Override
    public void getCurrentRecordingContentDurationInMs(@NonNull String iotId, PluginCalls.ResultCallback<Long> result) {
        final PlayerWrapper playerWrapper = players.get(iotId);
        if (playerWrapper == null) {
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            result.error(throwable);
            FlutterLog.error("P2pTextureWidget 【plugin】 getCurrentRecordingContentDurationInMs  【END】 iotId: " + iotId, throwable);
        } else {
            // Replies with the wrapper's recording duration; the missing-player case logs an error
            // but success logs nothing.
            long ms = playerWrapper.getRecordingDuration();
            result.success(ms);
        }

    }

    @Override
    public void captureImage(@NonNull String iotId, @NonNull String path, PluginCalls.ResultCallback<Long> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 captureImage  【START】 iotId: %s", iotId);
        final PlayerWrapper playerWrapper = players.get(iotId);
        if (playerWrapper == null) {
            Throwable throwable = new Throwable("该设备 " + iotId + " 对应的线程 Texture 已被释放");
            result.error(throwable);
            FlutterLog.error("P2pTextureWidget 【plugin】 captureImage  【END】 iotId: " + iotId, throwable);
        } else {
            deviceBridge.prepareTrendDirectory(0, path);
            // The directory is prepared first, then the snapshot is written to path and its code
            // is returned.
            long errCode = playerWrapper.snapshotToFile(path);
            result.success(errCode);
            FlutterLog.debug("P2pTextureWidget 【plugin】 captureImage  【END】 iotId: %s", iotId);
        }
    }

    @Override
    public void copyFile(@NonNull String oldPath, @NonNull String newPath, AliIotHub.ResultCallback<Long> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 copyFile  【START】 oldPath: %s  newPath:%s ", oldPath, newPath);
        // deviceBridge receives result and completes it; this method only logs around the call.
        deviceBridge.copyFileToDownloads(oldPath, newPath, result);
        FlutterLog.debug("P2pTextureWidget 【plugin】 copyFile  【END】 ");
    }

    @Override
    public void disposePlayer(@NonNull String iotId, PluginCalls.ResultCallback<Void> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 disposePlayer  【START】 iotId: %s", iotId);


        {
            // Players are released before their textures. Since the maps are keyed by iotId, at
            // most one entry matches in each loop.
            Iterator<Map.Entry<String, PlayerWrapper>> it = players.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, PlayerWrapper> entry = it.next();
                String key = entry.getKey();
                if (key.equals(iotId)) { // 满足该条件则将键值对删除
                    PlayerWrapper playerWrapper = entry.getValue();
                    playerWrapper.release();
                    it.remove();
                }
            }
        } {
            // The texture entry is released and removed after its player, so a later initPlayer
            // for this iotId creates a new texture with a new id.
            Iterator<Map.Entry<String, TextureRegistry.SurfaceTextureEntry>> it = textures.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, TextureRegistry.SurfaceTextureEntry> entry = it.next();
                String key = entry.getKey();
                if (key.equals(iotId)) { // 满足该条件则将键值对删除
                    TextureRegistry.SurfaceTextureEntry textureEntry = entry.getValue();
                    textureEntry.release();
                    it.remove();
                }
            }
        }
        // Success is sent even when neither map had an entry for iotId.
        result.success(null);
        FlutterLog.debug("P2pTextureWidget 【plugin】 disposePlayer  【END】 iotId: %s", iotId);
    }

    @Override
    public void setDeviceProperty(@NonNull String iotId, @NonNull String properties, AliIotHub.ResultCallback<AliIotHub.ApiResult> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 setDeviceProperty  【START】 iotId: %s", iotId);
        // result is handed to deviceBridge, which completes it with the outcome of setting the
        // properties.
        deviceBridge.setDeviceProperties(iotId, properties, result);
        FlutterLog.debug("P2pTextureWidget 【plugin】 setDeviceProperty  【END】 iotId: %s", iotId);
    }

    @Override
    public void jumpToOrigin(@NonNull String iotId, @NonNull String action, @NonNull String params, AliIotHub.ResultCallback<AliIotHub.ApiResult> result) {
        FlutterLog.debug("P2pTextureWidget 【plugin】 jumpToOrigin  【START】 iotId: %s  method:%s  params:%s", iotId, action, params);
        // The action and params go to deviceBridge.handleAction together with result, which
        // completes the reply.
        deviceBridge.handleAction(iotId, action, params, result);
        FlutterLog.debug("P2pTextureWidget 【plugin】 jumpToOrigin  【END】 iotId: %s", iotId);
    }
}
