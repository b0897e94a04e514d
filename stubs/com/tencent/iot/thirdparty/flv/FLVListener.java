// Stand-in for Tencent XP2P and IoT video (com.tencent.xnet, com.tencent.iot), which no registry serves.
package com.tencent.iot.thirdparty.flv;

public interface FLVListener {
    void onFLV(byte[] data);
}
