/*
 * Part of the backend stand-in (see BackendServer): the endpoints of the XiaoWei app's DeviceService,
 * AlarmService, CommonService and OtherService that its screens call: device lists, detail, rename,
 * add/edit, protect / unprotect / clear alarm, the type, maker and model dictionaries, the alarm log
 * and linkage lists with linkage add / edit / delete, the event dictionaries, the member list, the
 * org overview and the weather (answered from the seed records, no outside weather service).
 * The lists keep the records that pass the filters and search words the screens send.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

/**
 * Answers the XiaoWei screens from BackendServer's records and edits them in place. Lists are
 * limited to the user's org, or to a posted org_id, and then narrowed by each filter the request
 * sends, where an absent or empty value lets every record through. They are paged by
 * BackendServer.page. Adding or editing a device fills in its derived fields (type, dictionary
 * names and fullname) from the dictionary records. A lookup that misses throws a Failure carrying
 * the message the app shows.
 */
final class XiaoWeiEndpoints {
    private XiaoWeiEndpoints() {
    }

    static void register(BackendServer s) {
        // Derived names are filled into the seed devices once, at registration, before any request
        // is served.
        for (JsonElement d : s.records("devices")) {
            FireEndpoints.names(s, "devices", d.getAsJsonObject());
        }
        s.on("device/device/index", r -> {
            String org = unit(r);
            return list(s.records("devices"), r, d -> matches(d, "org_id", org) && matches(d, "category", r.get("category"))
                    && matches(d, "sub_category", r.get("sub_category"))
                    && matches(d, "org_id", r.get("org_id")) && matches(d, "isalarm", r.get("isalarm"))
                    && matches(d, "isonline", r.get("isonline")) && matches(d, "belong", r.get("belong"))
                    && inGroup(d, r.get("gid"))
                    && contains(d, r.get("keyword")) && contains(d, r.get("name")));
        });
        // by id (the XiaoWei detail) or by uuid (BaseCommonApiService.getDevice)
        s.on("device/device/getDevice", r -> {
            JsonObject device = r.get("id") != null ? s.find("devices", "id", r.get("id"))
                    : s.find("devices", "uuid", r.get("uuid"));
            // A uuid that matches no device in devices falls back to the broadcast devices; an id
            // lookup has no fallback.
            if (device == null && r.get("uuid") != null) {
                device = s.find("broadDevices", "uuid", r.get("uuid"));
            }
            if (device == null) {
                throw new BackendServer.Failure("设备不存在");
            }
            return device;
        });
        s.on("device/device/renameDevice", r -> {
            UserEndpoints.user(r);
            JsonObject device = device(s, "id", r.get("id"));
            String name = r.get("name");
            if (name == null || name.trim().isEmpty()) {
                throw new BackendServer.Failure("请输入名称");
            }
            setName(device, name.trim());
            return JsonNull.INSTANCE;
        });
        s.on("device/device/setdevice", r -> {
            UserEndpoints.user(r);
            JsonObject device;
            if (r.get("id") != null && !r.get("id").isEmpty()) {
                device = device(s, "id", r.get("id"));
            } else {
                for (String must : new String[]{"name", "uuid", "category", "sub_category"}) {
                    if (r.get(must) == null || r.get(must).isEmpty()) {
                        throw new BackendServer.Failure("缺少" + must);
                    }
                }
                device = new JsonObject();
                int id = s.newId();
                device.addProperty("id", id);
                // The flag is XW followed by the new id, zero-padded to five digits: id 7 gives
                // XW00007.
                device.addProperty("flag", String.format("XW%05d", id));
                device.addProperty("isonline", 0);
                device.addProperty("isalarm", 0);
                device.addProperty("protected", 0);
                s.records("devices").add(device);
            }
            for (String field : new String[]{"uuid", "category", "sub_category", "lat", "lng", "address", "tag", "cj", "xh", "org_id"}) {
                if (r.get(field) != null) {
                    device.addProperty(field, r.get(field));
                }
            }
            // the groups gid[i] the form posts, as {id, title} (FireBean.group)
            JsonArray groups = new JsonArray();
            for (int i = 0; r.get("gid[" + i + "]") != null; i++) {
                JsonObject group = s.find("deviceGroups", "id", r.get("gid[" + i + "]"));
                JsonObject g = new JsonObject();
                g.addProperty("id", Integer.parseInt(r.get("gid[" + i + "]")));
                g.addProperty("title", group == null ? "" : str(group, "title"));
                groups.add(g);
            }
            if (groups.size() > 0) {
                device.add("group", groups);
            }
            JsonObject org = s.find("orgs", "id", str(device, "org_id"));
            if (!device.has("fullname") && org != null) {
                device.addProperty("fullname", str(org, "name") + "/");
            }
            if (r.get("name") != null) {
                setName(device, r.get("name"));
            }
            device.addProperty("type", str(device, "category").toUpperCase());
            device.addProperty("category_name", dictName(s.records("deviceTypes"), "value", str(device, "category"), "title", ""));
            device.addProperty("sub_category_name", dictName(s.records("deviceTypes"), "value", str(device, "sub_category"), "title", str(device, "category")));
            device.addProperty("cj_name", dictName(s.records("deviceCj"), "code", str(device, "cj"), "name", null));
            device.addProperty("xh_name", dictName(s.records("deviceXh"), "code", str(device, "xh"), "name", null));
            FireEndpoints.names(s, "devices", device);
            return JsonNull.INSTANCE;
        });
        s.on("device/device/getDeviceType", r -> {
            String parent = r.get("p_code") == null ? "" : r.get("p_code");
            return filter(s.records("deviceTypes"), t -> str(t, "p_code").equals(parent));
        });
        s.on("system/system/getDeviceCj", r -> s.records("deviceCj"));
        s.on("system/system/getDeviceXh", r -> filter(s.records("deviceXh"), x -> str(x, "p_code").equals(r.get("cj"))));

        s.on("alarm/alarm/setProtect", r -> deviceState(s, r, "protected", 1));
        s.on("alarm/alarm/unsetProtect", r -> deviceState(s, r, "protected", 0));
        s.on("alarm/alarm/clearAlarm", r -> deviceState(s, r, "isalarm", 0));

        s.on("count/alarmcount/getalarmlist", r -> {
            String org = org(r);
            return list(s.records("alarmLogs"), r, a -> matches(a, "org_id", org) && matches(a, "org_id", r.get("org_id")) && contains(a, r.get("keyword")));
        });
        s.on("alarm/alarm/getalarmlinkagelist", r -> {
            String org = org(r);
            return list(s.records("alarmLinkages"), r, a -> matches(a, "org_id", org) && matches(a, "org_id", r.get("org_id")) && contains(a, r.get("keyword")));
        });
        s.on("alarm/alarm/getAlarmLinkageDetail", r -> {
            UserEndpoints.user(r);
            return linkage(s, r.get("id"));
        });
        // one linkage for each device flag[i] and trigger event[i], all with the responses response[i]
        s.on("alarm/alarm/setalarmlinkage", r -> {
            UserEndpoints.user(r);
            JsonArray responses = responses(s, r);
            // Every device flag[i] is paired with every event[j]: two flags and three events give
            // six linkages, and each one gets its own copy of the responses.
            if (r.get("flag[0]") == null || r.get("event[0]") == null || responses.size() == 0) {
                throw new BackendServer.Failure("请选择设备、触发事件和响应事件");
            }
            for (int i = 0; r.get("flag[" + i + "]") != null; i++) {
                JsonObject device = device(s, "flag", r.get("flag[" + i + "]"));
                for (int j = 0; r.get("event[" + j + "]") != null; j++) {
                    String event = r.get("event[" + j + "]");
                    JsonObject linkage = new JsonObject();
                    linkage.addProperty("id", s.newId());
                    linkage.addProperty("flag", str(device, "flag"));
                    linkage.addProperty("fullname", str(device, "fullname"));
                    linkage.addProperty("event", event);
                    linkage.addProperty("event_name", dictName(s.data.getAsJsonObject("events").getAsJsonArray("1"), "code", event, "name", null));
                    linkage.addProperty("org_id", r.get("org_id"));
                    FireEndpoints.names(s, "alarmLinkages", linkage);
                    linkage.add("response", responses.deepCopy());
                    s.records("alarmLinkages").add(linkage);
                }
            }
            return JsonNull.INSTANCE;
        });
        s.on("alarm/alarm/editalarmlinkage", r -> {
            UserEndpoints.user(r);
            JsonObject linkage = linkage(s, r.get("id"));
            JsonArray responses = responses(s, r);
            if (responses.size() == 0) {
                throw new BackendServer.Failure("请添加响应事件");
            }
            linkage.add("response", responses);
            return JsonNull.INSTANCE;
        });
        s.on("alarm/alarm/deleteAlarmLinkage", r -> {
            UserEndpoints.user(r);
            s.records("alarmLinkages").remove(linkage(s, r.get("id")));
            return JsonNull.INSTANCE;
        });
        s.on("alarm/alarm/getEvent", r -> {
            JsonObject events = s.data.getAsJsonObject("events");
            return events.has(r.get("type")) ? events.get(r.get("type")) : new JsonArray();
        });

        s.on("user/user/index", r -> {
            String org = unit(r);
            JsonArray members = new JsonArray();
            for (JsonElement e : s.records("users")) {
                JsonObject user = e.getAsJsonObject();
                if ("1".equals(r.get("bindwx")) && !user.has("wx")) {
                    continue;
                }
                members.add(user.getAsJsonObject("login").getAsJsonObject("info"));
            }
            return list(members, r, m -> matches(m, "belong_org", org) && matches(m, "belong_org", r.get("org_id")) && contains(m, r.get("keyword"))
                    && contains(m, r.get("username")));
        });
        s.on("user/org/getOrgOverview", r -> {
            UserEndpoints.user(r);
            JsonObject org = s.find("orgs", "id", r.get("org_id"));
            if (org == null) {
                throw new BackendServer.Failure("机构不存在");
            }
            JsonObject overview = org.deepCopy();
            String id = str(org, "id");
            overview.addProperty("devicenum", filter(s.records("devices"), d -> str(d, "org_id").equals(id)).size());
            int users = 0;
            for (JsonElement e : s.records("users")) {
                if (str(e.getAsJsonObject().getAsJsonObject("login").getAsJsonObject("info"), "belong_org").equals(id)) {
                    users++;
                }
            }
            overview.addProperty("usernum", users);
            return overview;
        });
        // the weather host (CommonService.getWeather): the records of the asked city
        s.on("api", r -> {
            JsonArray days = filter(s.records("weather"), w -> str(w, "city").equals(r.get("city")));
            if (days.size() == 0) {
                throw new BackendServer.Failure("未找到城市");
            }
            return days;
        });
    }

    /** The org of the request's user: lists hold that org's records only. */
    private static String org(BackendServer.Request r) {
        return str(UserEndpoints.user(r).getAsJsonObject("login").getAsJsonObject("info"), "belong_org");
    }

    /** The unit the request posts (org_id), else the org of the request's user. */
    private static String unit(BackendServer.Request r) {
        String org = org(r);
        return r.get("org_id") == null || r.get("org_id").isEmpty() ? org : r.get("org_id");
    }

    /** {list: one page of the records that pass}; the xiaowei lists send the page as pageNum. */
    private static JsonObject list(JsonArray all, BackendServer.Request r, Predicate<JsonObject> keep) {
        if (r.get("pageNumber") == null && r.get("pageNum") != null) {
            // This writes pageNumber into the request's own params, so page sees pageNum as the
            // page number.
            r.params.put("pageNumber", r.get("pageNum"));
        }
        JsonObject result = new JsonObject();
        result.add("list", BackendServer.page(filter(all, keep), r));
        return result;
    }

    private static JsonArray filter(JsonArray all, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e);
            }
        }
        return out;
    }

    /** No value asked for, or the record holds that value. */
    private static boolean matches(JsonObject o, String field, String value) {
        return value == null || value.isEmpty() || str(o, field).equals(value);
    }

    /** No group asked for, or the device is in the group gid. */
    private static boolean inGroup(JsonObject d, String gid) {
        if (gid == null || gid.isEmpty()) {
            return true;
        }
        for (JsonElement g : d.has("group") ? d.getAsJsonArray("group") : new JsonArray()) {
            if (str(g.getAsJsonObject(), "id").equals(gid)) {
                return true;
            }
        }
        return false;
    }

    /** No keyword, or one of the record's texts holds it. */
    private static boolean contains(JsonObject o, String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return true;
        }
        for (String field : new String[]{"name", "fullname", "uuid", "device_name", "event_name", "username", "mobile"}) {
            if (str(o, field).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static JsonObject device(BackendServer s, String field, String value) {
        JsonObject device = value == null ? null : s.find("devices", field, value);
        if (device == null) {
            throw new BackendServer.Failure("设备不存在");
        }
        return device;
    }

    private static JsonObject linkage(BackendServer s, String id) {
        JsonObject linkage = id == null ? null : s.find("alarmLinkages", "id", id);
        if (linkage == null) {
            throw new BackendServer.Failure("联动不存在");
        }
        return linkage;
    }

    /** The name, and the full name "org/name". */
    private static void setName(JsonObject device, String name) {
        device.addProperty("name", name);
        String full = str(device, "fullname");
        // Only the part after the last slash is replaced: fullname "OrgA/Old" renamed to "New"
        // becomes "OrgA/New". A fullname with no slash becomes just the name.
        device.addProperty("fullname", full.contains("/") ? full.substring(0, full.lastIndexOf('/') + 1) + name : name);
    }

    /** setProtect / unsetProtect / clearAlarm of a device (type 1): unique is the device flag. */
    private static JsonElement deviceState(BackendServer s, BackendServer.Request r, String field, int value) {
        UserEndpoints.user(r);
        // Any type other than 1 is handed to FireAlarmEndpoints.pointState; type 1, which is also
        // the default, finds the device by its flag in unique.
        if (r.getInt("type", 1) != 1) {
            return FireAlarmEndpoints.pointState(s, r, field, value);
        }
        device(s, "flag", r.get("unique")).addProperty(field, value);
        return JsonNull.INSTANCE;
    }

    /** The name of a dictionary entry (with that parent, when given), else the code itself. */
    private static String dictName(JsonArray dict, String key, String code, String nameField, String parent) {
        for (JsonElement e : dict) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, key).equals(code) && (parent == null || str(o, "p_code").equals(parent))) {
                return str(o, nameField);
            }
        }
        // An unknown code is returned as its own name, so the app shows the raw code.
        return code;
    }

    /**
     * response[i][r] (event code) and response[i][d] (comma-joined targets: member ids, or a device
     * uuid for openWindow) as [{response, responseName, destination: [{id, name}]}].
     */
    private static JsonArray responses(BackendServer s, BackendServer.Request r) {
        JsonArray responses = new JsonArray();
        for (int i = 0; r.get("response[" + i + "][r]") != null; i++) {
            String code = r.get("response[" + i + "][r]");
            JsonObject response = new JsonObject();
            response.addProperty("response", code);
            response.addProperty("responseName", dictName(s.data.getAsJsonObject("events").getAsJsonArray("2"), "code", code, "name", null));
            JsonArray destination = new JsonArray();
            String targets = r.get("response[" + i + "][d]");
            for (String id : targets == null || targets.isEmpty() ? new String[0] : targets.split(",")) {
                JsonObject target = new JsonObject();
                target.addProperty("id", id);
                JsonObject device = s.find("devices", "uuid", id);
                JsonObject user = s.find("users", "id", id);
                // A target is first looked up as a device uuid, then as a user id. When neither
                // matches, the id itself is used as the name.
                target.addProperty("name", device != null ? str(device, "name")
                        : user != null ? str(user.getAsJsonObject("login").getAsJsonObject("info"), "username") : id);
                destination.add(target);
            }
            response.add("destination", destination);
            responses.add(response);
        }
        return responses;
    }
}
