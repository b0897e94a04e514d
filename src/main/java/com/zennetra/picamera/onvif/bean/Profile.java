package com.zennetra.picamera.onvif.bean;

/**
 * One media profile: its token and name and the video source and encoder it uses.
 */
public class Profile {

    private String token;
    private String name;
    private String videoSourceToken;
    private String videoEncoderToken;
    private int width;
    private int height;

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

    public String getVideoSourceToken() {
        return videoSourceToken;
    }

    public void setVideoSourceToken(String videoSourceToken) {
        this.videoSourceToken = videoSourceToken;
    }

    public String getVideoEncoderToken() {
        return videoEncoderToken;
    }

    public void setVideoEncoderToken(String videoEncoderToken) {
        this.videoEncoderToken = videoEncoderToken;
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

    @Override
    public String toString() {
        return "Profile{" + token + ", " + name + ", " + width + "x" + height + "}";
    }
}
