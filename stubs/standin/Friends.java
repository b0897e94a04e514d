/*
 * Cloud stand-in (CloudServer): friends of an account and the devices shared with them.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Friends {

    private Friends() {
    }

    static void routes(CloudServer s, Map<String, CloudServer.Route> m) {
        m.put("/skyworthUser/v1/friend/getUserFriendList", r -> Util.ok(list(s, r.user)));
        m.put("/skyworthUser/v1/friend/getFriendAddRequestList", r -> Util.ok(list(s, r.user)));
        CloudServer.Route add = r -> {
            JsonObject b = r.json();
            CloudServer.Account friend = s.store.accountsByPhone.get(Util.str(b, "friendPhone"));
            if (friend == null) {
                return Util.fail(11106, "phone not registered");
            }
            if (friend == r.user) {
                return Util.fail(400, "cannot add yourself");
            }
            if (r.user.friends.containsKey(friend.userId)) {
                return Util.fail(13302, "already friends");
            }
            JsonObject f = new JsonObject();
            f.addProperty("alias", Util.str(b, "userFriendAlias"));
            r.user.friends.put(friend.userId, f);
            JsonObject back = new JsonObject();
            friend.friends.put(r.user.userId, back);
            return Util.ok(null);
        };
        m.put("/skyworthUser/v1/friend/addFriend", add);
        m.put("/skyworthUser/v1/friend/automaticAddFriend", add);
        m.put("/skyworthUser/v1/friend/addFriendConfirm", r -> Util.ok(null));
        m.put("/skyworthUser/v1/friend/deleteFriend", r -> {
            String id = internal(s, r.q("friendUserId"));
            if (r.user.friends.remove(id) == null) {
                return Util.fail(400, "not a friend");
            }
            CloudServer.Account friend = s.store.byUserId(id);
            if (friend != null) {
                friend.friends.remove(r.user.userId);
            }
            for (Map<String, JsonArray> shared : shares(s).values()) {
                shared.remove(id);
            }
            return Util.ok(null);
        });
        m.put("/skyworthUser/v1/friend/updateFriendAlias", r -> {
            CloudServer.Account friend = s.store.accountsByPhone.get(r.q("friendPhone"));
            if (friend == null || !r.user.friends.containsKey(friend.userId)) {
                return Util.fail(400, "not a friend");
            }
            ((JsonObject) r.user.friends.get(friend.userId)).addProperty("alias", r.q("userFriendAlias"));
            return Util.ok(null);
        });
        m.put("/skyworthUser/v1/friend/setFriendPrivilege", r -> {
            JsonObject b = r.json();
            String iotId = Util.str(b, "iotId");
            String friendId = internal(s, Util.str(b, "friendUserId"));
            if (!r.user.friends.containsKey(friendId)) {
                return Util.fail(400, "not a friend");
            }
            JsonElement p = b.get("privilege");
            shares(s).computeIfAbsent(iotId, k -> new LinkedHashMap<>())
                    .put(friendId, p != null && p.isJsonArray() ? p.getAsJsonArray() : new JsonArray());
            JsonObject d = new JsonObject();
            if (b.has("getAliIdentityId") && b.get("getAliIdentityId").getAsInt() == 1) {
                d.addProperty("identityId", "identity-" + friendId);
            }
            return Util.ok(d);
        });
        m.put("/skyworthUser/v1/friend/getUserFriendPrivilegeList", r -> {
            Map<String, JsonArray> shared = shares(s).get(r.q("iotId"));
            JsonArray out = new JsonArray();
            for (JsonElement e : list(s, r.user)) {
                JsonObject f = e.getAsJsonObject();
                JsonArray p = shared == null ? null : shared.get(internal(s, Util.str(f, "userId")));
                f.add("privileges", p == null ? new JsonArray() : p.deepCopy());
                out.add(f);
            }
            return Util.ok(out);
        });
        CloudServer.Route disable = r -> {
            String iotId = r.q("iotId") != null ? r.q("iotId") : Util.str(r.json(), "iotId");
            String friendId = internal(s, r.q("friendUserId") != null ? r.q("friendUserId") : Util.str(r.json(), "friendUserId"));
            Map<String, JsonArray> shared = shares(s).get(iotId);
            if (shared == null || shared.remove(friendId) == null) {
                return Util.fail(400, "not shared");
            }
            return Util.ok(null);
        };
        m.put("/skyworthUser/v1/friend/disablePrivileges", disable);
        // a deleted device's privileges: every friend's share of it ends (the request names the device only)
        m.put("/skyworthUser/v1/friend/disableDevicePrivileges", r -> {
            shares(s).remove(r.q("iotId") != null ? r.q("iotId") : Util.str(r.json(), "iotId"));
            return Util.ok(null);
        });
        // IoT-style share paths of the request beans: who a device is shared with, and sharing
        // devices with a friend's identity ("identity-" + its userId)
        m.put("/uc/listShareByDev", r -> {
            Map<String, JsonArray> shared = s.store.shares.get(Util.str(r.json(), "iotId"));
            JsonArray friends = new JsonArray();
            if (shared != null) {
                for (Map.Entry<String, JsonArray> e : shared.entrySet()) {
                    JsonObject f = new JsonObject();
                    f.addProperty("friendId", String.valueOf(wire(e.getKey())));
                    f.add("privileges", e.getValue().deepCopy());
                    friends.add(f);
                }
            }
            JsonObject d = new JsonObject();
            d.add("friends", friends);
            return Util.ok(d);
        });
        m.put("/uc/shareDevicesAndScenes", r -> {
            JsonObject b = r.json();
            String identity = Util.str(b, "targetIdentityId");
            String friendId = identity != null && identity.startsWith("identity-") ? identity.substring(9) : null;
            if (friendId == null || !r.user.friends.containsKey(friendId) || !b.has("iotIdList")) {
                return Util.fail(400, "no such friend");
            }
            for (com.google.gson.JsonElement id : b.getAsJsonArray("iotIdList")) {
                s.store.shares.computeIfAbsent(id.getAsString(), k -> new LinkedHashMap<>())
                        .putIfAbsent(friendId, new JsonArray());
            }
            return Util.ok(null);
        });
        m.put("/skyworthUser/v1/friend/getUserPrivileges", r -> {
            // the devices friends shared with this account
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Map<String, JsonArray>> e : shares(s).entrySet()) {
                JsonArray p = e.getValue().get(r.user.userId);
                if (p != null) {
                    JsonObject d = new JsonObject();
                    d.addProperty("iotId", e.getKey());
                    d.add("privileges", p.deepCopy());
                    out.add(d);
                }
            }
            return Util.ok(out);
        });
    }

    /** The app reads user ids as numbers: the digits of the stand-in's id ("u2002" is 2002). */
    static long wire(String userId) {
        return Long.parseLong(userId.replaceAll("\\D", ""));
    }

    /** The account id that a number sent by the app stands for. */
    static String internal(CloudServer s, String wire) {
        for (CloudServer.Account a : s.store.accountsByPhone.values()) {
            if (String.valueOf(wire(a.userId)).equals(wire)) {
                return a.userId;
            }
        }
        return wire;
    }

    static Map<String, Map<String, JsonArray>> shares(CloudServer s) {
        return s.store.shares;
    }

    /** The friends of an account as FriendInfo JSON. */
    static JsonArray list(CloudServer s, CloudServer.Account a) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Object> e : a.friends.entrySet()) {
            CloudServer.Account f = s.store.byUserId(e.getKey());
            if (f == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("userId", wire(f.userId));
            o.addProperty("phone", f.phone);
            o.addProperty("nickName", f.nickName);
            o.addProperty("avatar", f.avatar);
            o.addProperty("userFriendAlias", Util.str((JsonObject) e.getValue(), "alias"));
            out.add(o);
        }
        return out;
    }
}
