package com.zennetra.picamera.onvif.bean.videoencoder;

import com.zennetra.picamera.onvif.bean.OnvifResponse;

import java.util.List;

/**
 * GetVideoEncoderConfigurations: main stream first, then the sub stream.
 */
public class OnvifVideoEncoderList extends OnvifResponse {

    private List<VideoEncoder> encoderList;

    public List<VideoEncoder> getEncoderList() {
        return encoderList;
    }

    public void setEncoderList(List<VideoEncoder> encoderList) {
        this.encoderList = encoderList;
    }

    /**
     * One encoder configuration: encoding (H264, H265 ...), resolution, rate control, frame rate,
     * bitrate in kbit/s and GOP length.
     */
    public static class VideoEncoder {
        private String token;
        private String name;
        private String encode;
        private int width;
        private int height;
        private String rateControl;
        private int fps;
        private int bitrate;
        private int gop;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEncode() {
            return encode;
        }

        public void setEncode(String encode) {
            this.encode = encode;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getRateControl() {
            return rateControl;
        }

        public void setRateControl(String rateControl) {
            this.rateControl = rateControl;
        }

        public int getFps() {
            return fps;
        }

        public void setFps(int fps) {
            this.fps = fps;
        }

        public int getBitrate() {
            return bitrate;
        }

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }

        public int getGop() {
            return gop;
        }

        public void setGop(int gop) {
            this.gop = gop;
        }
    }
}
