/*
 * Cloud stand-in (CloudServer): the paid services. Cloud-storage VIP, call minutes and data plans
 * answer unpaid unless test code set them paid (CloudServer.setPaid); licences always refuse. SIM cards
 * are listed from the world's devices and a switch marks the card the device uses.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Paid {

    private Paid() {
    }

    static JsonObject vip(CloudServer s, String iotId) {
        JsonObject v = new JsonObject();
        v.addProperty("iotId", iotId);
        boolean paid = s.store.paid.contains(iotId);
        v.addProperty("vipStatus", paid ? 1 : 0);
        v.addProperty("expireDate", paid ? 4102358400000L : 0L);
        return v;
    }

    static void routes(CloudServer s, Map<String, CloudServer.Route> m) {
        m.put("/skyworthPay/v2/vip/vipExpireInfo4Ali", r -> {
            JsonArray a = new JsonArray();
            for (String id : (r.q("iotIds") == null ? "" : r.q("iotIds")).split(",")) {
                if (!id.trim().isEmpty()) {
                    a.add(vip(s, id.trim()));
                }
            }
            return Util.ok(a);
        });
        m.put("/skyworthPay/v1/vip/vipExpireInfo4Ali", r -> Util.ok(vip(s, r.q("iotId"))));
        m.put("/skyworthPay/v1/aliFreeCloudStorage/detail", r -> Util.fail(400, "no free cloud storage"));
        m.put("/skyworthPay/v1/aliFreeCloudStorage/consume", r -> Util.fail(400, "no free cloud storage"));
        m.put("/skyworthPay/v1/cardVip/getCardInfo", r -> Util.fail(400, "no card VIP"));
        // licences: always refused
        m.put("/skyworthThirdpartyVideoCall/deviceLicense/v1/appGetLiense", r -> Util.fail(403, "no licence"));
        m.put("/skyworthThirdpartyVideoCall/deviceLicense/v1/appUsedReport", r -> Util.fail(403, "no licence"));
        m.put("/skyworthThirdpartyVideoCall/license/v1/getProperty", r -> Util.fail(403, "no licence"));
        // call minutes
        m.put("/skyworthCallRoom/v1/consumerCallRoom/checkUserRemainingTime", r ->
                s.store.paid.contains("callMinutes") ? Util.ok(null) : Util.fail(400, "no call minutes"));
        m.put("/skyworthCallRoom/v1/consumerCallRoom/deductRemainingTime", r ->
                s.store.paid.contains("callMinutes") ? Util.ok(null) : Util.fail(400, "no call minutes"));
        m.put("/skyworthCallRoom/v1/consumerCallRoom/createRoom", r -> {
            if (!s.store.paid.contains("callMinutes")) {
                return Util.fail(400, "no call minutes");
            }
            JsonObject room = r.json().deepCopy();
            room.addProperty("roomId", "room-" + System.nanoTime());
            return Util.ok(room);
        });
        // data plans of SIM cards
        m.put("/skyworthDevice/iotcard/v1/cardDetail", r -> Util.fail(400, "no data plan"));
        m.put("/skyworthDevice/iotcard/v1/cardListForDevice", r -> {
            synchronized (World.get()) {
                for (World.Device d : World.get().getDevices()) {
                    if (d.deviceName.equals(r.q("deviceSnNo"))) {
                        return Util.ok(d.simCards.deepCopy());
                    }
                }
            }
            return Util.ok(new JsonArray());
        });
        m.put("/skyworthDevice/iotcard/v1/refreshFlowReport", r -> Util.fail(400, "no data plan"));
        // the card the device switched to becomes its selected one
        m.put("/skyworthDevice/iotcard/v1/cardSwitch", r -> {
            String iccid = Util.str(r.json(), "iccid");
            synchronized (World.get()) {
                for (World.Device d : World.get().getDevices()) {
                    boolean holds = false;
                    for (JsonElement c : d.simCards) {
                        holds |= c.getAsJsonObject().get("iccid").getAsString().equals(iccid);
                    }
                    if (holds) {
                        for (JsonElement c : d.simCards) {
                            c.getAsJsonObject().addProperty("selected", c.getAsJsonObject().get("iccid").getAsString().equals(iccid) ? 1 : 0);
                        }
                        return Util.ok(null);
                    }
                }
            }
            return Util.fail(400, "no such card");
        });
    }
}
