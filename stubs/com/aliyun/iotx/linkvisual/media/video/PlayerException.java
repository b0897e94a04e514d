// Stand-in for the LinkVisual media SDK (com.aliyun.iotx.linkvisual.media), which no registry serves.
package com.aliyun.iotx.linkvisual.media.video;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;

/** A player error: code (6 source, 7 render, 8 unexpected), sub code and message. */
public class PlayerException extends Exception {
    private final int code;
    private final int subCode;

    public PlayerException(int code, int subCode, String message) {
        super(message);
        this.code = code;
        this.subCode = subCode;
    }

    public PlayerException(int code, String message) {
        this(code, 0, message);
    }

    public PlayerException(LVPlayerError error) {
        this(error.getCode(), error.getSubCode(), error.getMessage());
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }
}
