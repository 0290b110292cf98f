/*
 * Part of the backend stand-in (see BackendServer): the fire module's record lists and their
 * detail, add/edit and delete endpoints. A list answers {list, total}: the records that match
 * every filter the screen sends (a search word is found inside the field, other values equal the
 * field), one page of pageSize rows at pageNum (from 1). The unit list (user/org/index) serves
 * the records "orgs"; its type (the unit kind of the menu entry) is the unit attribute orgattr.
 * Every endpoint needs a logged-in token.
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
     * record (a null path is not served); the list's type is matched against typeField.
     */
    static void records(BackendServer s, String kind, String typeField, String list, String detail, String set, String delete) {
        s.on(list, r -> {
            UserEndpoints.user(r);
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
            return JsonNull.INSTANCE;
        });
        if (delete != null) s.on(delete, r -> {
            UserEndpoints.user(r);
            s.records(kind).remove(find(s, kind, r.get("id")));
            return JsonNull.INSTANCE;
        });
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
