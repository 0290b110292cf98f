/*
 * Part of the backend stand-in (see BackendServer): patrol plans, cycle tasks and hidden dangers
 * (records "checkPlans", "cycleTasks", "dangers") and the reports of checked items ("reports").
 * A plan's detail is asked by plan_id, a cycle task's by id. A plan's process is its "process"
 * steps; starting, stopping and reporting append a step and move its status on. A report is kept
 * with every value sent (its photos are upload keys) and marks the plan's item as checked.
 * Every endpoint needs a logged-in token.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

final class CheckEndpoints {
    private CheckEndpoints() {
    }

    static void register(BackendServer s) {
        FireEndpoints.records(s, "checkPlans", "checktype", "patrol/patrol/getCheckPlan", "patrol/patrol/checkPlanById",
                "patrol/patrol/setcheckplan", "patrol/patrol/deleteCheckPlanById");
        FireEndpoints.records(s, "cycleTasks", "datetype", "patrol/patrol/getCycleTask", "patrol/patrol/getCyclePlanDetail",
                "patrol/patrol/setcycletask", "patrol/patrol/deleteCycleTask");
        FireEndpoints.records(s, "dangers", "cat", "patrol/patrol/getDangerList", "patrol/patrol/getDangerDetail",
                "patrol/patrol/setDanger", "patrol/patrol/deleteDanger");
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
        s.on("patrol/check/submitReport", r -> {
            JsonObject plan = plan(s, r, "plan_id");
            JsonObject report = new JsonObject();
            report.addProperty("id", s.newId());
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                report.addProperty(e.getKey(), e.getValue());
            }
            s.records("reports").add(report);
            String kind = new String[]{"devices", "facilities", "orgs", "points"}[Math.max(0, Math.min(3, r.getInt("objtype", 1) - 1))];
            if (plan.has(kind)) {
                for (JsonElement item : plan.getAsJsonArray(kind)) {
                    JsonObject o = item.getAsJsonObject();
                    if (o.has("id") && o.get("id").getAsString().equals(r.get("objid"))) {
                        o.addProperty("status", r.get("status"));
                        o.addProperty("logid", report.get("id").getAsString());
                    }
                }
            }
            step(plan, r, "executed", "提交报告");
            return JsonNull.INSTANCE;
        });
    }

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
}
