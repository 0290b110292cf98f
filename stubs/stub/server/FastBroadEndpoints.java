/*
 * Part of the backend stand-in (see BackendServer): the saved fast broadcasts (快捷播报) of the
 * fire module - their list (filtered by broad_type), add/edit with the inputs and outputs as
 * in[i]/out[i] device uuids ("device_input_channel"), delete, and the detail that names each
 * input and output from the device records.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

final class FastBroadEndpoints {
    private FastBroadEndpoints() {
    }

    static void register(BackendServer s) {
        FireEndpoints.records(s, "fastBroads", "broad_type", "broad/broad/getBroadCustomList",
                "broad/broad/getBroadCustomInfo", "broad/broad/setBroadCustom", "broad/broad/deleteBroadCustom");
        s.on("broad/broad/getBroadCustomDetail", r -> {
            UserEndpoints.user(r);
            JsonObject broad = s.find("fastBroads", "id", r.get("id"));
            if (broad == null) {
                throw new BackendServer.Failure("记录不存在");
            }
            JsonObject detail = new JsonObject();
            detail.add("input", ends(s, broad, "in["));
            detail.add("out", ends(s, broad, "out["));
            return detail;
        });
    }

    /** The in[i] or out[i] entries of a broadcast, each named by its device record. */
    private static JsonArray ends(BackendServer s, JsonObject broad, String prefix) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, com.google.gson.JsonElement> e : broad.entrySet()) {
            if (!e.getKey().startsWith(prefix)) {
                continue;
            }
            String uuid = e.getValue().getAsString();
            JsonObject device = s.find("devices", "uuid", uuid);
            JsonObject end = new JsonObject();
            end.addProperty("uuid", uuid);
            end.addProperty("name", device == null ? uuid : device.get("name").getAsString());
            end.addProperty("fullname", device == null ? uuid : device.get("fullname").getAsString());
            end.addProperty("sub_category", device == null ? "" : device.get("sub_category").getAsString());
            list.add(end);
        }
        return list;
    }
}
