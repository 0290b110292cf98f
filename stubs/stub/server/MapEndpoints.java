/*
 * Part of the backend stand-in (see BackendServer): the geographic layer's markers (every record with a place,
 * by marker group: o units, d devices, f facilities, p patrol points, ap alarm points, mp monitor points) and
 * the nearby list's; the pipeline GIS's sewer covers (jg) and pipelines (gd) with a place; the district GIS maps (markers, counts, logs and an alarm chart); the markers of an offline map (seed "mapMarkers": a map id,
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
            if (r.get("map_id") == null) {
                // a layer of the geographic map (地理图层, type planLayout ...): every record with a place
                JsonObject out = new JsonObject();
                for (String[] group : LAYER) {
                    out.add(group[0], placed(s, group[1]));
                }
                return out;
            }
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
        // the nearby list: the records with a place of one marker group (type, or point_t), as {group: {list}}
        s.on("map/map/getOnlineMapMarkers", r -> {
            UserEndpoints.user(r);
            String type = r.get("type") != null ? r.get("type") : r.get("point_t");
            JsonObject out = new JsonObject();
            for (String[] group : LAYER) {
                if (group[0].equals(type)) {
                    JsonObject result = new JsonObject();
                    result.add("list", placed(s, group[1]));
                    out.add(type, result);
                }
            }
            return out;
        });
        // the district GIS maps (佛塘GIS, 江东GIS): the placed records, the counts of alarm devices, sewer covers and
        // video devices, and the logs (the alarm log and the work orders); their charts count the alarms by event
        for (String gis : new String[]{"map/map/fotangGis", "map/map/jiangdongGis"}) {
            s.on(gis, r -> {
                UserEndpoints.user(r);
                JsonObject markers = new JsonObject();
                for (String[] group : LAYER) {
                    markers.add(group[0], placed(s, group[1]));
                }
                JsonObject tongji = new JsonObject();
                tongji.add("xftj", alarmCount(s, "devices", "category", "alarm", "isalarm", "1"));
                tongji.add("sptj", alarmCount(s, "devices", "category", "video", "isalarm", "1"));
                tongji.add("jgtj", alarmCount(s, "sewerCovers", null, null, "status", "2"));
                JsonArray groups = new JsonArray();
                groups.add(logGroup("告警日志", "alarm", s.records("alarmLogs"), "device_name", "event_name", "time"));
                groups.add(logGroup("巡查日志", "work", s.records("works"), "name", "t_name", "starttime"));
                JsonObject log = new JsonObject();
                log.addProperty("title", "日志");
                log.add("data", groups);
                JsonObject out = new JsonObject();
                out.add("markers", markers);
                out.add("tongji", tongji);
                out.add("log", log);
                return out;
            });
            s.on(gis + "Chart", r -> {
                UserEndpoints.user(r);
                java.util.Map<String, Integer> byEvent = new java.util.LinkedHashMap<>();
                for (JsonElement e : s.records("alarmLogs")) {
                    byEvent.merge(str(e.getAsJsonObject(), "event_name"), 1, Integer::sum);
                }
                JsonArray points = new JsonArray();
                byEvent.forEach((name, n) -> {
                    JsonObject point = new JsonObject();
                    point.addProperty("n", name);
                    point.addProperty("v", String.valueOf(n));
                    points.add(point);
                });
                JsonObject chart = new JsonObject();
                chart.addProperty("title", "告警事件");
                chart.addProperty("t", "pie");
                chart.add("data", points);
                JsonObject out = new JsonObject();
                out.add("z1", chart);
                return out;
            });
        }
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
        // the electricity or water index (type: the devices' sub_category): each unit with such
        // devices, placed where its first placed one is, alarming when one of them is; and the devices' counts
        s.on("count/count/elecWaterIndex", r -> {
            UserEndpoints.user(r);
            java.util.Map<String, JsonObject> units = new java.util.LinkedHashMap<>();
            int all = 0, online = 0, alarm = 0;
            for (JsonElement e : s.records("devices")) {
                JsonObject d = e.getAsJsonObject();
                if (!str(d, "sub_category").equals(r.get("type"))) {
                    continue;
                }
                all++;
                online += "1".equals(str(d, "isonline")) ? 1 : 0;
                alarm += "1".equals(str(d, "isalarm")) ? 1 : 0;
                JsonObject org = s.find("orgs", "id", str(d, "org_id"));
                if (org == null) {
                    continue;
                }
                JsonObject unit = units.computeIfAbsent(str(org, "id"), k -> {
                    JsonObject u = new JsonObject();
                    u.add("id", org.get("id"));
                    u.add("name", org.get("name"));
                    u.addProperty("isalarm", "0");
                    return u;
                });
                if (!unit.has("lat") && !str(d, "lat").isEmpty()) {
                    unit.add("lat", d.get("lat"));
                    unit.add("lng", d.get("lng"));
                    unit.addProperty("isonline", str(d, "isonline"));
                }
                if ("1".equals(str(d, "isalarm"))) {
                    unit.addProperty("isalarm", "1");
                }
            }
            JsonArray markers = new JsonArray();
            units.values().forEach(markers::add);
            JsonArray count = new JsonArray();
            String[] titles = {"设备总数", "在线设备", "告警设备"};
            int[] counts = {all, online, alarm};
            for (int i = 0; i < titles.length; i++) {
                JsonObject c = new JsonObject();
                c.addProperty("title", titles[i]);
                c.addProperty("cnt", counts[i]);
                count.add(c);
            }
            JsonObject out = new JsonObject();
            out.add("markers", markers);
            out.add("count", count);
            return out;
        });
        s.on("pipeline/pipeline/getMarkers", r -> {
            UserEndpoints.user(r);
            JsonObject out = new JsonObject();
            out.add("jg", placed(s, "sewerCovers"));
            out.add("gd", placed(s, "pipelines"));
            return out;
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
        // History of one sensor device (timestamps in seconds): type j = the last `time` hours (up to now), y/m/d =
        // the readings of the year, month or day `time` names, or the days from `start` to `end`; one entry per
        // reading and sensor code (the code `t` only, when given).
        s.on("device/device/getSenseHistoryData", r -> {
            String type = r.params.getOrDefault("type", "j");
            String time = r.params.getOrDefault("time", "");
            String start = r.get("start");
            long since = start == null && "j".equals(type) ? System.currentTimeMillis() / 1000 - (long) (Double.parseDouble(time) * 3600) : 0;
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
            JsonArray list = new JsonArray();
            for (JsonElement e : s.records("senseData")) {
                JsonObject row = e.getAsJsonObject();
                long stamp = row.get("timestamp").getAsLong();
                String date = day.format(new java.util.Date(stamp * 1000));
                boolean in = start != null ? date.compareTo(start) >= 0 && date.compareTo(r.get("end")) <= 0
                        : "j".equals(type) ? stamp >= since : date.startsWith(time);
                if (!str(row, "uuid").equals(r.get("uuid")) || !in) {
                    continue;
                }
                for (String code : row.getAsJsonObject("sense").keySet()) {
                    if (r.get("t") != null && !r.get("t").equals(code)) {
                        continue;
                    }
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

    /** The marker groups of the geographic map and the records each shows. */
    private static final String[][] LAYER = {{"o", "orgs"}, {"d", "devices"}, {"f", "patrolFacilities"}, {"p", "patrols"},
            {"ap", "alarmPoints"}, {"mp", "monitorPoints"}};

    /** The records of kind that have a latitude and longitude, with their org's name. */
    private static JsonArray placed(BackendServer s, String kind) {
        JsonArray list = new JsonArray();
        for (JsonElement e : s.records(kind)) {
            JsonObject record = e.getAsJsonObject();
            if (str(record, "lat").isEmpty() || str(record, "lng").isEmpty()) {
                continue;
            }
            JsonObject marker = record.deepCopy();
            JsonObject org = s.find("orgs", "id", str(record, "org_id"));
            if (org != null && !marker.has("orgname")) {
                marker.addProperty("orgname", str(org, "name"));
            }
            list.add(marker);
        }
        return list;
    }

    /** {alarm, normal}: the records of kind (whose field is value, when given) with alarmField equal to alarmValue, and the rest. */
    private static JsonObject alarmCount(BackendServer s, String kind, String field, String value, String alarmField, String alarmValue) {
        int alarm = 0;
        int normal = 0;
        for (JsonElement e : s.records(kind)) {
            JsonObject record = e.getAsJsonObject();
            if (field != null && !str(record, field).equals(value)) {
                continue;
            }
            if (str(record, alarmField).equals(alarmValue)) {
                alarm++;
            } else {
                normal++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("alarm", alarm);
        out.addProperty("normal", normal);
        return out;
    }

    /** A log group {title, value, list}: each record as {name, event, time, address, desc, workno}. */
    private static JsonObject logGroup(String title, String value, JsonArray records, String name, String event, String time) {
        JsonArray list = new JsonArray();
        for (JsonElement e : records) {
            JsonObject record = e.getAsJsonObject();
            JsonObject log = new JsonObject();
            log.addProperty("name", str(record, name));
            log.addProperty("event", str(record, event));
            log.addProperty("time", str(record, time));
            log.addProperty("address", str(record, "address"));
            log.addProperty("desc", str(record, "content"));
            log.addProperty("workno", str(record, "id"));
            list.add(log);
        }
        JsonObject group = new JsonObject();
        group.addProperty("title", title);
        group.addProperty("value", value);
        group.add("list", list);
        return group;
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
