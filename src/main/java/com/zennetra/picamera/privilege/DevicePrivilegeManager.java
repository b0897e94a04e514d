package com.zennetra.picamera.privilege;

import com.zennetra.picamera.R;
import com.zennetra.picamera.iotdevice.IotDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The privileges a device can give: live view and recordings always, talking and PTZ when the
 * device has them.
 */
public class DevicePrivilegeManager {

    private static final DevicePrivilegeManager INSTANCE = new DevicePrivilegeManager();

    public static DevicePrivilegeManager getInstance() {
        return INSTANCE;
    }

    public List<DevicePrivilege> getPrivileges(IotDevice device) {
        List<DevicePrivilege> list = new ArrayList<>();
        list.add(new DevicePrivilege("live", R.string.acct_privilege_live, true));
        list.add(new DevicePrivilege("playback", R.string.acct_privilege_playback, true));
        Map<String, String> abilities = device == null || device.getAbilityInfo() == null
                ? null : device.getAbilityInfo().getAbilityMap();
        if (abilities == null || abilities.containsKey("talk") || abilities.containsKey("intercom")) {
            list.add(new DevicePrivilege("talk", R.string.acct_privilege_talk, false));
        }
        if (abilities != null && abilities.containsKey("ptz")) {
            list.add(new DevicePrivilege("ptz", R.string.acct_privilege_ptz, false));
        }
        return list;
    }
}
