/*
 * Cloud stand-in (CloudServer): the devices the cloud knows, their names and the accounts bound
 * to them, kept in the stand-in world (World) that the IoT stand-ins read and write too.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Devices {

    private static final Gson GSON = new Gson();

    private Devices() {
    }

    /** A device by its iotId or its deviceName (the cloud's deviceKey and deviceId). */
    static World.Device find(String key) {
        if (key == null) {
            return null;
        }
        for (World.Device d : World.get().getDevices()) {
            if (key.equals(d.iotId) || key.equals(d.deviceName)) {
                return d;
            }
        }
        return null;
    }

    /** The device as the cloud describes it. */
    static JsonObject json(World.Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("deviceId", d.iotId);
        o.addProperty("iotId", d.iotId);
        o.addProperty("productKey", d.productKey);
        o.addProperty("deviceKey", d.deviceName);
        o.addProperty("deviceName", d.deviceName);
        o.addProperty("nickName", d.nickName);
        o.addProperty("deviceType", d.deviceType);
        // the product facts the app reads from the device base: maker, kind and form
        o.addProperty("manufacturerCode", d.manufacturerCode);
        o.addProperty("nodeType", "NVR".equals(d.deviceType) ? "NVR" : d.deviceType);
        o.addProperty("productType", d.productType);
        o.addProperty("productMorphology", d.productMorphology);
        // The world names no model: a product's model is its product key.
        o.addProperty("insideModel", d.productKey);
        o.addProperty("status", d.status);
        o.addProperty("firmwareVersion", d.firmwareVersion);
        o.addProperty("owner", d.owner);
        return o;
    }

    /**
     * The call room a TV (product type 7) is to an account: its own TV's room ("callRoom"), or one
     * a friend's TV shares with it ("callRoomFriend", added by consumerCallRoom/addFriend); null
     * for other devices and accounts. It follows the device: a rename renames it, an unbind ends it.
     */
    static JsonObject room(CloudServer s, World.Device d, CloudServer.Account user) {
        Map<String, JsonArray> shared = s.store.shares.get(d.iotId);
        String type = user == null || !"7".equals(d.productType) ? null
                : user.userId.equals(d.owner) ? "callRoom"
                : shared != null && shared.containsKey(user.userId) ? "callRoomFriend" : null;
        if (type == null) {
            return null;
        }
        JsonObject room = new JsonObject();
        room.addProperty("id", "room-" + d.deviceName);
        room.addProperty("name", d.iotId);
        room.addProperty("nickName", d.nickName);
        room.addProperty("type", type);
        room.addProperty("productKey", d.productKey);
        room.addProperty("clientType", "TV");
        room.addProperty("ownerUserId", d.owner);
        return room;
    }

    /** The user id of a phone: an account of the cloud, or another owner of the world. */
    private static String userOf(CloudServer s, String phone) {
        if (phone == null) return null;
        CloudServer.Account a = s.store.accountsByPhone.get(phone);
        if (a != null) return a.userId;
        for (World.Owner o : World.get().otherOwners) {
            if (phone.equals(o.phone)) return o.userId;
        }
        return null;
    }

    static void routes(CloudServer s, Map<String, CloudServer.Route> m) {
        m.put("/skyworthDevice/consumerUserToDevice/v1/bindUserToDevice", r -> {
            World.Device d = find(Util.firstStr(r.json(), "deviceId", "iotId", "deviceKey", "deviceName"));
            if (d == null || World.get().bind(d.productKey, d.deviceName, r.user.userId) == null) {
                return Util.fail(400, "device cannot be bound");
            }
            return Util.ok(null);
        });
        CloudServer.Route unbind = r -> {
            String key = r.q("deviceId") != null ? r.q("deviceId") : Util.firstStr(r.json(), "deviceId", "iotId", "deviceKey");
            World.Device d = find(key);
            String identity = Util.str(r.json(), "identityId");
            if (d != null && identity != null && identity.startsWith("identity-")) {
                // the owner ends a share with a friend
                Map<String, JsonArray> shared = s.store.shares.get(d.iotId);
                return shared != null && r.user.userId.equals(d.owner) && shared.remove(identity.substring(9)) != null
                        ? Util.ok(null) : Util.fail(400, "device not shared with this identity");
            }
            if (d == null || !r.user.userId.equals(d.owner)) {
                return Util.fail(400, "device not bound to this account");
            }
            World.get().unbind(d.iotId);
            // the shares of an unbound device end with it
            s.store.shares.remove(d.iotId);
            return Util.ok(null);
        };
        // a phone is registered when it signs in here or owns a device of the world
        m.put("/skyworthNorthbound/v1/user/phone/check", r -> userOf(s, r.q("phone")) != null
                ? Util.ok(null) : Util.fail(400, "phone not registered"));
        // the devices (with their channels or lenses) move to the account of the target phone
        m.put("/skyworthDevice/deviceUser/v1/deviceTransfer", r -> {
            JsonObject b = r.json();
            String target = userOf(s, Util.str(b, "targetPhone"));
            if (target == null || target.equals(r.user.userId) || !b.has("deviceInfos")) {
                return Util.fail(400, "no such target account");
            }
            for (JsonElement e : b.getAsJsonArray("deviceInfos")) {
                World.Device d = find(Util.str(e.getAsJsonObject(), "iotid"));
                if (d == null || !r.user.userId.equals(d.owner)) {
                    return Util.fail(400, "device not bound to this account");
                }
            }
            for (JsonElement e : b.getAsJsonArray("deviceInfos")) {
                World.Device d = find(Util.str(e.getAsJsonObject(), "iotid"));
                World.get().unbind(d.iotId);
                World.get().bind(d.productKey, d.deviceName, target);
                s.store.shares.remove(d.iotId);
                JsonObject log = new JsonObject();
                synchronized (s.store) {
                    log.addProperty("id", s.store.transfers.size() + 1);
                    log.addProperty("deviceKey", d.deviceName);
                    log.addProperty("deviceNickname", Util.str(e.getAsJsonObject(), "deviceNickname"));
                    log.addProperty("srcPhone", r.user.phone);
                    log.addProperty("newPhone", Util.str(b, "targetPhone"));
                    log.addProperty("transferState", 1);
                    for (String moved : new String[]{"cardState", "unattendedState", "cloudStorageState"}) {
                        log.addProperty(moved, b.has("isTransferStorage") && b.get("isTransferStorage").getAsBoolean() ? 1 : 0);
                    }
                    log.addProperty("formatTFCardState", b.has("isFormatTFCard") && b.get("isFormatTFCard").getAsBoolean() ? 1 : 0);
                    log.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                    s.store.transfers.add(log);
                }
            }
            return Util.ok(null);
        });
        m.put("/skyworthDevice/deviceTransferLog/v1/list", r -> {
            JsonArray list = new JsonArray();
            synchronized (s.store) {
                for (JsonObject log : s.store.transfers) {
                    if (r.user.phone.equals(log.get("srcPhone").getAsString())) list.add(log);
                }
            }
            return Util.ok(list);
        });
        m.put("/skyworthDevice/consumerUserToDevice/v1/unbindUserToDevice", unbind);
        m.put("/skyworthNorthbound/v1/paiMovie/unbindUserToDevice", unbind);
        m.put("/uc/unbindAccountAndDev", unbind);
        CloudServer.Route rename = r -> {
            JsonObject b = r.json();
            String key = r.q("deviceId") != null ? r.q("deviceId") : Util.firstStr(b, "deviceId", "iotId", "deviceKey");
            String name = r.q("newDeviceName") != null ? r.q("newDeviceName") : Util.firstStr(b, "nickName", "deviceName", "newDeviceName");
            World.Device d = find(key);
            if (d == null || !r.user.userId.equals(d.owner)) {
                return Util.fail(400, "device not bound to this account");
            }
            if (name == null || name.isEmpty()) {
                return Util.fail(400, "empty name");
            }
            synchronized (World.get()) {
                d.nickName = name;
            }
            return Util.ok(null);
        };
        m.put("/skyworthDevice/consumerUserToDevice/v1/renameDevice", rename);
        m.put("/skyworthNorthbound/v1/paiMovie/renameDevice", rename);
        m.put("/uc/setDeviceNickName", rename);
        CloudServer.Route base = r -> {
            World.Device d = find(r.q("deviceKey") != null ? r.q("deviceKey") : r.q("deviceSerialNumber"));
            if (d == null) {
                return Util.fail(400, "no such device");
            }
            JsonObject o = json(d);
            o.add("roomInfo", room(s, d, r.user));
            return Util.ok(o);
        };
        m.put("/skyworthDevice/devices/v1/getDeviceBase", base);
        // the abilities of a model (device type and inside model, as the device base gives them)
        m.put("/skyworthDevice/deviceAbilityManage/v1/getDeviceAbility", r -> {
            synchronized (World.get()) {
                for (World.Device d : World.get().devices) {
                    if (d.productKey.equals(r.q("insideModelCode")) && String.valueOf(d.deviceType).equals(r.q("deviceType"))) {
                        JsonObject abilities = new JsonObject();
                        d.abilities.forEach(abilities::addProperty);
                        return Util.ok(abilities);
                    }
                }
            }
            return Util.fail(400, "no such model");
        });
        m.put("/skyworthDevice/devices/v1/getDeviceInfo", base);
        m.put("/skyworthDevice/devices/v1/getDeviceBaseForSn", base);
        m.put("/skyworthNorthbound/aliyun/getDeviceBindingUser", r -> {
            World.Device d = find(r.q("deviceKey"));
            if (d == null) {
                return Util.fail(400, "no such device");
            }
            JsonArray owners = new JsonArray();
            if (d.owner != null) {
                JsonObject o = new JsonObject();
                o.addProperty("userId", d.owner);
                o.addProperty("role", "1");
                CloudServer.Account a = s.store.byUserId(d.owner);
                o.addProperty("phone", a != null ? a.phone : null);
                owners.add(o);
            }
            return Util.ok(owners);
        });
        // a TV (video-call device) shared with this account: leaving the share removes it
        m.put("/skyworthCallRoom/v1/consumerCallRoom/removeFriend", r -> {
            World.Device d = find(r.q("deviceId"));
            Map<String, JsonArray> shared = d == null ? null : s.store.shares.get(d.iotId);
            if (shared == null || shared.remove(r.user.userId) == null) {
                return Util.fail(400, "device not shared with this account");
            }
            return Util.ok(null);
        });
        m.put("/skyworthCallRoom/v1/consumerCallRoom/addFriend", r -> {
            World.Device d = find(r.q("deviceId"));
            if (d == null) {
                return Util.fail(400, "no such device");
            }
            s.store.shares.computeIfAbsent(d.iotId, k -> new java.util.LinkedHashMap<>())
                    .put(r.user.userId, new JsonArray());
            return Util.ok(null);
        });
    }
}
