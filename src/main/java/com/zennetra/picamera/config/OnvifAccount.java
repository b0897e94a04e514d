package com.zennetra.picamera.config;

/**
 * The login of an ONVIF camera, keyed by its uuid.
 */
public class OnvifAccount {
    private String uuid;
    private String account;
    private String password;

    public OnvifAccount() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public OnvifAccount(String uuid, String account, String password) {
        this.uuid = uuid;
        this.account = account;
        this.password = password;
    }
}
