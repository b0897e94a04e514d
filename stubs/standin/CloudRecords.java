/*
 * Cloud stand-in (CloudServer): the cloud recordings of the account's cameras (the IoT API's
 * /vision/customer/monthrecord/query and /vision/customer/record/query). Only a camera whose
 * cloud storage is paid (CloudServer.setPaid, test code only) has recordings: one of ten minutes
 * at the start of every hour of the last seven days, made when first asked for and then kept.
 * Any other camera has none.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CloudRecords {
    private static final long HOUR = 3600L;
    private static final long DAYS_KEPT = 7;
    private static final long LENGTH = 600L;

    /** Begin times (s) of each paid camera's recordings, oldest first. */
    private final Map<String, List<Long>> records = new HashMap<>();

    private CloudRecords() {
    }

    private synchronized List<Long> of(CloudServer s, String iotId) {
        if (iotId == null || !s.store.paid.contains(iotId)) {
            return new ArrayList<>();
        }
        List<Long> list = records.get(iotId);
        if (list == null) {
            list = new ArrayList<>();
            long nowSec = System.currentTimeMillis() / 1000;
            long lastHour = nowSec - nowSec % HOUR;
            for (long t = lastHour - DAYS_KEPT * 24 * HOUR; t <= lastHour; t += HOUR) {
                if (t + LENGTH <= nowSec) {
                    list.add(t);
                }
            }
            records.put(iotId, list);
        }
        return list;
    }

    private static long num(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String id(JsonObject b) {
        String id = Util.str(b, "iotId");
        return id != null ? id : Util.str(b, "deviceId");
    }

    /** One character per day of the month ("yyyyMM"), '1' where recordings begin. */
    private JsonObject month(CloudServer s, JsonObject b) {
        String month = Util.str(b, "month");
        if (month == null || month.length() != 6) {
            return Util.fail(400, "month must be yyyyMM");
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(4)) - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        char[] flags = new char[days];
        java.util.Arrays.fill(flags, '0');
        Calendar day = Calendar.getInstance();
        for (long begin : of(s, id(b))) {
            day.setTimeInMillis(begin * 1000);
            if (day.get(Calendar.YEAR) == c.get(Calendar.YEAR) && day.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
                flags[day.get(Calendar.DAY_OF_MONTH) - 1] = '1';
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("recordFlags", new String(flags));
        return Util.ok(data);
    }

    /** The recordings that overlap [beginTime, endTime) (s), a page at a time. */
    private JsonObject page(CloudServer s, JsonObject b) {
        long begin = num(b, "beginTime");
        long end = num(b, "endTime");
        List<Long> hits = new ArrayList<>();
        for (long t : of(s, id(b))) {
            if (t + LENGTH > begin && t < end) {
                hits.add(t);
            }
        }
        int size = (int) Math.max(1, num(b, "pageSize"));
        int from = (int) num(b, "pageStart") * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < hits.size() && i < from + size; i++) {
            long t = hits.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("fileName", "cloud_" + t + ".m3u8");
            r.addProperty("recordType", 0);
            r.addProperty("beginTime", t);
            r.addProperty("endTime", t + LENGTH);
            r.addProperty("fileSize", 1_048_576L);
            page.add(r);
        }
        JsonObject data = new JsonObject();
        data.add("recordList", page);
        data.addProperty("nextValid", from + size < hits.size());
        return Util.ok(data);
    }

    static void routes(CloudServer s, Map<String, CloudServer.Route> m) {
        CloudRecords c = new CloudRecords();
        m.put("/vision/customer/monthrecord/query", r -> c.month(s, r.json()));
        m.put("/vision/customer/record/query", r -> c.page(s, r.json()));
    }
}
