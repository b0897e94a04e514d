/*
 * Cloud stand-in (CloudServer): unattended (phone-call reminder) settings, their call records,
 * and the account's alarm sounds.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Unattended {

    private Unattended() {
    }

    static void routes(CloudServer s, Map<String, CloudServer.Route> m) {
        m.put("/skyworthUnattended/unattendedDevice/v1/detail", r -> Util.ok(detail(s, r.q("deviceKey"))));
        m.put("/skyworthUnattended/unattendedDevice/v1/update", r -> {
            JsonObject b = r.json();
            String key = Util.str(b, "deviceKey");
            if (key == null) {
                return Util.fail(400, "no deviceKey");
            }
            JsonObject d = detail(s, key);
            // a new contact phone needs the SMS code sent to it
            for (String phone : new String[]{"answerPhone", "sparePhone"}) {
                String value = Util.str(b, phone);
                if (value != null && !value.isEmpty() && !value.equals(Util.str(d, phone))
                        && Util.code(s.checkCaptcha(value, r.q("captchaCode"))) != 200) {
                    return s.checkCaptcha(value, r.q("captchaCode"));
                }
            }
            for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                if (!e.getKey().equals("available") && !e.getKey().equals("surplusCallCount") && !e.getKey().equals("expireTime")) {
                    d.add(e.getKey(), e.getValue());
                }
            }
            s.store.unattended.put(key, d);
            return Util.ok(null);
        });
        m.put("/skyworthUnattended/unattendedCallLog/page", r -> {
            JsonArray all = s.store.callLogs.getOrDefault(r.q("deviceKey"), new JsonArray());
            int page = Math.max(1, Integer.parseInt(r.q("current") == null ? "1" : r.q("current")));
            int size = Integer.parseInt(r.q("size") == null ? "10" : r.q("size"));
            JsonArray records = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                records.add(all.get(i));
            }
            JsonObject o = new JsonObject();
            o.add("records", records);
            o.addProperty("total", all.size());
            return Util.ok(o);
        });
        m.put("/skyworthUnattended/officialTelephone/v1/list", r -> {
            JsonArray a = new JsonArray();
            JsonObject t = new JsonObject();
            t.addProperty("officialTelephone", "95000000");
            a.add(t);
            return Util.ok(a);
        });
        m.put("/skyworthUnattended/unattendedRemindTime/selectUnattendedRemindTime", r -> {
            JsonObject t = s.store.remindTimes.get(r.q("deviceKey") + "|" + r.q("alarmType"));
            if (t == null) {
                t = new JsonObject();
                t.addProperty("startTime", 0);
                t.addProperty("endTime", 86400);
                t.addProperty("offsetTime", 86400);
                t.add("weekDaysList", new JsonArray());
            }
            return Util.ok(t);
        });
        m.put("/skyworthUnattended/unattendedRemindTime/saveUnattendedRemindTime", r -> {
            JsonObject b = r.json();
            s.store.remindTimes.put(Util.str(b, "deviceKey") + "|" + Util.str(b, "alarmType"), b);
            return Util.ok(null);
        });
        // alarm sounds
        m.put("/skyworthDevice/v1/voiceCloudStorage/selectVoice", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject v : s.store.voices.values()) {
                a.add(v.deepCopy());
            }
            return Util.ok(a);
        });
        m.put("/skyworthUser/v1/voiceCloudStorage/selectVoiceById", r -> {
            JsonObject v = s.store.voices.get(r.q("voiceId"));
            return v == null ? Util.fail(400, "no such sound") : Util.ok(v.deepCopy());
        });
        m.put("/skyworthDevice/v1/voiceCloudStorage/uploadVoice", r -> {
            String name = "voice-" + s.store.ids.getAndIncrement() + ".mp3";
            s.store.files.put(name, Util.multipartFile(r.body, r.contentType));
            JsonObject d = new JsonObject();
            d.addProperty("voiceUrl", s.getBaseUrl() + "files/" + name);
            d.addProperty("voiceName", r.q("voiceName"));
            d.addProperty("md5", r.q("md5"));
            return Util.ok(d);
        });
        m.put("/skyworthDevice/v1/voiceCloudStorage/writtenWordsToVoice", r -> {
            String text = Util.str(r.json(), "writtenWords");
            String name = "voice-" + s.store.ids.getAndIncrement() + ".mp3";
            s.store.files.put(name, text == null ? new byte[0] : text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            JsonObject d = new JsonObject();
            d.addProperty("voiceUrl", s.getBaseUrl() + "files/" + name);
            return Util.ok(d);
        });
        m.put("/skyworthDevice/v1/voiceCloudStorage/saveVoice", r -> {
            JsonObject v = r.json();
            String id = String.valueOf(s.store.ids.getAndIncrement());
            v.addProperty("id", id);
            s.store.voices.put(id, v);
            return Util.ok(null);
        });
        m.put("/skyworthDevice/v1/voiceCloudStorage/update", r -> {
            JsonObject b = r.json();
            JsonObject v = s.store.voices.get(Util.str(b, "id"));
            if (v == null) {
                return Util.fail(400, "no such sound");
            }
            for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                v.add(e.getKey(), e.getValue());
            }
            return Util.ok(null);
        });
        m.put("/skyworthDevice/v1/voiceCloudStorage/delete", r -> {
            boolean any = false;
            for (String id : r.q("voiceIds").split(",")) {
                any |= s.store.voices.remove(id.trim()) != null;
            }
            return any ? Util.ok(null) : Util.fail(400, "no such sound");
        });
    }

    /** The unattended settings of a device; "available" (the paid package) only when paid. */
    static JsonObject detail(CloudServer s, String deviceKey) {
        JsonObject d = s.store.unattended.get(deviceKey);
        if (d == null) {
            d = new JsonObject();
            d.addProperty("deviceKey", deviceKey);
            d.addProperty("answerPhone", "");
            d.addProperty("sparePhone", "");
            d.addProperty("callInterval", 5);
            d.addProperty("offLineRemindSwitch", 0);
            d.addProperty("reminderStatus", false);
            s.store.unattended.put(deviceKey, d);
        }
        boolean paid = s.store.paid.contains(deviceKey);
        d.addProperty("available", paid);
        d.addProperty("surplusCallCount", paid ? 100 : 0);
        d.addProperty("expireTime", paid ? "2099-12-31 23:59:59" : "");
        return d.deepCopy();
    }
}
