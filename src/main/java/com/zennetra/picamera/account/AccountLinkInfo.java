/*
 * Gson-mapped account record shaped like AccountInfo, except that the linked identity ids arrive
 * as a JSON array and are exposed as a list.
 */
package com.zennetra.picamera.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountLinkInfo {
    @SerializedName("accountId")
    private String accountId;
    @SerializedName("accountType")
    private String accountType;
    @SerializedName("linkIdentityIds")
    private List<String> linkIdentityIds;

    public String getAccountId() {
        return this.accountId;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public List<String> getLinkIdentityIds() {
        return this.linkIdentityIds;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setLinkIdentityIds(List<String> linkIdentityIds) {
        this.linkIdentityIds = linkIdentityIds;
    }
}
