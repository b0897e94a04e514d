package com.zennetra.picamera.config;

import com.zennetra.picamera.skyhttp.login.TokenData;

/**
 * The cloud session of a signed-in account: its tokens, stored one row per user (table TB_REFRESH_TOKEN).
 * badLoginState is kept in memory only: set when the cloud rejects the refresh token.
 */
public class RefreshToken {
    private Long id;
    private String userId;
    private String phone;
    private String accessToken;
    private String refreshToken;
    private transient boolean badLoginState;

    public RefreshToken() {
    }

    /** The session a sign-in or refresh returned; the account it signed in with is the phone. */
    public RefreshToken(TokenData data) {
        this.userId = data.getUserId();
        this.phone = data.getAccount();
        this.accessToken = data.getAccessToken();
        this.refreshToken = data.getRefreshToken();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public boolean isBadLoginState() {
        return badLoginState;
    }

    public void setBadLoginState(boolean badLoginState) {
        this.badLoginState = badLoginState;
    }
}
