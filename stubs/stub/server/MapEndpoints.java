/*
 * Part of the backend stand-in (see BackendServer): the markers of an offline map (seed "mapMarkers": a map id,
 * a layer type, the referenced record and its place on the plan; d = a device by flag, f = a fire facility
 * by id, p = a patrol point by id, joined with the record's current state) and the sewer cover statistics of
 * the pipeline GIS, counted from the sewer covers and their check and repair logs; the report interval and
 * accuracy of a sensor device (kept on its record).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MapEndpoints {
    private MapEndpoints() {
    }

    static void register(BackendServer s) {
        s.on("map/map/getMarkers", r -> {
            UserEndpoints.user(r);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.records("mapMarkers")) {
                JsonObject m = e.getAsJsonObject();
                if (!str(m, "type").equals(r.get("type"))
                        || (r.get("map_id") != null && !str(m, "map_id").equals(r.get("map_id")))) {
                    continue;
                }
                JsonObject ref = "d".equals(r.get("type")) ? s.find("devices", "flag", str(m, "ref"))
                        : s.find("f".equals(r.get("type")) ? "patrolFacilities" : "patrols", "id", str(m, "ref"));
                if (ref == null) {
                    continue;
                }
                JsonObject marker = ref.deepCopy();
                JsonObject org = s.find("orgs", "id", str(ref, "org_id"));
                if (org != null && !marker.has("orgname")) {
                    marker.addProperty("orgname", str(org, "name"));
                }
                marker.addProperty("lat", str(m, "lat"));
                marker.addProperty("lng", str(m, "lng"));
                list.add(marker);
            }
            JsonObject out = new JsonObject();
            out.add(r.get("type"), list);
            return out;
        });
        s.on("device/device/getSenseConfig", r -> {
            UserEndpoints.user(r);
            JsonObject device = s.find("devices", "uuid", r.get("uuid"));
            if (device == null) {
                throw new BackendServer.Failure("设备不存在");
            }
            JsonObject config = new JsonObject();
            config.addProperty("interval", str(device, "interval"));
            config.addProperty("accuracy", str(device, "accuracy"));
            return config;
        });
        s.on("device/device/setSenseConfig", r -> {
            UserEndpoints.user(r);
            JsonObject device = s.find("devices", "uuid", r.get("uuid"));
            if (device == null) {
                throw new BackendServer.Failure("设备不存在");
            }
            for (String field : new String[]{"interval", "accuracy"}) {
                if (r.get(field) != null) {
                    device.addProperty(field, r.get(field));
                }
            }
            return com.google.gson.JsonNull.INSTANCE;
        });
        s.on("pipeline/pipeline/getSewercoverCharts", r -> {
            UserEndpoints.user(r);
            JsonObject tongji = new JsonObject();
            tongji.addProperty("total", s.records("sewerCovers").size());
            tongji.addProperty("yc", count(s.records("sewerCovers"), "status", "2"));
            tongji.addProperty("delay", count(s.records("sewerCovers"), "isdelay", "1"));
            tongji.addProperty("check", s.records("sewerCoverChecks").size());
            tongji.addProperty("problem", count(s.records("sewerCoverChecks"), "result", "2"));
            tongji.addProperty("ql", count(s.records("sewerCoverRepairs"), "type", "1"));
            tongji.addProperty("wx", count(s.records("sewerCoverRepairs"), "type", "2"));
            JsonObject out = new JsonObject();
            out.add("tongji", tongji);
            return out;
        });
        // History of one sensor device: type j = the last `time` hours (up to now), y/m/d = the readings of the
        // year, month or day `time` names; one entry per reading and sensor code.
        s.on("device/device/getSenseHistoryData", r -> {
            String type = r.params.getOrDefault("type", "j");
            String time = r.params.getOrDefault("time", "");
            long since = System.currentTimeMillis() - (long) (Double.parseDouble("j".equals(type) ? time : "0") * 3600_000L);
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
            JsonArray list = new JsonArray();
            for (JsonElement e : s.records("senseData")) {
                JsonObject row = e.getAsJsonObject();
                long stamp = row.get("timestamp").getAsLong();
                boolean in = "j".equals(type) ? stamp >= since : day.format(new java.util.Date(stamp)).startsWith(time);
                if (!str(row, "uuid").equals(r.get("uuid")) || !in) {
                    continue;
                }
                for (String code : row.getAsJsonObject("sense").keySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("timestamp", stamp);
                    JsonObject sense = new JsonObject();
                    sense.add(code, row.getAsJsonObject("sense").get(code));
                    item.add("sense", sense);
                    item.addProperty("type", code);
                    list.add(item);
                }
            }
            return list;
        });
    }

    private static int count(JsonArray all, String field, String value) {
        int n = 0;
        for (JsonElement e : all) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                n++;
            }
        }
        return n;
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
