/*
 * Cloud stand-in (CloudServer): binding a camera being added to the signed-in account, either by
 * the token the camera announces on the LAN or by the bind time window it opens once it is on the
 * network (the stand-in World's cameras that wait to be bound). A camera held by another account
 * answers 2064. Also the products' setup details (wired or Wi-Fi).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

final class Binding {
    /** The camera is bound to another account. */
    static final int CODE_BOUND_ELSEWHERE = 2064;
    /** No camera of that name has opened its bind window (not on the network yet). */
    static final int CODE_NOT_READY = 6602;

    private Binding() {
    }

    static void routes(CloudServer s, Map<String, CloudServer.Route> m) {
        // a product's setup details: wired products (morphology 1, 3, 5) set up by cable, the
        // others by Wi-Fi through the QR code the camera reads
        m.put("/skyworthDevice/v1/deviceMataData/get", r -> {
            String productKey = r.q("productKey");
            for (World.Device d : World.get().getDevices()) {
                if (d.productKey != null && d.productKey.equals(productKey)) {
                    boolean wired = d.productMorphology == 1 || d.productMorphology == 3 || d.productMorphology == 5;
                    JsonObject config = new JsonObject();
                    config.addProperty("default_network_config_mode", d.networkConfigMode != null ? d.networkConfigMode : wired ? "Wired" : "QRCode");
                    JsonArray capability = new JsonArray();
                    capability.add(wired ? "Wired" : "Wifi2.4G");
                    config.add("network_capability", capability);
                    config.addProperty("qrcode_config_timeout", 120);
                    JsonObject detail = new JsonObject();
                    detail.add("networkConfig", config);
                    detail.add("fileUrlMap", new JsonObject());
                    return Util.ok(detail);
                }
            }
            return Util.fail(404, "no such product");
        });
        m.put("/awss/token/user/bind", r -> {
            JsonObject b = r.json();
            World.Device d = World.get().device(Util.str(b, "productKey"), Util.str(b, "deviceName"));
            if (d == null || d.token == null || !d.token.equals(Util.str(b, "token"))) {
                return Util.fail(CODE_NOT_READY, "token not valid");
            }
            return bind(d, r.user.userId);
        });
        m.put("/awss/time/window/user/bind", r -> {
            JsonObject b = r.json();
            World.Device d = World.get().device(Util.str(b, "productKey"), Util.str(b, "deviceName"));
            if (d == null || d.status != 1) {
                return Util.fail(CODE_NOT_READY, "device not in bind window");
            }
            return bind(d, r.user.userId);
        });
    }

    private static JsonObject bind(World.Device d, String userId) {
        World.Device bound = World.get().bind(d.productKey, d.deviceName, userId);
        if (bound == null) {
            return Util.fail(CODE_BOUND_ELSEWHERE, "device is bound by another account");
        }
        return Util.ok(new JsonPrimitive(bound.iotId));
    }
}
