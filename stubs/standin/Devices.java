/*
 * Cloud stand-in (CloudServer): the devices the cloud knows, their names and the accounts bound
 * to them.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class Devices {

    private Devices() {
    }

    /** A device by any of its keys: deviceId, iotId or deviceKey (its name). */
    static JsonObject find(CloudServer s, String key) {
        if (key == null) {
            return null;
        }
        for (JsonObject d : s.store.devices.values()) {
            if (key.equals(Util.str(d, "deviceId")) || key.equals(Util.str(d, "iotId"))
                    || key.equals(Util.str(d, "deviceKey"))) {
                return d;
            }
        }
        return null;
    }

    static String id(JsonObject d) {
        return Util.str(d, "deviceId");
    }

    static void routes(CloudServer s, Map<String, CloudServer.Route> m) {
        m.put("/skyworthDevice/consumerUserToDevice/v1/bindUserToDevice", r -> {
            JsonObject d = find(s, Util.firstStr(r.json(), "deviceId", "iotId", "deviceKey"));
            if (d == null) {
                return Util.fail(400, "no such device");
            }
            s.store.bindings.computeIfAbsent(id(d), k -> new HashSet<>()).add(r.user.userId);
            return Util.ok(null);
        });
        CloudServer.Route unbind = r -> {
            String key = r.q("deviceId") != null ? r.q("deviceId") : Util.firstStr(r.json(), "deviceId", "iotId", "deviceKey");
            JsonObject d = find(s, key);
            Set<String> users = d == null ? null : s.store.bindings.get(id(d));
            if (users == null || !users.remove(r.user.userId)) {
                return Util.fail(400, "device not bound to this account");
            }
            // the shares of an unbound device end with it
            s.store.shares.remove(Util.str(d, "iotId"));
            return Util.ok(null);
        };
        m.put("/skyworthDevice/consumerUserToDevice/v1/unbindUserToDevice", unbind);
        m.put("/skyworthNorthbound/v1/paiMovie/unbindUserToDevice", unbind);
        m.put("/uc/unbindAccountAndDev", unbind);
        CloudServer.Route rename = r -> {
            JsonObject b = r.json();
            String key = r.q("deviceId") != null ? r.q("deviceId") : Util.firstStr(b, "deviceId", "iotId", "deviceKey");
            String name = r.q("newDeviceName") != null ? r.q("newDeviceName") : Util.firstStr(b, "nickName", "deviceName", "newDeviceName");
            JsonObject d = find(s, key);
            if (d == null || !s.isBound(id(d), r.user.userId)) {
                return Util.fail(400, "device not bound to this account");
            }
            if (name == null || name.isEmpty()) {
                return Util.fail(400, "empty name");
            }
            d.addProperty("nickName", name);
            return Util.ok(null);
        };
        m.put("/skyworthDevice/consumerUserToDevice/v1/renameDevice", rename);
        m.put("/skyworthNorthbound/v1/paiMovie/renameDevice", rename);
        m.put("/uc/setDeviceNickName", rename);
        CloudServer.Route base = r -> {
            JsonObject d = find(s, r.q("deviceKey") != null ? r.q("deviceKey") : r.q("deviceSerialNumber"));
            return d == null ? Util.fail(400, "no such device") : Util.ok(d.deepCopy());
        };
        m.put("/skyworthDevice/devices/v1/getDeviceBase", base);
        m.put("/skyworthDevice/devices/v1/getDeviceInfo", base);
        m.put("/skyworthDevice/devices/v1/getDeviceBaseForSn", base);
        m.put("/skyworthNorthbound/aliyun/getDeviceBindingUser", r -> {
            JsonObject d = find(s, r.q("deviceKey"));
            if (d == null) {
                return Util.fail(400, "no such device");
            }
            JsonArray owners = new JsonArray();
            for (String userId : s.store.bindings.getOrDefault(id(d), new HashSet<>())) {
                CloudServer.Account a = s.store.byUserId(userId);
                if (a != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", a.userId);
                    o.addProperty("phone", a.phone);
                    o.addProperty("nickName", a.nickName);
                    owners.add(o);
                }
            }
            return Util.ok(owners);
        });
        // a TV (video-call device) shared with this account: leaving the share removes it
        m.put("/skyworthCallRoom/v1/consumerCallRoom/removeFriend", r -> {
            JsonObject d = find(s, r.q("deviceId"));
            Map<String, JsonArray> shared = d == null ? null : s.store.shares.get(Util.str(d, "iotId"));
            if (shared == null || shared.remove(r.user.userId) == null) {
                return Util.fail(400, "device not shared with this account");
            }
            return Util.ok(null);
        });
        m.put("/skyworthCallRoom/v1/consumerCallRoom/addFriend", r -> {
            JsonObject d = find(s, r.q("deviceId"));
            if (d == null) {
                return Util.fail(400, "no such device");
            }
            s.store.shares.computeIfAbsent(Util.str(d, "iotId"), k -> new java.util.LinkedHashMap<>())
                    .put(r.user.userId, new JsonArray());
            return Util.ok(null);
        });
    }
}
