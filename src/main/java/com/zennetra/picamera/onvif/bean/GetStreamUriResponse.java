package com.zennetra.picamera.onvif.bean;

/**
 * GetStreamUri: the media URI of one profile.
 */
public class GetStreamUriResponse extends OnvifResponse {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "GetStreamUriResponse{" + url + "}";
    }
}
