package com.zennetra.picamera.onvif.bean;

import java.util.List;

/**
 * GetProfiles: the media profiles in the order the device lists them (main stream first).
 */
public class OnvifProfiles extends OnvifResponse {

    private List<Profile> profileList;

    public List<Profile> getProfileList() {
        return profileList;
    }

    public void setProfileList(List<Profile> profileList) {
        this.profileList = profileList;
    }

    @Override
    public String toString() {
        return "OnvifProfiles" + profileList;
    }
}
