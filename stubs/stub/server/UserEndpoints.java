/*
 * Part of the backend stand-in (see BackendServer): the user, login, upload-token and common
 * device, sense-data, video-tree and conference endpoints of BaseCommonApiService.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

/**
 * Answers the common endpoints from BackendServer's records and changes those records in place:
 * profile, alarm settings and conference files are written straight into the stored objects. Most
 * handlers first call user, which throws a Failure when the request's token maps to no user.
 * Lookups that miss also throw a Failure carrying the message the app shows.
 */
final class UserEndpoints {
    private UserEndpoints() {
    }

    static void register(BackendServer s) {
        s.on("user/user/login", r -> {
            JsonObject user = s.find("users", "mobile", r.get("mobile"));
            if (user == null) {
                throw new BackendServer.Failure("账号不存在");
            }
            if (!user.get("password").getAsString().equals(r.get("password"))) {
                throw new BackendServer.Failure("密码错误");
            }
            return loginBean(s, user, s.login(user));
        });
        s.on("user/user/loginByToken", r -> loginBean(s, user(r), r.token));
        s.on("user/user/logout", r -> {
            user(r);
            s.logout(r.token);
            return JsonNull.INSTANCE;
        });
        s.on("user/user/profile", r -> {
            JsonObject info = user(r).getAsJsonObject("login").getAsJsonObject("info");
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                info.addProperty(e.getKey(), e.getValue());
            }
            return JsonNull.INSTANCE;
        });
        s.on("user/user/setAcceptAlarm", r -> {
            user(r).getAsJsonObject("login").getAsJsonObject("info")
                    .addProperty("acceptAlarm", r.getInt("acceptalarm", 0));
            return JsonNull.INSTANCE;
        });
        s.on("user/user/setUserAlarmNoticeSetting", r -> {
            JsonArray notices = user(r).getAsJsonObject("login").getAsJsonArray("alarmnotice");
            for (int i = 0; r.get("setting[" + i + "][code]") != null; i++) {
                for (JsonElement n : notices) {
                    if (n.getAsJsonObject().get("code").getAsString().equals(r.get("setting[" + i + "][code]"))) {
                        n.getAsJsonObject().addProperty("isopen", r.getInt("setting[" + i + "][isopen]", 0));
                    }
                }
            }
            return JsonNull.INSTANCE;
        });
        s.on("user/user/getUserWx", r -> {
            user(r);
            JsonObject owner = s.find("users", "id", r.get("user_id"));
            if (owner == null || !owner.has("wx")) {
                throw new BackendServer.Failure("未绑定微信");
            }
            return owner.get("wx");
        });
        s.on("common/common/getUpToken", r -> {
            user(r);
            // The upload token is a random UUID that is only added to s.upTokens; nothing shown
            // here expires it.
            String token = UUID.randomUUID().toString();
            s.upTokens.add(token);
            JsonObject result = new JsonObject();
            result.addProperty("upToken", token);
            return result;
        });
        s.on("device/device/getDevice", r -> {
            JsonObject device = s.find("devices", "uuid", r.get("uuid"));
            if (device == null) {
                throw new BackendServer.Failure("设备不存在");
            }
            return device;
        });
        s.on("device/device/getSenseDataType", r -> s.data.getAsJsonObject("senseTypes"));
        s.on("device/device/getSenseData", r -> {
            JsonArray series = new JsonArray();
            long start = Long.parseLong(r.params.getOrDefault("start", "0"));
            for (JsonElement e : s.records("senseData")) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("uuid").getAsString().equals(r.get("uuid")) && row.get("timestamp").getAsLong() >= start) {
                    series.add(row);
                }
            }
            JsonArray all = new JsonArray();
            all.add(series);
            return all;
        });
        s.on("device/video/getChildVideos", r -> {
            JsonArray children = new JsonArray();
            String parent = r.params.getOrDefault("flag", "");
            for (JsonElement e : s.records("videos")) {
                if (e.getAsJsonObject().get("parent").getAsString().equals(parent)) {
                    children.add(e);
                }
            }
            return children;
        });
        s.on("broad/conference/getNotInConference", r -> {
            String me = user(r).get("id").getAsString();
            JsonArray out = new JsonArray();
            for (JsonElement e : s.records("conferences")) {
                JsonArray members = e.getAsJsonObject().getAsJsonArray("joined");
                boolean ended = e.getAsJsonObject().has("endtime");
                if (!ended && (members == null || !members.toString().contains("\"" + me + "\""))) {
                    out.add(e);
                }
            }
            return out;
        });
        s.on("broad/conference/uploadConferenceFile", r -> {
            user(r);
            JsonObject conference = s.find("conferences", "id", r.get("id"));
            if (conference == null) {
                throw new BackendServer.Failure("会议不存在");
            }
            JsonObject file = new JsonObject();
            for (String name : new String[]{"i", "starttime", "endtime", "key"}) {
                file.addProperty(name, r.get(name));
            }
            if (!conference.has("files")) {
                conference.add("files", new JsonArray());
            }
            conference.getAsJsonArray("files").add(file);
            return JsonNull.INSTANCE;
        });
        s.on("system/system/getDict", r -> {
            JsonObject dicts = s.data.getAsJsonObject("dicts");
            return dicts.has(r.get("type")) ? dicts.get(r.get("type")) : new JsonArray();
        });
    }

    /** The user of the request's token, or a failed answer. */
    static JsonObject user(BackendServer.Request r) {
        if (r.user == null) {
            throw new BackendServer.Failure("登录已失效，请重新登录");
        }
        return r.user;
    }

    private static JsonObject loginBean(BackendServer s, JsonObject user, String token) {
        JsonObject bean = user.getAsJsonObject("login").deepCopy();
        bean.addProperty("token", token);
        return bean;
    }
}
