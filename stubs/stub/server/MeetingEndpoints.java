/*
 * Part of the backend stand-in (see BackendServer): the devices that broadcasts and meetings reach
 * (records "broadDevices": matrices, gateways, computers and the users' phones, by sub_category),
 * paged and filtered as the pickers ask (sub_category, isonline, name, filterusers=1 leaves the
 * users' phones out), and each device's default broadcast outputs: its first video and audio
 * output among its channels (records "videos" whose parent is the device's flag).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Answers the two device pickers from the record lists held by BackendServer. The first returns
 * one page of broadcast devices that pass the request's filters, with the total count. The second
 * returns, for each uuid in the posted JSON array, the uuid of the device's first video output
 * channel and first audio output channel, or an empty string when it has none. Uuids with no
 * matching device are skipped.
 */
final class MeetingEndpoints {
    private MeetingEndpoints() {
    }

    static void register(BackendServer s) {
        s.on("broad/broad/getGlobalBroadDevice", r -> {
            UserEndpoints.user(r);
            Map<String, String> filter = new LinkedHashMap<>(r.params);
            boolean noUsers = "1".equals(filter.remove("filterusers"));
            JsonArray matching = new JsonArray();
            for (JsonElement e : s.records("broadDevices")) {
                JsonObject device = e.getAsJsonObject();
                if (FireEndpoints.matches(device, filter, "sub_category")
                        && !(noUsers && "person".equals(device.get("category").getAsString()))) {
                    matching.add(device);
                }
            }
            JsonObject page = new JsonObject();
            page.add("list", FireEndpoints.page(matching, r));
            page.addProperty("total", matching.size());
            return page;
        });
        s.on("device/device/getDeviceBroadDefault", r -> {
            UserEndpoints.user(r);
            JsonArray out = new JsonArray();
            for (JsonElement uuid : JsonParser.parseString(r.get("uuids")).getAsJsonArray()) {
                JsonObject device = s.find("broadDevices", "uuid", uuid.getAsString());
                if (device == null) {
                    continue;
                }
                JsonObject defaults = new JsonObject();
                defaults.add("uuid", uuid);
                defaults.addProperty("v", firstChild(s, device, "videoout"));
                defaults.addProperty("a", firstChild(s, device, "audioout"));
                out.add(defaults);
            }
            return out;
        });
    }

    private static String firstChild(BackendServer s, JsonObject device, String subCategory) {
        for (JsonElement e : s.records("videos")) {
            JsonObject child = e.getAsJsonObject();
            if (child.get("parent").getAsString().equals(device.get("flag").getAsString())
                    && subCategory.equals(child.get("sub_category").getAsString())) {
                return child.get("uuid").getAsString();
            }
        }
        return "";
    }
}
