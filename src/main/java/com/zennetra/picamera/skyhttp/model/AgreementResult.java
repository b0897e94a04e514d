package com.zennetra.picamera.skyhttp.model;

/**
 * The server's policy versions and whether they differ from the agreed ones.
 */
public class AgreementResult {
    private String privateVersion;
    private String userAgreementVersion;
    private boolean needUpdate;

    public String getPrivateVersion() {
        return privateVersion;
    }

    public void setPrivateVersion(String privateVersion) {
        this.privateVersion = privateVersion;
    }

    public String getUserAgreementVersion() {
        return userAgreementVersion;
    }

    public void setUserAgreementVersion(String userAgreementVersion) {
        this.userAgreementVersion = userAgreementVersion;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }
}
