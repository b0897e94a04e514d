// Stand-in for Tencent XP2P and IoT video (com.tencent.xnet, com.tencent.iot), which no registry serves.
package com.tencent.iot.thirdparty.flv;

import java.io.ByteArrayOutputStream;

/** Packs encoded frames into FLV tags (type 8 audio, 9 video) and hands each tag on. */
public class FLVPacker {
    private final FLVListener listener;
    private boolean headerSent;
    private final boolean hasAudio;
    private final boolean hasVideo;

    public FLVPacker(FLVListener listener, boolean hasAudio, boolean hasVideo) {
        this.listener = listener;
        this.hasAudio = hasAudio;
        this.hasVideo = hasVideo;
    }

    /** type: 1 video, 0 audio. */
    public synchronized void encodeFlv(byte[] data, int type, long timestamp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!headerSent) {
            headerSent = true;
            out.write('F');
            out.write('L');
            out.write('V');
            out.write(1);
            out.write((hasAudio ? 4 : 0) | (hasVideo ? 1 : 0));
            writeInt(out, 9, 4);
            writeInt(out, 0, 4);
        }
        int tagType = type == 1 ? 9 : 8;
        out.write(tagType);
        writeInt(out, data.length, 3);
        writeInt(out, (int) (timestamp & 0xFFFFFF), 3);
        out.write((int) ((timestamp >> 24) & 0xFF));
        writeInt(out, 0, 3);
        out.write(data, 0, data.length);
        writeInt(out, data.length + 11, 4);
        listener.onFLV(out.toByteArray());
    }

    private static void writeInt(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) out.write((v >> (8 * i)) & 0xFF);
    }
}
