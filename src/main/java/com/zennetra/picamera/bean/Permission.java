/*
 * Lists the runtime permissions the app asks for. Each Android manifest permission string is
 * paired with a localized title and description used to explain the request, and fromName maps a
 * permission string back to its constant.
 */
package com.zennetra.picamera.bean;

import android.Manifest;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

public enum Permission {
    /**
     * Titles and descriptions are read through App.getInstance() when the enum class is first
     * initialized. The App instance must exist by then, and the texts stay in the locale active at
     * that moment.
     */
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO,
                 App.getInstance().getString(R.string.permission_title_record_audio),
                 App.getInstance().getString(R.string.permission_description_record_audio)),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                           App.getInstance().getString(R.string.permission_title_write_external_storage),
                           App.getInstance().getString(R.string.permission_description_write_external_storage)),
    BLUETOOTH_SCAN(Manifest.permission.BLUETOOTH_SCAN,
                   App.getInstance().getString(R.string.permission_title_bluetooth_scan),
                   App.getInstance().getString(R.string.permission_description_bluetooth_scan)),
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION,
                         App.getInstance().getString(R.string.permission_title_access_fine_location),
                         App.getInstance().getString(R.string.permission_description_access_fine_location)),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE,
                          App.getInstance().getString(R.string.permission_title_read_external_storage),
                          App.getInstance().getString(R.string.permission_description_read_external_storage)),
    CAMERA(Manifest.permission.CAMERA,
           App.getInstance().getString(R.string.permission_title_camera),
           App.getInstance().getString(R.string.permission_description_camera)),
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION,
                           App.getInstance().getString(R.string.permission_title_access_coarse_location),
                           App.getInstance().getString(R.string.permission_description_access_coarse_location));

    /**
     * Not final, because the setters below may replace them.
     */
    private String permissionName;
    private String title;
    private String description;

    Permission(String permissionName, String title, String description) {
        this.permissionName = permissionName;
        this.title = title;
        this.description = description;
    }

    public String getName() {
        return permissionName;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Enum constants are single shared instances, so these setters change the value every user of
     * the constant sees for the rest of the process.
     */
    public void setName(String name) {
        this.permissionName = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Switches on the string, with one case for each of the seven constants. Any other name
     * returns null, and a null name throws NullPointerException from the string switch.
     */
    public static Permission fromName(String name) {
        switch (name) {
            case Manifest.permission.CAMERA:
                return CAMERA;
            case Manifest.permission.RECORD_AUDIO:
                return RECORD_AUDIO;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return WRITE_EXTERNAL_STORAGE;
            case Manifest.permission.BLUETOOTH_SCAN:
                return BLUETOOTH_SCAN;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return ACCESS_FINE_LOCATION;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return READ_EXTERNAL_STORAGE;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return ACCESS_COARSE_LOCATION;
        }
        return null;
    }
}
