/*
 * Part of the backend stand-in (see BackendServer): the records of the fire organisation side
 * besides the units (FireEndpoints) - patrol points, fire facilities, pipelines, sewer covers and
 * their checks, departments, offline maps, device and map groups, accounts, the user's works
 * (a work order needs its type, level, deadline and a receiver, as the app's forms check) -
 * their lists, details, forms and deletes, the lookups by scanned code, and the base-data trees
 * (system/system/getBaseDataTree?type=A|B|E from the seed's baseDataTree; a group tree is built
 * from its records' parent ids), the facility types (patrolDeviceTypes) and the transport types
 * of a device with their platforms (deviceTransTree). A network check clocks in each posted grid
 * (wgid[i]) as a record of today's checks ("netChecks"), named after the grid; signing off removes them.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

final class FireOrgEndpoints {
    private FireOrgEndpoints() {
    }

    static void register(BackendServer s) {
        FireEndpoints.records(s, "patrols", "point_type", "patrol/patrol/index", "patrol/patrol/getPatrolInfo",
                "patrol/patrol/setpatrol", "patrol/patrol/deletepatrol");
        FireEndpoints.records(s, "patrolFacilities", "patrol_type", "patrol/patrol/patrolFacilitiesList",
                "patrol/patrol/getPatrolFacilitiesInfo", "patrol/patrol/setpatrolfacilities", "patrol/patrol/deletepatrolfacilities");
        FireEndpoints.records(s, "pipelines", "t", "pipeline/pipeline/getPipelineList", "pipeline/pipeline/getPipelineInfo",
                "pipeline/pipeline/setpipeline", "pipeline/pipeline/deletepipeline");
        FireEndpoints.records(s, "sewerCovers", "t", "pipeline/pipeline/getSewerCoverList", "pipeline/pipeline/getSewerCoverInfo",
                "pipeline/pipeline/setsewercover", "pipeline/pipeline/deletesewercover");
        FireEndpoints.records(s, "departments", "org_id", "user/org/getDepartmentList", "user/org/getDepartmentInfo",
                "user/org/setdepartment", "user/org/deletedepartment");
        FireEndpoints.records(s, "maps", "map_group", "map/map/getMapList", "map/map/getMapInfo", "map/map/setmap", "map/map/deleteMap");
        FireEndpoints.records(s, "deviceGroups", "p_id", "device/device/getDeviceGroupList", "device/device/getDeviceGroupInfo",
                "device/device/setdevicegroup", "device/device/deletedevicegroup");
        FireEndpoints.records(s, "mapGroups", "pid", "map/map/getMapGroupList", "map/map/getMapGroupInfo",
                "map/map/setmapgroup", "map/map/deletemapgroup");
        FireEndpoints.records(s, "roles", "org_id", "user/role/index", "user/role/getRoleInfo", "user/role/setrole", "user/role/deleterole");
        FireEndpoints.records(s, "works", "status", null, "patrol/work/getWorkInfo",
                "patrol/work/creatework", "patrol/work/deletework", "worktype", "worklevel", "deadline", "recieve[0]");

        s.on("patrol/patrol/getPatrolDetail", r -> byCode(s, r, "patrols", r.get("code")));
        s.on("pipeline/pipeline/getSewerCoverDetail", r -> byCode(s, r, "sewerCovers", r.get("qrcode")));
        s.on("pipeline/pipeline/checksewercover", r -> log(s, r, "sewerCoverChecks"));
        s.on("pipeline/pipeline/repairsewercover", r -> log(s, r, "sewerCoverRepairs"));
        s.on("patrol/work/replywork", r -> {
            JsonObject work = s.find("works", "id", r.get("work_id"));
            if (work == null) {
                throw new BackendServer.Failure("工作不存在");
            }
            work.addProperty("status", "2");
            return log(s, r, "workReplies");
        });
        s.on("patrol/work/settodaynetcheck", r -> {
            UserEndpoints.user(r);
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (e.getKey().startsWith("wgid[")) {
                    JsonObject grid = s.find("orgs", "id", e.getValue());
                    JsonObject check = new JsonObject();
                    check.addProperty("id", s.newId());
                    check.addProperty("wgid", e.getValue());
                    check.addProperty("name", grid == null ? e.getValue() : grid.get("name").getAsString());
                    s.records("netChecks").add(check);
                }
            }
            return JsonNull.INSTANCE;
        });
        s.on("map/total/unsetTodayNetCheck", r -> {
            UserEndpoints.user(r);
            JsonArray checks = s.records("netChecks");
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!e.getKey().startsWith("wgid[")) {
                    continue;
                }
                for (int i = checks.size() - 1; i >= 0; i--) {
                    if (e.getValue().equals(checks.get(i).getAsJsonObject().get("wgid").getAsString())) {
                        checks.remove(i);
                    }
                }
            }
            return JsonNull.INSTANCE;
        });

        s.on("system/system/getBaseDataTree", r -> {
            UserEndpoints.user(r);
            JsonObject trees = s.data.getAsJsonObject("baseDataTree");
            return trees.has(r.get("type")) ? trees.get(r.get("type")) : new JsonArray();
        });
        // one level of a base data tree: the top (no p_code) or the children of the node p_code
        s.on("system/system/getBaseDataRelation", r -> {
            UserEndpoints.user(r);
            JsonObject trees = s.data.getAsJsonObject("baseDataTree");
            JsonArray level = trees.has(r.get("type")) ? trees.getAsJsonArray(r.get("type")) : new JsonArray();
            String parent = r.get("p_code");
            return parent == null || parent.isEmpty() ? level : childrenOf(level, parent);
        });
        // the device categories, each with its sub-categories (deviceTypes by p_code)
        s.on("device/device/getDeviceTypeTree", r -> {
            UserEndpoints.user(r);
            JsonArray top = new JsonArray();
            for (JsonElement e : s.records("deviceTypes")) {
                JsonObject type = e.getAsJsonObject();
                if (type.get("p_code").getAsString().isEmpty()) {
                    JsonObject node = type.deepCopy();
                    JsonArray children = new JsonArray();
                    for (JsonElement c : s.records("deviceTypes")) {
                        if (c.getAsJsonObject().get("p_code").getAsString().equals(type.get("value").getAsString())) {
                            children.add(c);
                        }
                    }
                    node.add("children", children);
                    top.add(node);
                }
            }
            return top;
        });
        s.on("device/device/getDeviceGroupTree", r -> tree(s, r, "deviceGroups", "p_id"));
        s.on("system/system/getPatrolDeviceType", r -> {
            UserEndpoints.user(r);
            return s.records("patrolDeviceTypes");
        });
        s.on("device/device/getdevicetranstree", r -> {
            UserEndpoints.user(r);
            return s.records("deviceTransTree");
        });
        s.on("map/map/getMapGroupTree", r -> tree(s, r, "mapGroups", "pid"));
        s.on("system/system/getDepartTree", r -> {
            UserEndpoints.user(r);
            return s.data.get("departTree");
        });
        s.on("map/total/getDealTypeList", r -> {
            UserEndpoints.user(r);
            return s.data.get("dealTypes");
        });

        s.on("user/user/adduser", r -> {
            UserEndpoints.user(r);
            if (s.find("users", "mobile", r.get("mobile")) != null) {
                throw new BackendServer.Failure("手机号已存在");
            }
            JsonObject user = new JsonObject();
            int id = s.newId();
            user.addProperty("id", id);
            user.addProperty("mobile", r.get("mobile"));
            user.addProperty("password", r.get("password") == null ? "123456" : r.get("password"));
            JsonObject login = new JsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("id", id);
            login.add("info", info);
            login.add("auth", new JsonArray());
            user.add("login", login);
            setInfo(info, r);
            FireEndpoints.names(s, "users", info);
            s.records("users").add(user);
            return JsonNull.INSTANCE;
        });
        s.on("user/user/edituser", r -> {
            UserEndpoints.user(r);
            JsonObject user = s.find("users", "id", r.get("id"));
            if (user == null) {
                throw new BackendServer.Failure("用户不存在");
            }
            if (r.get("mobile") != null) {
                user.addProperty("mobile", r.get("mobile"));
            }
            if (r.get("password") != null && !r.get("password").isEmpty()) {
                user.addProperty("password", r.get("password"));
            }
            setInfo(user.getAsJsonObject("login").getAsJsonObject("info"), r);
            FireEndpoints.names(s, "users", user.getAsJsonObject("login").getAsJsonObject("info"));
            return JsonNull.INSTANCE;
        });
        s.on("user/user/deleteuser", r -> {
            UserEndpoints.user(r);
            JsonObject user = s.find("users", "id", r.get("id"));
            if (user == null) {
                throw new BackendServer.Failure("用户不存在");
            }
            s.records("users").remove(user);
            return JsonNull.INSTANCE;
        });
    }

    /** The account's fields (the password stays with the account, not in its info). */
    private static void setInfo(JsonObject info, BackendServer.Request r) {
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("password")) {
                info.addProperty(e.getKey(), e.getValue());
            }
        }
        if (r.get("belong_org") != null && !r.get("belong_org").isEmpty()) {
            info.addProperty("belong_org", Integer.parseInt(r.get("belong_org")));
        }
    }

    private static JsonElement byCode(BackendServer s, BackendServer.Request r, String kind, String code) {
        UserEndpoints.user(r);
        JsonObject record = s.find(kind, "code", code);
        if (record == null) {
            throw new BackendServer.Failure("未找到该编号");
        }
        return record;
    }

    /** Keeps the posted form as a new record of kind. */
    private static JsonElement log(BackendServer s, BackendServer.Request r, String kind) {
        UserEndpoints.user(r);
        JsonObject record = new JsonObject();
        record.addProperty("id", s.newId());
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            record.addProperty(e.getKey(), e.getValue());
        }
        s.records(kind).add(record);
        return JsonNull.INSTANCE;
    }

    /** The records of kind as a tree {id, title, value, p_code, children} by their parent field. */
    private static JsonArray tree(BackendServer s, BackendServer.Request r, String kind, String parentField) {
        UserEndpoints.user(r);
        return children(s.records(kind), parentField, "0");
    }

    private static JsonArray children(JsonArray all, String parentField, String parent) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            String p = o.has(parentField) && !o.get(parentField).isJsonNull() && !o.get(parentField).getAsString().isEmpty()
                    ? o.get(parentField).getAsString() : "0";
            if (!p.equals(parent)) {
                continue;
            }
            JsonObject node = new JsonObject();
            String id = o.get("id").getAsString();
            node.addProperty("id", o.get("id").getAsInt());
            node.addProperty("title", o.has("name") ? o.get("name").getAsString() : o.get("title").getAsString());
            node.addProperty("value", id);
            node.addProperty("p_code", p);
            node.add("children", children(all, parentField, id));
            out.add(node);
        }
        return out;
    }

    private static JsonArray childrenOf(JsonArray nodes, String value) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            JsonArray children = node.has("children") ? node.getAsJsonArray("children") : new JsonArray();
            if (node.get("value").getAsString().equals(value)) {
                return children;
            }
            JsonArray found = childrenOf(children, value);
            if (found.size() > 0) {
                return found;
            }
        }
        return new JsonArray();
    }
}
