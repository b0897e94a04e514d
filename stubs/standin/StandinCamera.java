/*
 * Stand-in (not an SDK): how a camera of the shared World answers the IoT panel. It keeps what it
 * is set to: thing-model properties, JCP text configuration ("<cmd> -act list|set -k v") and JSON
 * settings (SK_SETTING_GET_* / SK_SETTING_SET_*); its record list is read from the world; a power
 * change (PowerControl) is pushed as DeviceStatus on the mobile channel; other services are
 * acknowledged and logged.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class StandinCamera {
    private static final Gson GSON = new Gson();

    private StandinCamera() {
    }

    static JsonObject reply(int code, JsonElement data, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.add("data", data == null ? new JsonObject() : data);
        if (message != null) {
            r.addProperty("message", message);
            r.addProperty("localizedMsg", message);
        }
        r.addProperty("id", Long.toHexString(System.nanoTime()));
        return r;
    }

    /** {"code":200,"data":{"Name":{"value":v,"time":t},...}} */
    public static JsonObject getProperties(World.Device d) {
        JsonObject data = new JsonObject();
        synchronized (World.get()) {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, JsonElement> e : d.properties.entrySet()) {
                JsonObject v = new JsonObject();
                v.add("value", e.getValue());
                v.addProperty("time", now);
                data.add(e.getKey(), v);
            }
        }
        return reply(200, data, null);
    }

    /** Stores each item of {"items": {...}} (or a flat object) and answers success. */
    public static JsonObject setProperties(World.Device d, String request) {
        JsonObject root = JsonParser.parseString(request).getAsJsonObject();
        JsonObject items = root.has("items") ? root.getAsJsonObject("items") : root;
        synchronized (World.get()) {
            for (Map.Entry<String, JsonElement> e : items.entrySet()) {
                if (!e.getKey().equals("iotId")) {
                    d.properties.add(e.getKey(), e.getValue());
                }
            }
        }
        return reply(200, new JsonObject(), "success");
    }

    public static JsonObject getStatus(World.Device d) {
        JsonObject status = new JsonObject();
        status.addProperty("value", d.status);
        status.addProperty("time", System.currentTimeMillis());
        JsonObject data = new JsonObject();
        data.add("status", status);
        return reply(200, data, null);
    }

    /** {"identifier": service, "args": {...}} */
    public static JsonObject invokeService(World.Device d, String request) {
        JsonObject root = JsonParser.parseString(request).getAsJsonObject();
        String identifier = root.has("identifier") ? root.get("identifier").getAsString() : "";
        JsonObject args = root.has("args") && root.get("args").isJsonObject() ? root.getAsJsonObject("args") : new JsonObject();
        JsonObject logged = new JsonObject();
        logged.addProperty("identifier", identifier);
        logged.add("args", args);
        logged.addProperty("time", System.currentTimeMillis());
        synchronized (World.get()) {
            d.serviceLog.add(logged);
        }
        JsonObject data = new JsonObject();
        switch (identifier) {
            case "DataServicesByJCP":
                data.addProperty("result", jcp(d, string(args, "jcpParams")));
                return reply(200, data, "success");
            case "XptDataService":
                data.addProperty("XptResult", setting(d, string(args, "XptParams")).toString());
                return reply(200, data, "success");
            case "SkDataService":
                data.add("SkResult", setting(d, string(args, "SkParams")));
                return reply(200, data, "success");
            case "QueryRecordList":
                data.add("RecordList", records(d, args.get("BeginTime").getAsLong(), args.get("EndTime").getAsLong(),
                        args.has("Type") ? args.get("Type").getAsInt() : -1,
                        args.has("QuerySize") ? args.get("QuerySize").getAsInt() : Integer.MAX_VALUE));
                return reply(200, data, "success");
            case "QueryMonthRecord":
                data.addProperty("RecordFlags", monthFlags(d, string(args, "Month")));
                return reply(200, data, "success");
            case "PTZActionControl":
            case "StartPTZAction":
                movePtz(d, args.has("ActionType") ? args.get("ActionType").getAsInt() : -1,
                        args.has("Step") ? args.get("Step").getAsInt() : 1);
                return reply(200, data, "success");
            case "PTZMoveToLocation":
                setPtz(d, args.get("x").getAsInt(), args.get("y").getAsInt());
                return reply(200, data, "success");
            case "PTZCalibrate":
                setPtz(d, 0, 0);
                // calibrated at once: back to PTZ operation mode 0 (1 while calibrating)
                setPtzMode(d, 0);
                return reply(200, data, "success");
            case "StartCruise":
                // cruising is PTZ operation mode 3 (the live panel polls it to unlock its cruise entry)
                setPtzMode(d, 3);
                return reply(200, data, "success");
            case "QueryPTZLocation":
                synchronized (World.get()) {
                    JsonElement location = d.properties.get("PTZLocation");
                    return reply(200, location == null ? ptz(0, 0) : location.deepCopy(), "success");
                }
            case "QueryWirelessQuality":
                synchronized (World.get()) {
                    JsonElement quality = d.properties.get("WifiQuality");
                    data.addProperty("quality", quality == null ? 0 : quality.getAsInt());
                }
                return reply(200, data, "success");
            case "FormatStorageMedium":
                synchronized (World.get()) {
                    if (d.properties.has("StorageTotalCapacity")) {
                        d.properties.add("StorageRemainCapacity", d.properties.get("StorageTotalCapacity"));
                    }
                    d.properties.addProperty("StorageStatus", 1);
                    d.records = new JsonArray();
                }
                return reply(200, data, "success");
            case "ChangeWiFiSSID":
                synchronized (World.get()) {
                    for (String key : new String[]{"ssid", "SSID", "WifiSSID"}) {
                        if (args.has(key)) d.properties.add("WifiSSID", args.get(key));
                    }
                }
                return reply(200, data, "success");
            case "PowerControl":
                // the camera reports its power state as DeviceStatus (1 on, 2 shut down) through the platform's push
                if (args.has("switch")) {
                    int status = args.get("switch").getAsInt() == 1 ? 1 : 2;
                    synchronized (World.get()) {
                        d.properties.addProperty("DeviceStatus", status);
                    }
                    JsonObject value = new JsonObject();
                    value.addProperty("value", status);
                    value.addProperty("time", System.currentTimeMillis());
                    JsonObject items = new JsonObject();
                    items.add("DeviceStatus", value);
                    JsonObject push = new JsonObject();
                    push.addProperty("iotId", d.iotId);
                    push.addProperty("productKey", d.productKey);
                    push.addProperty("deviceName", d.deviceName);
                    push.add("items", items);
                    com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel.getInstance().send("/thing/properties", push.toString());
                }
                return reply(200, data, "success");
            case "SetCustomedVoice":
                setCustomVoice(d, JsonParser.parseString(string(args, "customedvoice")).getAsJsonObject());
                return reply(200, data, "success");
            case "ResetBindingRelationship":
                World.get().unbind(d.iotId);
                return reply(200, data, "success");
            default:
                // Reboot, UploadLog, alarms, calls ...: acknowledged (and logged above).
                return reply(200, data, "success");
        }
    }

    /**
     * SetCustomedVoice {"url_header", "voice": [{type, name, id, file_name, md5, enable}]}: the
     * camera fetches each voice and reports it in CustomedVoice under its alarm type.
     */
    private static void setCustomVoice(World.Device d, JsonObject request) {
        synchronized (World.get()) {
            JsonArray entries = d.properties.has("CustomedVoice") ? d.properties.getAsJsonArray("CustomedVoice") : new JsonArray();
            for (JsonElement e : request.getAsJsonArray("voice")) {
                JsonObject v = e.getAsJsonObject();
                JsonObject entry = null;
                for (JsonElement old : entries) {
                    if (string(old.getAsJsonObject(), "typeCode").equals(string(v, "type"))) entry = old.getAsJsonObject();
                }
                if (entry == null) {
                    entry = new JsonObject();
                    entries.add(entry);
                }
                entry.addProperty("typeCode", string(v, "type"));
                entry.addProperty("voiceId", string(v, "id"));
                entry.addProperty("voiceName", string(v, "name"));
                entry.addProperty("fileUrl", string(request, "url_header") + string(v, "file_name"));
                entry.addProperty("md5", string(v, "md5"));
                entry.addProperty("status", v.get("enable").getAsInt());
            }
            d.properties.add("CustomedVoice", entries);
        }
    }

    private static JsonObject ptz(int x, int y) {
        JsonObject o = new JsonObject();
        o.addProperty("x", x);
        o.addProperty("y", y);
        return o;
    }

    private static void setPtzMode(World.Device d, int mode) {
        synchronized (World.get()) {
            d.properties.addProperty("PtzOperationMode", mode);
        }
    }

    private static void setPtz(World.Device d, int x, int y) {
        synchronized (World.get()) {
            d.properties.add("PTZLocation", ptz(x, y));
        }
    }

    /** Action 0 left, 1 right, 2 up, 3 down move the head by the step; others don't move it. */
    private static void movePtz(World.Device d, int action, int step) {
        synchronized (World.get()) {
            JsonElement location = d.properties.get("PTZLocation");
            int x = location == null ? 0 : location.getAsJsonObject().get("x").getAsInt();
            int y = location == null ? 0 : location.getAsJsonObject().get("y").getAsInt();
            switch (action) {
                case 0: x -= step; break;
                case 1: x += step; break;
                case 2: y += step; break;
                case 3: y -= step; break;
                case 12:
                case 13:
                    zoom(d, action == 12 ? step : -step);
                    return;
                default: return;
            }
            d.properties.add("PTZLocation", ptz(x, y));
        }
    }

    /** Zoom in (PTZ action 12) or out (13): the optical factor if the lens has one, else the digital, within its max. */
    private static void zoom(World.Device d, int delta) {
        JsonObject z = d.properties.has("Zoom") ? d.properties.getAsJsonObject("Zoom") : null;
        if (z != null) {
            String key = z.get("OpticalMax").getAsInt() > 0 ? "Optical" : "Digital";
            z.addProperty(key, Math.max(1, Math.min(z.get(key + "Max").getAsInt(), z.get(key).getAsInt() + delta)));
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    // ---- JCP text commands ----

    /** "<cmd> -act list" lists the command's configuration; "-act set -k v ..." stores it. */
    public static String jcp(World.Device d, String command) {
        List<String> tokens = tokens(command);
        if ("SKYWORTH2.0".equals(d.protocol) && (tokens.isEmpty() || !d.jcp.has(tokens.get(0)))) {
            // a device that speaks the JSON settings answers a JCP command it keeps no text configuration
            // for with its protocol (the app switches); the ones it keeps it answers (the JSON controller asks ircfg, vgline as text)
            return "[Error]protocol=" + d.protocol + "\r\nchannel=" + d.channel + "\r\n";
        }
        if (tokens.isEmpty()) {
            return "[Error]empty command\r\n";
        }
        String cmd = tokens.get(0);
        String act = "";
        JsonObject params = new JsonObject();
        for (int i = 1; i < tokens.size(); i++) {
            String t = tokens.get(i);
            if (t.startsWith("-") && t.length() > 1) {
                String key = t.substring(1);
                String value = i + 1 < tokens.size() && !tokens.get(i + 1).startsWith("-") ? tokens.get(++i) : "";
                if (key.equals("act")) {
                    act = value;
                } else {
                    params.addProperty(key, value);
                }
            }
        }
        synchronized (World.get()) {
            JsonElement config = d.jcp.get(cmd);
            if ("list".equals(act)) {
                if (config == null) {
                    return "[Error]" + cmd + " not support\r\n";
                }
                if (config.isJsonArray()) {
                    StringBuilder sb = new StringBuilder("[Success]\r\n");
                    JsonArray array = config.getAsJsonArray();
                    for (int i = 0; i < array.size(); i++) {
                        if (i > 0) sb.append('#');
                        sb.append(body(array.get(i).getAsJsonObject()));
                    }
                    return sb.toString();
                }
                return "[Success]\r\n" + body(summary(d, config.getAsJsonObject()));
            } else if ("set".equals(act)) {
                if (config == null) {
                    config = new JsonObject();
                    d.jcp.add(cmd, config);
                }
                if (config.isJsonArray()) {
                    setRecord(config.getAsJsonArray(), params);
                } else {
                    for (Map.Entry<String, JsonElement> e : params.entrySet()) {
                        config.getAsJsonObject().add(e.getKey(), e.getValue());
                    }
                }
                return "[Success]\r\n";
            }
            // Actions (sysctrl, pelcod20ctrl ...) are acknowledged.
            return "[Success]\r\n";
        }
    }

    /** A set on a list command updates the record whose first key matches, or adds one. */
    private static void setRecord(JsonArray array, JsonObject params) {
        if (params.size() == 0) return;
        String idKey = array.size() > 0 ? array.get(0).getAsJsonObject().keySet().iterator().next() : null;
        if (idKey != null && params.has(idKey)) {
            for (JsonElement e : array) {
                JsonObject record = e.getAsJsonObject();
                if (record.has(idKey) && record.get(idKey).getAsString().equals(params.get(idKey).getAsString())) {
                    for (Map.Entry<String, JsonElement> p : params.entrySet()) record.add(p.getKey(), p.getValue());
                    return;
                }
            }
        }
        array.add(params.deepCopy());
    }

    /** A "section:key" entry (alarmmanage lists the detectors' enable flags) answers that section's current value. */
    private static JsonObject summary(World.Device d, JsonObject config) {
        JsonObject out = config.deepCopy();
        for (String key : config.keySet()) {
            String[] part = key.split(":", 2);
            JsonElement section = part.length == 2 ? d.jcp.get(part[0]) : null;
            if (section != null && section.isJsonObject() && section.getAsJsonObject().has(part[1])) {
                out.add(key, section.getAsJsonObject().get(part[1]));
            }
        }
        return out;
    }

    private static String body(JsonObject config) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : config.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()).append("\r\n");
        }
        return sb.toString();
    }

    private static List<String> tokens(String command) {
        List<String> list = new ArrayList<>();
        if (command == null) return list;
        for (String t : command.trim().split("\\s+")) {
            if (!t.isEmpty()) list.add(t);
        }
        return list;
    }

    // ---- JSON settings ----

    private static final String[] ENVELOPE = {"cmd_name", "cmd", "method", "channel", "ver", "service_type", "protocol", "requestId", "code", "msg"};

    /** SK_SETTING_GET_X answers the stored X; SK_SETTING_SET_X stores the request's fields (a newpassword as the password too). */
    public static JsonObject setting(World.Device d, String request) {
        JsonObject req;
        try {
            req = JsonParser.parseString(request).getAsJsonObject();
        } catch (RuntimeException e) {
            return status("N0103", "bad request", "");
        }
        String name = "";
        for (String key : new String[]{"cmd_name", "cmd", "method"}) {
            if (req.has(key) && req.get(key).isJsonPrimitive()) {
                name = req.get(key).getAsString();
                break;
            }
        }
        String store = name.replaceFirst("_(GET|SET)_", "_");
        JsonObject payload = req.has("params") && req.get("params").isJsonObject() ? req.getAsJsonObject("params")
                : req.has("data") && req.get("data").isJsonObject() ? req.getAsJsonObject("data") : req;
        synchronized (World.get()) {
            JsonElement stored = d.settings.get(store);
            if (name.contains("_GET_")) {
                JsonObject answer = stored != null && stored.isJsonObject() ? stored.getAsJsonObject().deepCopy() : new JsonObject();
                JsonObject envelope = status("0", "success", name);
                for (Map.Entry<String, JsonElement> e : envelope.entrySet()) answer.add(e.getKey(), e.getValue());
                return answer;
            }
            JsonObject target = stored != null && stored.isJsonObject() ? stored.getAsJsonObject() : new JsonObject();
            outer:
            for (Map.Entry<String, JsonElement> e : payload.entrySet()) {
                for (String skip : ENVELOPE) if (skip.equals(e.getKey())) continue outer;
                target.add(e.getKey(), e.getValue());
            }
            if (payload.has("newpassword")) target.add("password", payload.get("newpassword"));   // a set password is the one read
            d.settings.add(store, target);
            return status("0", "success", name);
        }
    }

    private static JsonObject status(String code, String msg, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("cmd_name", name);
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    // ---- records ----

    public static JsonArray records(World.Device d, long beginSec, long endSec, int type, int max) {
        JsonArray list = new JsonArray();
        synchronized (World.get()) {
            for (JsonElement e : d.records) {
                JsonObject r = e.getAsJsonObject();
                long begin = r.get("BeginTime").getAsLong();
                boolean typeOk = type < 0 || type == 99 || !r.has("Type") || r.get("Type").getAsInt() == type;
                if (begin >= beginSec && begin <= endSec && typeOk && list.size() < max) {
                    list.add(r.deepCopy());
                }
            }
        }
        return list;
    }

    /** One character per day of the month ("yyyyMM"), '1' where a record begins that day (local time). */
    public static String monthFlags(World.Device d, String month) {
        int year = Integer.parseInt(month.substring(0, 4));
        int mon = Integer.parseInt(month.substring(month.length() - 2));
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.clear();
        c.set(year, mon - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        char[] flags = new char[days];
        java.util.Arrays.fill(flags, '0');
        synchronized (World.get()) {
            for (JsonElement e : d.records) {
                c.setTimeInMillis(e.getAsJsonObject().get("BeginTime").getAsLong() * 1000L);
                if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == mon - 1) {
                    flags[c.get(Calendar.DAY_OF_MONTH) - 1] = '1';
                }
            }
        }
        return new String(flags);
    }

    static JsonPrimitive text(String s) {
        return new JsonPrimitive(s);
    }
}
