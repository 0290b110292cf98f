/*
 * Part of the backend stand-in (see BackendServer): the meetings ("conferences", with their
 * "timeline" log and recorded "files"), meeting templates (records "conferenceTemplates",
 * their invited devices "members" [{a, v, u, u_name, v_name, a_name}] taken from the form's
 * members[i][a|v|u] and named after the devices), the property records ("memberInouts",
 * "carInouts", "propertyFees"), the community's records ("communityVillages", "...Builds",
 * "...Floors", "...Rooms", "...Members", at map/total/getVillageList ...; a member's detail at
 * map/total/getMemberInfo) and the statistics counted from the records: alarms by event
 * ("alarmLogs"), hidden dangers by unit, status, level and time ("dangers"), units by classification
 * ("orgs"), the community's members by sex ("communityMembers"); the sense data sources (a device's sense code with readings in "senseData", named in
 * "senseTypes") and their readings between two days.
 * Every endpoint needs a logged-in token.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class FireStatsEndpoints {
    private FireStatsEndpoints() {
    }

    static void register(BackendServer s) {
        FireEndpoints.records(s, "conferenceTemplates", "t", "broad/conference/getTemplateList",
                "broad/conference/getTemplateDetail", null, null);
        s.on("broad/conference/settemplate", r -> {
            UserEndpoints.user(r);
            JsonObject record = r.get("id") == null || r.get("id").isEmpty() ? null : s.find("conferenceTemplates", "id", r.get("id"));
            if (record == null) {
                record = new JsonObject();
                record.addProperty("id", s.newId());
                s.records("conferenceTemplates").add(record);
            }
            JsonArray members = new JsonArray();
            for (int i = 0; r.get("members[" + i + "][v]") != null; i++) {
                JsonObject member = new JsonObject();
                for (String side : new String[]{"a", "v", "u"}) {
                    member.addProperty(side, r.get("members[" + i + "][" + side + "]"));
                }
                member.addProperty("a_name", deviceName(s, member.get("a").getAsString()));
                member.addProperty("v_name", deviceName(s, member.get("v").getAsString()));
                member.addProperty("u_name", deviceName(s, member.get("v").getAsString()));
                members.add(member);
            }
            record.add("members", members);
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!e.getKey().equals("id") && !e.getKey().startsWith("members[")) {
                    record.addProperty(e.getKey(), e.getValue());
                }
            }
            for (JsonElement type : s.data.getAsJsonObject("dicts").getAsJsonArray("39")) {
                if (type.getAsJsonObject().get("value").getAsString().equals(r.get("t"))) {
                    record.add("t_name", type.getAsJsonObject().get("name"));
                }
            }
            return JsonNull.INSTANCE;
        });
        FireEndpoints.records(s, "conferences", "t", "broad/conference/getConferenceList",
                "broad/conference/getConferenceDetail", null, null);
        for (String list : new String[]{"timeline", "files"}) {
            s.on(list.equals("files") ? "broad/conference/getConferenceFileList" : "broad/conference/getconferencetimeline", r -> {
                UserEndpoints.user(r);
                JsonObject meeting = s.find("conferences", "id", r.get("id"));
                return meeting != null && meeting.has(list) ? meeting.get(list) : new JsonArray();
            });
        }
        for (String kind : new String[]{"memberInouts", "carInouts", "propertyFees"}) {
            String list = "property/property/get" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1, kind.length() - 1);
            String detail = kind.equals("memberInouts") ? "house/house/getMemberInOutDetail"
                    : kind.equals("carInouts") ? "house/house/getCarInOutDetail" : null;
            FireEndpoints.records(s, kind, "t", list, detail, null, null);
        }
        for (String kind : new String[]{"Village", "Build", "Floor", "Room", "Member"}) {
            FireEndpoints.records(s, "community" + kind + "s", "t", "map/total/get" + kind + "List",
                    kind.equals("Member") ? "map/total/getMemberInfo" : null, null, null);
        }
        s.on("count/count/countalarm", r -> {
            UserEndpoints.user(r);
            return counts(s.records("alarmLogs"), "event_name", "time", r.get("time"));
        });
        s.on("count/count/countorg", r -> {
            UserEndpoints.user(r);
            JsonArray classified = new JsonArray();
            for (JsonElement e : s.records("orgs")) {
                if (e.getAsJsonObject().has("orgclassify_name")) {
                    classified.add(e);
                }
            }
            return counts(classified, "orgclassify_name", null, null);
        });
        s.on("count/count/countmember", r -> {
            UserEndpoints.user(r);
            return counts(s.records("communityMembers"), "sex_name", null, null);
        });
        s.on("count/count/getSenseTypeList", r -> {
            UserEndpoints.user(r);
            JsonArray matching = new JsonArray();
            for (JsonElement e : senseSources(s)) {
                if (FireEndpoints.matches(e.getAsJsonObject(), r.params, "t")) {
                    matching.add(e);
                }
            }
            JsonObject page = new JsonObject();
            page.add("list", FireEndpoints.page(matching, r));
            page.addProperty("total", matching.size());
            return page;
        });
        s.on("count/count/getMultiData", r -> {
            UserEndpoints.user(r);
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
            JsonArray out = new JsonArray();
            for (int i = 0; r.get("uuids[" + i + "]") != null; i++) {
                String[] source = r.get("uuids[" + i + "]").split("\\|\\|");
                JsonArray points = new JsonArray();
                for (JsonElement e : s.records("senseData")) {
                    JsonObject row = e.getAsJsonObject();
                    String date = day.format(new java.util.Date(row.get("timestamp").getAsLong() * 1000));
                    if (row.get("uuid").getAsString().equals(source[0]) && row.getAsJsonObject("sense").has(source[1])
                            && date.compareTo(r.get("start")) >= 0 && date.compareTo(r.get("end")) <= 0) {
                        JsonObject point = new JsonObject();
                        point.add("timestamp", row.get("timestamp"));
                        point.add("value", row.getAsJsonObject("sense").get(source[1]));
                        points.add(point);
                    }
                }
                JsonObject series = new JsonObject();
                series.addProperty("uuid", r.get("uuids[" + i + "]"));
                series.add("data", points);
                out.add(series);
            }
            return out;
        });
        s.on("count/count/countDanger", r -> {
            UserEndpoints.user(r);
            String field = "zt".equals(r.get("type")) ? "status_name" : "jb".equals(r.get("type")) ? "level_name"
                    : "qy".equals(r.get("type")) ? "orgname" : "cat_name";
            return counts(s.records("dangers"), field, "create_time", r.get("time"));
        });
        s.on("count/count/countDangerStatus", r -> {
            UserEndpoints.user(r);
            JsonArray dealt = new JsonArray();
            for (JsonElement e : s.records("dangers")) {
                if ("2".equals(e.getAsJsonObject().get("status").getAsString())) {
                    dealt.add(e);
                }
            }
            JsonObject result = new JsonObject();
            result.add("findcnt", rank(counts(s.records("dangers"), "orgname", null, null)));
            result.add("dealcnt", rank(counts(dealt, "orgname", null, null)));
            result.add("yearcnt", byTime(s.records("dangers"), 4));
            result.add("monthcnt", byTime(s.records("dangers"), 7));
            return result;
        });
    }

    /** The data sources: one row {uuid, t, t_name, fullname, danwei, category} for each sense code a device has readings of. */
    private static JsonArray senseSources(BackendServer s) {
        JsonArray out = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonElement e : s.records("senseData")) {
            JsonObject row = e.getAsJsonObject();
            String uuid = row.get("uuid").getAsString();
            for (String code : row.getAsJsonObject("sense").keySet()) {
                JsonObject type = s.data.getAsJsonObject("senseTypes").getAsJsonObject(code);
                if (!seen.add(uuid + "||" + code) || type == null) {
                    continue;
                }
                JsonObject device = s.find("devices", "uuid", uuid);
                JsonObject source = new JsonObject();
                source.addProperty("id", out.size() + 1);
                source.addProperty("uuid", uuid);
                source.addProperty("t", code);
                source.add("t_name", type.get("name"));
                source.add("danwei", type.get("danwei"));
                source.addProperty("fullname", device != null && device.has("fullname") ? device.get("fullname").getAsString() : uuid);
                if (device != null && device.has("category")) {
                    source.add("category", device.get("category"));
                }
                out.add(source);
            }
        }
        return out;
    }

    private static String deviceName(BackendServer s, String uuid) {
        JsonObject device = s.find("devices", "uuid", uuid);
        if (device == null) {
            device = s.find("videos", "uuid", uuid);
        }
        return device != null && device.has("name") ? device.get("name").getAsString() : uuid;
    }

    /** [{title, cnt}]: the records (whose timeField starts with time, when given) counted by field. */
    private static JsonArray counts(JsonArray records, String field, String timeField, String time) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement e : records) {
            JsonObject o = e.getAsJsonObject();
            if (time != null && !time.isEmpty() && (!o.has(timeField) || !o.get(timeField).getAsString().startsWith(time))) {
                continue;
            }
            String key = o.has(field) ? o.get(field).getAsString() : "";
            counts.merge(key, 1, Integer::sum);
        }
        JsonArray out = new JsonArray();
        counts.forEach((title, cnt) -> {
            JsonObject item = new JsonObject();
            item.addProperty("title", title);
            item.addProperty("cnt", cnt);
            out.add(item);
        });
        return out;
    }

    /** The counts as a ranking of units: [{org_name, cnt}], most first. */
    private static JsonArray rank(JsonArray counts) {
        JsonArray out = new JsonArray();
        java.util.List<JsonObject> items = new java.util.ArrayList<>();
        counts.forEach(e -> items.add(e.getAsJsonObject()));
        items.sort((a, b) -> b.get("cnt").getAsInt() - a.get("cnt").getAsInt());
        for (JsonObject item : items) {
            JsonObject org = new JsonObject();
            org.add("org_name", item.get("title"));
            org.add("cnt", item.get("cnt"));
            out.add(org);
        }
        return out;
    }

    /** The dangers counted by the first length characters of their create_time (year or month). */
    private static JsonArray byTime(JsonArray dangers, int length) {
        JsonArray keyed = new JsonArray();
        for (JsonElement e : dangers) {
            JsonObject o = new JsonObject();
            o.addProperty("period", e.getAsJsonObject().get("create_time").getAsString().substring(0, length));
            keyed.add(o);
        }
        return counts(keyed, "period", null, null);
    }
}
