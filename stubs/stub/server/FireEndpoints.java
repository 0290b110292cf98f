/*
 * Part of the backend stand-in (see BackendServer): the fire module's record lists and their
 * detail, add/edit and delete endpoints. A list answers {list, total}: the records that match
 * every filter the screen sends (a search word is found inside the field, other values equal the
 * field), one page of pageSize rows at pageNum (from 1). The unit list (user/org/index) serves
 * the records "orgs"; its type (the unit kind of the menu entry) is the unit attribute orgattr.
 * A write keeps the posted codes and, as the real server answers, the names they stand for
 * (names()). Every endpoint needs a logged-in token.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class FireEndpoints {
    /** Request values that are not filters. */
    private static final Set<String> NOT_FILTERS = new HashSet<>(Arrays.asList("pageSize", "pageNum", "token"));
    /** Request keys a search word is sent under; the word is found inside the field. */
    private static final Set<String> SEARCH_KEYS = new HashSet<>(Arrays.asList("name", "code", "username", "fullname", "workno"));

    private FireEndpoints() {
    }

    static void register(BackendServer s) {
        records(s, "orgs", "orgattr", "user/org/index", "user/org/getOrgInfo", "user/org/setorg", "user/org/deleteorg");
    }

    /**
     * The list, detail, add/edit (edit when id is sent) and delete endpoints of one kind of
     * record (a null path is not served); the list's type is matched against typeField. A write
     * missing one of the required fields is refused.
     */
    static void records(BackendServer s, String kind, String typeField, String list, String detail, String set, String delete,
                        String... required) {
        // the seeded records carry the names a write gives
        for (JsonElement e : s.records(kind)) {
            names(s, kind, e.getAsJsonObject());
        }
        s.on(list, r -> {
            UserEndpoints.user(r);
            // the industry filter sends the tree node's value, a unit keeps the node's id (as its form posts it)
            JsonObject industry = entry(s.data.getAsJsonObject("baseDataTree").getAsJsonArray("B"), r.get("industy"));
            if (industry != null) {
                r.params.put("industy", text(industry, "id"));
            }
            JsonArray matching = new JsonArray();
            for (JsonElement e : s.records(kind)) {
                if (matches(e.getAsJsonObject(), r.params, typeField)) {
                    matching.add(e);
                }
            }
            JsonObject page = new JsonObject();
            page.add("list", page(matching, r));
            page.addProperty("total", matching.size());
            return page;
        });
        s.on(detail, r -> {
            UserEndpoints.user(r);
            return find(s, kind, r.get("id"));
        });
        if (set != null) s.on(set, r -> {
            UserEndpoints.user(r);
            for (String field : required) {
                if (r.get(field) == null || r.get(field).isEmpty()) {
                    throw new BackendServer.Failure("请填写完整信息");
                }
            }
            JsonObject record;
            if (r.get("id") != null && !r.get("id").isEmpty()) {
                record = find(s, kind, r.get("id"));
            } else {
                record = new JsonObject();
                record.addProperty("id", s.newId());
                s.records(kind).add(record);
            }
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!e.getKey().equals("id")) {
                    record.addProperty(e.getKey(), e.getValue());
                }
            }
            names(s, kind, record);
            return JsonNull.INSTANCE;
        });
        if (delete != null) s.on(delete, r -> {
            UserEndpoints.user(r);
            s.records(kind).remove(find(s, kind, r.get("id")));
            return JsonNull.INSTANCE;
        });
    }

    /** Dictionaries (system/system/getDict types) of the coded fields a form posts. */
    private static final String[][] DICT_FIELDS = {{"orgnature", "1"}, {"orgclassify", "2"}, {"point_level", "6"},
            {"point_type", "10"}, {"worktype", "29"}, {"worklevel", "30"}, {"orgattr", "9"}};

    /**
     * Fills the *_name field of each code the record holds from the stand-in's own records and
     * dictionaries: the unit (orgname), a unit's parent (p_name), the dictionary fields, the unit
     * kind, industry (by node id) and region trees, the facility type, the responsible user, the
     * offline map, and an account's unit, department and role.
     */
    static void names(BackendServer s, String kind, JsonObject record) {
        name(record, "org_id", "orgname", s.find("orgs", "id", text(record, "org_id")), "name");
        if (kind.equals("orgs")) {
            name(record, "p_id", "p_name", s.find("orgs", "id", text(record, "p_id")), "name");
        }
        for (String[] f : DICT_FIELDS) {
            name(record, f[0], f[0] + "_name", entry(s.data.getAsJsonObject("dicts").getAsJsonArray(f[1]), text(record, f[0])), "name");
        }
        JsonObject trees = s.data.getAsJsonObject("baseDataTree");
        name(record, "orgtype", "orgtype_name", entry(trees.getAsJsonArray("A"), text(record, "orgtype")), "title");
        name(record, "industy", "industy_name", entry(trees.getAsJsonArray("B"), text(record, "industy"), "id"), "title");
        for (String f : new String[]{"province", "city", "area"}) {
            name(record, f, f + "_name", entry(trees.getAsJsonArray("E"), text(record, f)), "title");
        }
        name(record, "offmap", "offmap_name", s.find("maps", "id", text(record, "offmap")), "map_name");
        name(record, "belong_org", "orgname", s.find("orgs", "id", text(record, "belong_org")), "name");
        name(record, "department", "departmentname", s.find("departments", "id", text(record, "department")), "name");
        name(record, "role", "rolename", s.find("roles", "code", text(record, "role")), "name");
        name(record, "patrol_type", "patrol_type_name", entry(s.records("patrolDeviceTypes"), text(record, "patrol_type")), "name");
        JsonObject director = null;
        for (JsonElement u : s.records("users")) {
            JsonObject info = u.getAsJsonObject().getAsJsonObject("login").getAsJsonObject("info");
            if (info.get("id").getAsString().equals(text(record, "director"))) {
                director = info;
            }
        }
        name(record, "director", "director_name", director, "username");
    }

    /** The entry of a list or tree whose value (or code) is code, or null. */
    static JsonObject entry(JsonArray entries, String code) {
        return entry(entries, code, "value", "code");
    }

    /** The entry of a list or tree whose field (one of fields) is code, or null. */
    static JsonObject entry(JsonArray entries, String code, String... fields) {
        if (entries == null || code == null) {
            return null;
        }
        for (JsonElement e : entries) {
            JsonObject o = e.getAsJsonObject();
            for (String field : fields) {
                if (code.equals(text(o, field))) {
                    return o;
                }
            }
            JsonObject child = entry(o.getAsJsonArray("children"), code, fields);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Sets nameField to source's field when the record holds codeField. */
    private static void name(JsonObject record, String codeField, String nameField, JsonObject source, String field) {
        if (text(record, codeField) != null && source != null && text(source, field) != null) {
            record.addProperty(nameField, text(source, field));
        }
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static JsonObject find(BackendServer s, String kind, String id) {
        JsonObject record = s.find(kind, "id", id);
        if (record == null) {
            throw new BackendServer.Failure("记录不存在");
        }
        return record;
    }

    static boolean matches(JsonObject record, Map<String, String> params, String typeField) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            String key = "type".equals(e.getKey()) ? typeField : e.getKey();
            if (NOT_FILTERS.contains(key) || e.getValue() == null || e.getValue().isEmpty()) {
                continue;
            }
            JsonElement field = record.get(key);
            String value = field == null || field.isJsonNull() ? null : field.getAsString();
            if (value == null || (SEARCH_KEYS.contains(key) ? !value.contains(e.getValue()) : !value.equals(e.getValue()))) {
                return false;
            }
        }
        return true;
    }

    static JsonArray page(JsonArray all, BackendServer.Request r) {
        long size = r.getInt("pageSize", Integer.MAX_VALUE);
        long number = r.getInt("pageNum", 1);
        JsonArray out = new JsonArray();
        for (int i = 0; i < all.size(); i++) {
            if (i >= (number - 1) * size && i < number * size) {
                out.add(all.get(i));
            }
        }
        return out;
    }
}
