/*
 * Part of the backend stand-in (see BackendServer): patrol plans, cycle tasks and hidden dangers
 * (records "checkPlans", "cycleTasks", "dangers") and the reports of checked items ("reports").
 * 我的任务 (patrol/patrol/getMyCheckPlan) lists the plans handed to the logged-in user (one of
 * their checkman), 我的工作 (patrol/work/getMyWork) the work orders they receive (recieve[i]). A plan's detail is asked by plan_id, a cycle task's by id. A plan's process is
 * its "process" steps; starting, stopping and reporting append a step and move its status on. A
 * report is kept with every value sent (its photos are upload keys), the checked object's name,
 * its unit's and level's names and the time, and marks the plan's item as checked; its detail is
 * asked by id. A report of a danger or a warning raises a hidden danger that bears the report's id.
 * A plan or cycle task is saved with the records its indexed lists (points[0], ...) name, as
 * arrays like the seeded ones.
 * The work reports, the sewer covers' repair and check logs and today's net checks are listed
 * from their records ("works", "sewerCoverRepairs", "sewerCoverChecks", "netChecks").
 * Every endpoint needs a logged-in token.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CheckEndpoints {
    private CheckEndpoints() {
    }

    static void register(BackendServer s) {
        FireEndpoints.records(s, "checkPlans", "checktype", "patrol/patrol/getCheckPlan", "patrol/patrol/checkPlanById",
                null, "patrol/patrol/deleteCheckPlanById");
        FireEndpoints.records(s, "cycleTasks", "datetype", "patrol/patrol/getCycleTask", "patrol/patrol/getCyclePlanDetail",
                null, "patrol/patrol/deleteCycleTask");
        s.on("patrol/patrol/setcheckplan", r -> save(s, r, "checkPlans"));
        s.on("patrol/patrol/setcycletask", r -> save(s, r, "cycleTasks"));
        FireEndpoints.records(s, "dangers", "cat", "patrol/patrol/getDangerList", "patrol/patrol/getDangerDetail",
                "patrol/patrol/setDanger", "patrol/patrol/deleteDanger");
        list(s, "works", "patrol/work/getWorkList");
        s.on("patrol/patrol/getMyCheckPlan", r -> mine(s, r, "checkPlans", "checktype", (plan, me) -> {
            boolean mine = false;
            for (JsonElement man : plan.has("checkman") ? plan.getAsJsonArray("checkman") : new JsonArray()) {
                mine |= man.getAsJsonObject().get("id").getAsString().equals(me);
            }
            return mine;
        }));
        s.on("patrol/work/getMyWork", r -> mine(s, r, "works", "status", (work, me) -> {
            boolean mine = false;
            for (String field : work.keySet()) {
                mine |= field.startsWith("recieve[") && work.get(field).getAsString().equals(me);
            }
            return mine;
        }));
        list(s, "sewerCoverRepairs", "pipeline/pipeline/getRepairLog");
        list(s, "sewerCoverChecks", "pipeline/pipeline/getSewerCoverCheckLog");
        list(s, "netChecks", "patrol/work/getTodayNetCheck");
        s.on("patrol/patrol/getCheckPlanDetail", r -> plan(s, r, "plan_id"));
        s.on("patrol/check/newGetCheckPlanDetail", r -> plan(s, r, "plan_id"));
        s.on("patrol/patrol/getPlanProcess", r -> {
            JsonObject plan = plan(s, r, "id");
            return plan.has("process") ? plan.get("process") : new JsonArray();
        });
        s.on("patrol/patrol/getPlanReport", r -> {
            JsonObject plan = plan(s, r, "id");
            JsonObject result = new JsonObject();
            for (String kind : new String[]{"devices", "facilities", "orgs", "points"}) {
                if (plan.has(kind)) {
                    result.add(kind, plan.get(kind));
                }
            }
            return result;
        });
        s.on("patrol/patrol/startAndStop", r -> {
            JsonObject plan = plan(s, r, "id");
            boolean start = "1".equals(r.get("type"));
            step(plan, r, start ? "executed" : "stopped", start ? "开始任务" : "暂停任务");
            return JsonNull.INSTANCE;
        });
        s.on("patrol/patrol/enableCyclePlan", r -> {
            UserEndpoints.user(r);
            JsonObject task = s.find("cycleTasks", "id", r.get("id"));
            if (task == null) {
                throw new BackendServer.Failure("记录不存在");
            }
            task.addProperty("status", r.get("enable"));
            return JsonNull.INSTANCE;
        });
        s.on("patrol/patrol/deletePlan", r -> {
            s.records("checkPlans").remove(plan(s, r, "plan_id"));
            return JsonNull.INSTANCE;
        });
        s.on("patrol/check/getReportDetail", r -> {
            UserEndpoints.user(r);
            JsonObject report = s.find("reports", "id", r.get("id"));
            if (report == null) {
                throw new BackendServer.Failure("记录不存在");
            }
            JsonObject detail = report.deepCopy();
            detail.add("content", report.get("ext[content]"));
            return detail;
        });
        s.on("patrol/check/submitReport", r -> {
            JsonObject plan = plan(s, r, "plan_id");
            JsonObject report = new JsonObject();
            report.addProperty("id", s.newId());
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                report.addProperty(e.getKey(), e.getValue());
            }
            report.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            s.records("reports").add(report);
            String kind = new String[]{"devices", "facilities", "orgs", "points"}[Math.max(0, Math.min(3, r.getInt("objtype", 1) - 1))];
            if (plan.has(kind)) {
                for (JsonElement item : plan.getAsJsonArray(kind)) {
                    JsonObject o = item.getAsJsonObject();
                    if (o.has("id") && o.get("id").getAsString().equals(r.get("objid"))) {
                        o.addProperty("status", r.get("status"));
                        o.addProperty("logid", report.get("id").getAsString());
                        for (String field : new String[]{"name", "orgname"}) {
                            if (o.has(field)) report.add(field, o.get(field));
                        }
                    }
                }
            }
            FireEndpoints.names(s, "reports", report);
            String level = r.get("danger".equals(r.get("status")) ? "report_type" : "level");
            JsonObject levelEntry = FireEndpoints.entry(s.data.getAsJsonObject("dicts").getAsJsonArray("4"), level);
            if (levelEntry != null) report.add("level_name", levelEntry.get("name"));
            if ("danger".equals(r.get("status")) || "warning".equals(r.get("status"))) {
                s.records("dangers").add(danger(s, report, level));
            }
            step(plan, r, "executed", "提交报告");
            return JsonNull.INSTANCE;
        });
    }

    /**
     * The hidden danger a check reported as danger or warning raises, to be mended: the checked
     * object, its unit, the level and the report's content; it bears the report's id, which the
     * plan's item names (logid).
     */
    private static JsonObject danger(BackendServer s, JsonObject report, String level) {
        JsonObject danger = new JsonObject();
        for (String field : new String[]{"id", "name", "org_id", "orgname", "level_name", "create_time"}) {
            if (report.has(field)) danger.add(field, report.get(field));
        }
        danger.addProperty("level", level);
        danger.add("remark", report.get("ext[content]"));
        danger.addProperty("status", "1");
        danger.add("status_name", FireEndpoints.entry(s.data.getAsJsonObject("dicts").getAsJsonArray("5"), "1").get("name"));
        return danger;
    }

    /** A list of the records of kind (as FireEndpoints lists them; type is the field t). */
    private static void list(BackendServer s, String kind, String path) {
        s.on(path, r -> {
            UserEndpoints.user(r);
            JsonArray matching = new JsonArray();
            for (JsonElement e : s.records(kind)) {
                if (FireEndpoints.matches(e.getAsJsonObject(), r.params, "t")) {
                    matching.add(e);
                }
            }
            JsonObject page = new JsonObject();
            page.add("list", FireEndpoints.page(matching, r));
            page.addProperty("total", matching.size());
            return page;
        });
    }

    /** The records each indexed list of a plan (checkman[0], points[0], ...) names, and their key field. */
    private static final Map<String, String[]> LINKS = new HashMap<>();

    static {
        LINKS.put("devices", new String[]{"devices", "flag"});
        LINKS.put("facilities", new String[]{"patrolFacilities", "id"});
        LINKS.put("points", new String[]{"patrols", "id"});
        LINKS.put("orgs", new String[]{"orgs", "id"});
        LINKS.put("monitors", new String[]{"monitorPoints", "id"});
    }

    /**
     * Adds (no id sent) or edits a plan or cycle task: plain values are stored as sent, each
     * indexed list becomes the array of the records it names. A new plan is handed out at once.
     */
    private static JsonElement save(BackendServer s, BackendServer.Request r, String kind) {
        JsonObject user = UserEndpoints.user(r);
        if (r.get("name") == null || r.get("name").isEmpty() || r.get("checkman[0]") == null) {
            throw new BackendServer.Failure("请填写名称并至少添加一名巡检人员");
        }
        JsonObject record = r.get("id") == null || r.get("id").isEmpty() ? null : s.find(kind, "id", r.get("id"));
        if (record == null) {
            record = new JsonObject();
            record.addProperty("id", s.newId());
            record.addProperty("create_name", user.getAsJsonObject("login").getAsJsonObject("info").get("username").getAsString());
            record.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            s.records(kind).add(record);
            if (kind.equals("checkPlans")) {
                record.addProperty("status_name", "已下发");
                step(record, r, "distributed", "下发任务");
            }
        }
        Map<String, JsonArray> lists = new HashMap<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            Matcher m = INDEXED.matcher(e.getKey());
            if (!m.matches()) {
                if (!e.getKey().equals("id")) record.addProperty(e.getKey(), e.getValue());
                continue;
            }
            JsonObject item;
            if (m.group(1).equals("checkman")) {
                item = new JsonObject();
                for (JsonElement u : s.records("users")) {
                    JsonObject info = u.getAsJsonObject().getAsJsonObject("login").getAsJsonObject("info");
                    if (info.get("id").getAsString().equals(e.getValue())) item.add("name", info.get("username"));
                }
                item.addProperty("id", e.getValue());
            } else {
                String[] link = LINKS.get(m.group(1));
                JsonObject named = link == null ? null : s.find(link[0], link[1], e.getValue());
                item = named == null ? new JsonObject() : named.deepCopy();
                item.addProperty(link == null ? "id" : link[1], e.getValue());
            }
            lists.computeIfAbsent(m.group(1), k -> new JsonArray()).add(item);
        }
        for (Map.Entry<String, JsonArray> e : lists.entrySet()) {
            record.add(e.getKey(), e.getValue());
        }
        return JsonNull.INSTANCE;
    }

    private static final Pattern INDEXED = Pattern.compile("(\\w+)\\[(\\d+)]");

    /** The plan whose id is sent under key. */
    private static JsonObject plan(BackendServer s, BackendServer.Request r, String key) {
        UserEndpoints.user(r);
        JsonObject plan = s.find("checkPlans", "id", r.get(key));
        if (plan == null) {
            throw new BackendServer.Failure("任务不存在");
        }
        return plan;
    }

    /** Moves the plan to status and records who did action, and when, in its process. */
    private static void step(JsonObject plan, BackendServer.Request r, String status, String action) {
        JsonObject user = UserEndpoints.user(r);
        plan.addProperty("status", status);
        plan.add("status_name", FireEndpoints.entry(BackendServer.get().data.getAsJsonObject("dicts").getAsJsonArray("13"), status).get("name"));
        if (!plan.has("process")) {
            plan.add("process", new JsonArray());
        }
        JsonObject step = new JsonObject();
        step.addProperty("status", status);
        step.addProperty("action", action);
        step.addProperty("operator_name", user.getAsJsonObject("login").getAsJsonObject("info").get("username").getAsString());
        step.addProperty("action_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        plan.getAsJsonArray("process").add(step);
    }

    /** The page of the records of kind that are the logged-in user's (by id) and match the list's filters. */
    private static JsonObject mine(BackendServer s, BackendServer.Request r, String kind, String typeField,
                                   BiPredicate<JsonObject, String> isMine) {
        String me = UserEndpoints.user(r).getAsJsonObject("login").getAsJsonObject("info").get("id").getAsString();
        JsonArray matching = new JsonArray();
        for (JsonElement e : s.records(kind)) {
            if (isMine.test(e.getAsJsonObject(), me) && FireEndpoints.matches(e.getAsJsonObject(), r.params, typeField)) {
                matching.add(e);
            }
        }
        JsonObject page = new JsonObject();
        page.add("list", FireEndpoints.page(matching, r));
        page.addProperty("total", matching.size());
        return page;
    }
}
