/*
 * Live-stream PlayerBackend built on LVLivePlayer. startPlayback creates the player and binds it
 * to a Flutter SurfaceTexture, then applies stream type, decoder strategy and scaling from the
 * config. It also installs a listener that relays SEI, first-frame, state and error events to
 * Flutter through the bridge's property sink, and starts playback muted. The player-backed calls
 * go through getPlayer, which throws until startPlayback has run and again after release clears
 * the player. Pause, resume, seek and speed report unsupported, and duration and position return
 * -1.
 */
package com.evrenex.lib_link_visual.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoRotationMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.evrenex.lib_link_visual.plugin.PluginCalls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class LvPlayerImpl implements PlayerBackend<LVLivePlayer> {
    public LvPlayerImpl() {
    }

    public  static  final String TAG = "CzfLivePlayerImpl";
    /**
     * The last frame grabbed by sendSnapshotBroadcast. saveFirstFrame writes whatever is stored
     * here, so it needs such a snapshot first.
     */
    private Bitmap firstFrame;
    private  Context context;
    private Activity activity;
    private  String deviceId;
    /**
     * Copied from the config's player type. Value 0 makes release capture a final frame when the
     * activity is finishing.
     */
    private  int mode;

    private  void  saveFirstFrame() {
        // Writes first.jpg into trend/<deviceId> under the app's folder on primary external
        // storage, the same trend/<device> layout that IotBridge.prepareTrendDirectory creates.
        String path = "/storage/emulated/0/Android/data/" + context.getPackageName() + "/trend/" + deviceId;
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String fileName = "/first.jpg";
        File imageFile = new File(path, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // Encoded as JPEG at quality 100. A compress or write failure is only logged.
            firstFrame.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public  long  getDuration() {
        return  -1;
    }

    @Override
    public LVPlayerState getPlayerState() {
        return getPlayer().getPlayerState();
    }

    @Override
    public int[] getVideoSize() {
        int videoWidth = getPlayer().getVideoWidth();
        int videoHeight = getPlayer().getVideoHeight();
        return new int[]{videoWidth, videoHeight};
    }


    private LVLivePlayer player;

    @Override
    public LVLivePlayer getPlayer() {
        if (player == null) throw new NullPointerException("必须先调用 initPlayer");
        return player;
    }

    @Override
                public void  startPlayback(Context context, Activity activity,
                                          IotBridge iotBridge,
                                          SurfaceTexture surfaceTexture,
                                          PluginCalls.PlaybackConfig config) {

        this.context = context;
        this.activity = activity;
        // The player must exist before bindSurface and the setters run, because getPlayer throws
        // while it is null.
        player = new LVLivePlayer(context);
        deviceId = config.getIotId();
        this.mode = config.getPlayerType().intValue();
        bindSurface(surfaceTexture);
        // The config holds plain integers, which parseInt maps to SDK enums. The live source is
        // keyed by the device id.
        getPlayer().setLiveDataSource(deviceId, LVStreamType.parseInt(config.getStreamType().intValue()));
        // Reconnect count 3 for the live stream. When playback stops, the last frame stays drawn
        // on the surface.
        getPlayer().setReconnectCount(3);
        getPlayer().setDecoderStrategy(LVDecoderStrategy.parseInt(config.getDecoderStrategy().intValue()));
        getPlayer().setVideoScalingMode(LVVideoScalingMode.parseInt(config.getScalingMode().intValue()));
        getPlayer().setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_KEEP_LAST_FRAME);
        player.setPlayerListener(new ILVPlayerListener() {


            @Override
            public void onSeiInfoUpdate(byte[] data, int offset, long pts) {

            }

            @Override
            public void onStandardSeiInfoUpdate(byte[] data, int offset, long pts) {
                // Every forwarded callback is posted to the activity's UI thread, because Flutter
                // platform-channel messages must be sent from the main thread. Each event carries
                // deviceId.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iotBridge.getPropertySink().onSeiInfoUpdate(deviceId, data, (long) offset, pts, PlayerWrapper.noOpCallback);
                    }
                });

            }

            @Override
            public void onRenderedFirstFrame(int elapsedMs) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        iotBridge.getPropertySink().onRenderedFirstFrame(deviceId, (long) elapsedMs, PlayerWrapper.noOpCallback);

                    }
                });

            }

            @Override
            public void onPlayerStateChange(LVPlayerState lvPlayerState) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "play state= " + lvPlayerState.name());
                        iotBridge.getPropertySink().onPlayerStateChange(deviceId, (long) lvPlayerState.getValue(), PlayerWrapper.noOpCallback);
                    }
                });

            }

            @Override
            public void onVideoSizeChanged(int width, int height) {


            }

            @Override
            public void onVideoJitterBufferEmpty() {

            }


            @Override
            public void onError(LVPlayerError lvPlayerError) {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The SDK's int code and subCode are widened to long for the channel.
                        iotBridge.getPropertySink().onError(deviceId, (long) lvPlayerError.getCode(),
                                (long) lvPlayerError.getSubCode(), PlayerWrapper.noOpCallback);
                    }
                });

            }

        });
        start();
    }

    @Override
    public int snapshotToFile(String location) {
        // Snapshots need a ready player. In any other state the UNSUPPORTED code's int value is
        // returned without calling the SDK.
        return (getPlayer().getPlayerState() == LVPlayerState.STATE_READY ?
                getPlayer().snapShotToFile(location)
                : LVPlayerCode.LV_PLAYER_ERROR_UNSUPPORTED).getValue();
    }


    private void  sendSnapshotBroadcast() {
        // Grabs the current frame; if it is null nothing is sent. Otherwise the frame is
        // JPEG-encoded at quality 100 and passed to a service in this app as a byte array,
        // together with task type 1 and the device id.
        firstFrame = getPlayer().snapShot();
        if (firstFrame != null) {
            Intent intent = new Intent("com.xpt.ACTION.SAVE_BITMAP");
            intent.setPackage(context.getPackageName());
            intent.putExtra("extra_task_type", 1);
            intent.putExtra("extra_iot_id", deviceId);
            //将Bitmap压缩成字节 数组输出流
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            firstFrame.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            intent.putExtra("bitmap", byteArrayOutputStream.toByteArray());
            context.startService(intent);
        }
    }


    @Override
    public long stopRecording(String location) {
        if (getPlayer().getPlayerState() == LVPlayerState.STATE_READY) {
            // The duration is read before stopping, so the returned value describes the clip just
            // recorded. -1 means the player was not ready and no stop was requested.
            final long durationMs = getPlayer().getCurrentRecordingContentDurationInMs();
            getPlayer().stopRecordingContent();
            return durationMs;
        }
        return -1;
    }


    /**
     * 给 player 绑定 surface
     *
     * @param surfaceTexture
     */
    @Override
    public LVPlayerCode bindSurface(SurfaceTexture surfaceTexture) {
        // Wraps the texture in a new Surface, stores it in the player's lvint field and passes it
        // with lvdo to native_set_window at 0° rotation. SUCCESS is returned without checking the
        // native call.
        getPlayer().lvint = new Surface(surfaceTexture);
        LVLivePlayer.native_set_window(getPlayer().lvdo, getPlayer().lvint, LVVideoRotationMode.LV_VIDEO_ROTATE_0_CLOCKWISE.getValue());
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    @Override
    public int startRecording(String location) {
        // Like snapshots, recording only starts in STATE_READY; otherwise the UNSUPPORTED code's
        // value comes back.
        return (getPlayer().getPlayerState() == LVPlayerState.STATE_READY ?
                getPlayer().startRecordingContent(location)
                : LVPlayerCode.LV_PLAYER_ERROR_UNSUPPORTED).getValue();
    }

    @Override
    public long getRecordingDuration() {
        return getPlayer().getCurrentRecordingContentDurationInMs();
    }

    @Override
    public LVPlayerCode release() {
        // The final snapshot is taken first, while the player still exists. It happens only for
        // player type 0 when the activity is finishing.
        if (mode == 0 && activity.isFinishing()) {
            // 结束时保存截图
            sendSnapshotBroadcast();
        }
        ALog.d("LVLivePlayer", "onSurfaceTextureDestroyed");
        // Order: stop, detach the native window, then release. Clearing player afterwards makes
        // any later call through getPlayer throw.
        getPlayer().stop();
        LVLivePlayer.native_unset_window(getPlayer().lvdo);
        LVPlayerCode code = getPlayer().release();
        player = null;
        return code;
    }


    @Override
    public LVPlayerCode pause() {
        return LVPlayerCode.LV_PLAYER_ERROR_UNSUPPORTED;

    }

    @Override
    public LVPlayerCode resume() {
        return LVPlayerCode.LV_PLAYER_ERROR_UNSUPPORTED;

    }

    @Override
    public LVPlayerCode seekTo(long timeInMs) {
        return LVPlayerCode.LV_PLAYER_ERROR_UNSUPPORTED;
    }

    @Override
    public LVPlayerCode start() {
        Log.d(TAG, "播放器已经开始播放");
        // Audio is muted on every start.
        getPlayer().mute(true);
        return getPlayer().start();
    }

    @Override
    public LVPlayerCode stop() {
        return getPlayer().stop();

    }

    @Override
    public LVPlayerCode setSpeed(float speed) {
        return LVPlayerCode.LV_PLAYER_ERROR_UNSUPPORTED;
    }

    @Override
    public long getPosition() {
        return -1;
    }
}
