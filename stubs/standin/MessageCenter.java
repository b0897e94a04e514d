/*
 * Cloud stand-in (CloudServer): the alarm message center of the account's cameras. Each bound
 * camera starts with a few unread alarms of the last days; the routes list them (newest first, by
 * devices, time range, offset and limit), count unread ones, mark them read, delete them and tell
 * which days of a month have messages.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class MessageCenter {
    private static final String[] EVENTS = {"MOVE", "HUMAN", "CAR"};
    private static final long HOUR = 3600_000L;

    private final List<JsonObject> messages = new ArrayList<>();
    private long nextId = 1;

    private MessageCenter() {
        long now = System.currentTimeMillis();
        for (World.Device d : World.get().getDevices()) {
            if (d.owner == null || !"IPC".equals(d.deviceType)) {
                continue;
            }
            for (int i = 0; i < EVENTS.length; i++) {
                add(d, EVENTS[i], now - (i * 25 + 1) * HOUR);
            }
        }
    }

    private synchronized void add(World.Device d, String event, long time) {
        JsonObject o = new JsonObject();
        o.addProperty("messageId", nextId++);
        o.addProperty("iotId", d.iotId);
        o.addProperty("deviceName", d.deviceName);
        o.addProperty("productKey", d.productKey);
        o.addProperty("eventType", event);
        o.addProperty("eventTime", time);
        o.addProperty("gmtCreate", time);
        o.addProperty("readStatus", 0);
        messages.add(o);
        messages.sort((a, b) -> Long.compare(b.get("gmtCreate").getAsLong(), a.get("gmtCreate").getAsLong()));
    }

    private static Set<String> strings(JsonObject b, String key) {
        Set<String> out = new HashSet<>();
        if (b.has(key) && b.get(key).isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray(key)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    private static Set<Long> longs(JsonObject b, String key) {
        Set<Long> out = new HashSet<>();
        if (b.has(key) && b.get(key).isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray(key)) {
                out.add(e.getAsLong());
            }
        }
        return out;
    }

    private static long num(JsonObject b, String key) {
        return b.has(key) && !b.get(key).isJsonNull() ? b.get(key).getAsLong() : 0;
    }

    /** The account's own cameras' messages. */
    private List<JsonObject> mine(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : messages) {
            World.Device d = World.get().device(o.get("iotId").getAsString());
            if (d != null && userId.equals(d.owner)) {
                out.add(o);
            }
        }
        return out;
    }

    private synchronized JsonObject list(JsonObject b, String userId) {
        Set<String> ids = strings(b, "deviceIds");
        long start = num(b, "startTime");
        long end = num(b, "endTime");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : mine(userId)) {
            long t = o.get("gmtCreate").getAsLong();
            if (ids.contains(o.get("iotId").getAsString()) && (end <= 0 || (t >= start && t < end))) {
                hits.add(o);
            }
        }
        int offset = (int) num(b, "offset");
        int limit = (int) num(b, "limit");
        JsonArray page = new JsonArray();
        for (int i = offset; i < hits.size() && i < offset + limit; i++) {
            page.add(hits.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", hits.size());
        data.add("messageList", page);
        return Util.ok(data);
    }

    private synchronized JsonObject read(Set<Long> ids, String userId) {
        for (JsonObject o : mine(userId)) {
            if (ids == null || ids.contains(o.get("messageId").getAsLong())) {
                o.addProperty("readStatus", 1);
            }
        }
        return Util.ok(null);
    }

    static void routes(CloudServer s, Map<String, CloudServer.Route> m) {
        MessageCenter c = new MessageCenter();
        m.put("/message/center/device/message/list", r -> c.list(r.json(), r.user.userId));
        // One device's messages (by its name) in [startTime, endTime), newest first, a page of
        // maxResults from the offset nextToken; the next token is 0 when no page is left.
        m.put("/message/center/device/message/page", r -> {
            JsonObject b = r.json();
            String name = Util.str(b, "deviceName");
            long start = num(b, "startTime");
            long end = num(b, "endTime");
            List<JsonObject> hits = new ArrayList<>();
            synchronized (c) {
                for (JsonObject o : c.mine(r.user.userId)) {
                    long t = o.get("gmtCreate").getAsLong();
                    if (o.get("deviceName").getAsString().equals(name) && t >= start && (end <= 0 || t < end)) {
                        hits.add(o.deepCopy());
                    }
                }
            }
            int from = (int) num(b, "nextToken");
            int size = (int) Math.max(1, num(b, "maxResults"));
            JsonArray page = new JsonArray();
            for (int i = from; i < hits.size() && i < from + size; i++) {
                page.add(hits.get(i));
            }
            JsonObject data = new JsonObject();
            data.addProperty("nextToken", from + size < hits.size() ? from + size : 0);
            data.add("messageList", page);
            return Util.ok(data);
        });
        m.put("/message/center/record/read", r -> c.read(longs(r.json(), "messageIds"), r.user.userId));
        m.put("/message/center/record/readall", r -> c.read(null, r.user.userId));
        m.put("/message/center/record/update", r -> {
            JsonObject data = r.json().getAsJsonObject("data");
            Set<Long> one = new HashSet<>();
            one.add(num(data, "messageId"));
            return c.read(one, r.user.userId);
        });
        m.put("/message/center/record/delete", r -> {
            Set<Long> ids = longs(r.json(), "messageIds");
            synchronized (c) {
                List<JsonObject> mine = c.mine(r.user.userId);
                c.messages.removeIf(o -> mine.contains(o) && ids.contains(o.get("messageId").getAsLong()));
            }
            return Util.ok(null);
        });
        m.put("/message/center/device/message/delete", r -> {
            String iotId = Util.str(r.json(), "deviceId");
            synchronized (c) {
                List<JsonObject> mine = c.mine(r.user.userId);
                c.messages.removeIf(o -> mine.contains(o) && o.get("iotId").getAsString().equals(iotId));
            }
            return Util.ok(null);
        });
        m.put("/message/center/unread/count", r -> {
            JsonObject counts = new JsonObject();
            Set<String> ids = strings(r.json(), "iotIds");
            synchronized (c) {
                for (JsonObject o : c.mine(r.user.userId)) {
                    String iotId = o.get("iotId").getAsString();
                    if (ids.contains(iotId) && o.get("readStatus").getAsInt() == 0) {
                        counts.addProperty(iotId, counts.has(iotId) ? counts.get(iotId).getAsInt() + 1 : 1);
                    }
                }
            }
            return Util.ok(counts);
        });
        m.put("/message/center/record/scheme", r -> {
            String month = Util.str(r.json(), "date");
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Map<String, Integer> days = new TreeMap<>();
            synchronized (c) {
                for (JsonObject o : c.mine(r.user.userId)) {
                    String d = day.format(o.get("gmtCreate").getAsLong());
                    if (month != null && d.startsWith(month)) {
                        days.merge(d, 1, Integer::sum);
                    }
                }
            }
            JsonObject data = new JsonObject();
            days.forEach(data::addProperty);
            return Util.ok(data);
        });
    }
}
