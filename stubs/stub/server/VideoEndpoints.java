/*
 * Part of the backend stand-in (see BackendServer): the video monitoring endpoints that the av
 * module's MonitorActivity and the basemodule ModeDialog call: the orgs that have video devices
 * (paged), an org's device groups (with their devices) and sub-orgs, and the user's saved window
 * templates (list, save, delete). The channels of a device are device/video/getChildVideos
 * (UserEndpoints). Recordings are not served here: the app asks the recording device itself over
 * P2P (P2PSdk.inquireRecording).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Builds the video tree from the flat videoOrgs, videoGroups and videos records. Orgs whose parent
 * is empty are the top level. An org's groups each carry the videos that match both the org id and
 * the group code. Window templates are kept per user id: saving one takes a new id from s.newId,
 * and deleting one removes it only when both its id and its user match.
 */
final class VideoEndpoints {
    private VideoEndpoints() {
    }

    static void register(BackendServer s) {
        s.on("device/video/getVideoOrgs", r -> {
            UserEndpoints.user(r);
            JsonArray top = new JsonArray();
            for (JsonElement e : s.records("videoOrgs")) {
                if (e.getAsJsonObject().get("parent").getAsString().isEmpty()) {
                    top.add(org(e.getAsJsonObject()));
                }
            }
            return BackendServer.page(top, r);
        });
        s.on("device/video/getVideoDevices", r -> {
            UserEndpoints.user(r);
            String id = r.params.getOrDefault("org_id", "");
            JsonArray groups = new JsonArray();
            for (JsonElement e : s.records("videoGroups")) {
                JsonObject g = e.getAsJsonObject();
                if (!g.get("org").getAsString().equals(id)) {
                    continue;
                }
                JsonArray children = new JsonArray();
                for (JsonElement v : s.records("videos")) {
                    JsonObject video = v.getAsJsonObject();
                    if (video.has("org") && video.get("org").getAsString().equals(id)
                            && video.get("group").getAsString().equals(g.get("code").getAsString())) {
                        children.add(video);
                    }
                }
                JsonObject group = new JsonObject();
                group.add("code", g.get("code"));
                group.add("name", g.get("name"));
                group.addProperty("type", 0);
                group.add("children", children);
                groups.add(group);
            }
            JsonArray orgs = new JsonArray();
            for (JsonElement e : s.records("videoOrgs")) {
                if (e.getAsJsonObject().get("parent").getAsString().equals(id)) {
                    orgs.add(org(e.getAsJsonObject()));
                }
            }
            JsonObject result = new JsonObject();
            result.add("devices", groups);
            result.add("orgs", orgs);
            return result;
        });
        s.on("device/video/getVideoMode", r -> {
            String user = UserEndpoints.user(r).get("id").getAsString();
            JsonArray mine = new JsonArray();
            for (JsonElement e : s.records("videoModes")) {
                if (e.getAsJsonObject().get("user").getAsString().equals(user)) {
                    mine.add(e);
                }
            }
            return mine;
        });
        s.on("device/video/saveVideoMode", r -> {
            String user = UserEndpoints.user(r).get("id").getAsString();
            String name = r.get("name");
            if (name == null || name.trim().isEmpty()) {
                throw new BackendServer.Failure("请输入模板名称");
            }
            JsonObject mode = new JsonObject();
            mode.addProperty("id", String.valueOf(s.newId()));
            mode.addProperty("user", user);
            mode.addProperty("name", name);
            mode.addProperty("content", r.params.getOrDefault("content", "[]"));
            s.records("videoModes").add(mode);
            return mode;
        });
        s.on("device/video/deleteVideoMode", r -> {
            String user = UserEndpoints.user(r).get("id").getAsString();
            JsonArray modes = s.records("videoModes");
            for (int i = 0; i < modes.size(); i++) {
                JsonObject mode = modes.get(i).getAsJsonObject();
                if (mode.get("id").getAsString().equals(r.get("id")) && mode.get("user").getAsString().equals(user)) {
                    modes.remove(i);
                    return JsonNull.INSTANCE;
                }
            }
            throw new BackendServer.Failure("模板不存在");
        });
    }

    private static JsonObject org(JsonObject record) {
        JsonObject org = new JsonObject();
        org.add("id", record.get("id"));
        org.add("name", record.get("name"));
        return org;
    }
}
