package com.zennetra.picamera.friend.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A friend of the account: who it is and, for a device, the privileges it has there.
 */
public class FriendInfo {
    @SerializedName("id")
    private long id;

    /** The device these privileges are for (in a device's privilege list). */
    @SerializedName("iotId")
    private String iotId;

    @SerializedName("userId")
    private long userId;

    @SerializedName("phone")
    private String phone;

    @SerializedName("nickName")
    private String nickName;

    @SerializedName("userFriendAlias")
    private String userFriendAlias;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("privileges")
    private List<FriendPrivilege> privileges;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserFriendAlias() {
        return userFriendAlias;
    }

    public void setUserFriendAlias(String userFriendAlias) {
        this.userFriendAlias = userFriendAlias;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public List<FriendPrivilege> getPrivileges() {
        return privileges;
    }

    public void setPrivileges(List<FriendPrivilege> privileges) {
        this.privileges = privileges;
    }

    /** Whether the share gives the privilege of that name (live, playback, talk, ptz); an entry without a list (own device) has all. */
    private boolean has(String name) {
        if (privileges == null) {
            return true;
        }
        for (FriendPrivilege p : privileges) {
            if (name.equals(p.getName()) && p.getEnable() == 1) {
                return true;
            }
        }
        return false;
    }

    /** Watching live. */
    public boolean isEnabled() {
        return has("live");
    }

    /** Watching recordings. */
    public boolean canViewRecord() {
        return has("playback");
    }

    public boolean canViewRecords() {
        return has("playback");
    }

    public boolean hasPlaybackPrivilege() {
        return has("playback");
    }

    /** Turning the camera. */
    public boolean hasPtzPrivilege() {
        return has("ptz");
    }

    /** Talking through the camera. */
    public boolean hasIntercomPrivilege() {
        return has("talk");
    }

    /** The device is the user's own: FriendManager's entry for a device not shared, with no list. */
    public boolean isOwner() {
        return privileges == null;
    }

    /** Operating the camera: talking or turning it. */
    public boolean hasOperationPermission() {
        return has("talk") || has("ptz");
    }

    public boolean hasControlPermission() {
        return has("talk") || has("ptz");
    }
}
