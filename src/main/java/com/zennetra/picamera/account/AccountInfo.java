/*
 * Gson-mapped holder for an account's id, type and linked identity ids, read and written only
 * through plain getters and setters with no checks.
 */
package com.zennetra.picamera.account;

import com.google.gson.annotations.SerializedName;

public class AccountInfo {
    @SerializedName("accountId")
    private String accountId;
    @SerializedName("accountType")
    private String accountType;
    /**
     * Kept as one string here, whereas AccountLinkInfo maps the same JSON key to a list, so the
     * two classes need payloads of different shapes for that key.
     */
    @SerializedName("linkIdentityIds")
    private String linkIdentityIds;

    public String getAccountId() {
        return this.accountId;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public String getLinkIdentityIds() {
        return this.linkIdentityIds;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setLinkIdentityIds(String linkIdentityIds) {
        this.linkIdentityIds = linkIdentityIds;
    }
}
