/*
 * Part of the backend stand-in (see BackendServer): the fire main screen's endpoints, the lookup
 * of what an NFC tag is bound to (records "nfcTags": {nfc, type p|f|d, info}) and the binding
 * of a tag to a patrol point (records "patrols").
 */
package stub.server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

final class FireMainEndpoints {
    private FireMainEndpoints() {
    }

    static void register(BackendServer s) {
        s.on("patrol/patrol/getNfcInfo", r -> {
            UserEndpoints.user(r);
            JsonObject tag = s.find("nfcTags", "nfc", r.get("nfc"));
            if (tag == null) {
                throw new BackendServer.Failure("该标签未绑定");
            }
            JsonObject result = new JsonObject();
            result.add("type", tag.get("type"));
            result.add("info", tag.get("info"));
            return result;
        });
        s.on("patrol/patrol/bindNfc", r -> {
            UserEndpoints.user(r);
            JsonObject point = s.find("patrols", "id", r.get("id"));
            if (point == null) {
                throw new BackendServer.Failure("巡更点不存在");
            }
            JsonObject tag = s.find("nfcTags", "nfc", r.get("nfc"));
            if (tag == null) {
                tag = new JsonObject();
                tag.addProperty("nfc", r.get("nfc"));
                s.records("nfcTags").add(tag);
            }
            tag.addProperty("type", "p");
            tag.add("info", point.deepCopy());
            return JsonNull.INSTANCE;
        });
    }
}
