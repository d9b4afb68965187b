// Stand-in server (not the real one): the workflow (approvals) service under /workflow/rs/m/workflow/.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Process models from data/workflow.json; cases move step by step through their executors' to-do lists. */
public class WorkflowApi {
    static final String PREFIX = "/workflow/rs/m/workflow/";
    /** case status: 0 draft, 1 running, 2 frozen, 3 finished, 4 stopped; step status: 0 to do, 1 done, 4 delegated, 5 stopped, 6 sent back */
    static final int DRAFT = 0, RUNNING = 1, FROZEN = 2, FINISHED = 3, STOPPED = 4;

    private final Store store;
    private final JSONObject seed;
    private final Map<String, JSONObject> cases = new ConcurrentHashMap<>();
    private final List<JSONObject> copies = new ArrayList<>();
    private final Map<String, JSONObject> attachments = new ConcurrentHashMap<>();
    /** "user/operateType" -> the people that user last handed steps to that way (OperateType: 0 commit, 1 consult, 2 copy, 3 delegate). */
    private final Map<String, JSONArray> habits = new ConcurrentHashMap<>();

    public WorkflowApi(Store store) throws Exception {
        this.store = store;
        seed = JSON.parseObject(new String(java.nio.file.Files.readAllBytes(new java.io.File(store.dataDir, "workflow.json").toPath()), StandardCharsets.UTF_8));
    }

    public void register() {
        Main.ROUTES.put(PREFIX, this::dispatch);
    }

    synchronized void dispatch(Http h) throws Exception {
        JSONObject me = SecurityApi.auth(store, h);
        if (me == null) return;
        String p = h.path();
        String op = p.substring(p.lastIndexOf('/') + 1);
        JSONObject in = new JSONObject();
        in.putAll(h.params);
        if (h.body.length > 0 && h.body[0] == '{') in.putAll(h.json());
        Object out = call(op, in, me.getString("uuid"));
        if (out instanceof String && ((String) out).startsWith("!")) h.fail("9999", ((String) out).substring(1));
        else h.ok(out);
    }

    Object call(String op, JSONObject in, String me) {
        switch (op) {
            case "queryMenus": return menus();
            case "countMessage": return obj("toDoCaseCount", todo(me, null).size());
            case "queryFrequentlyUseProcess": case "queryCanInitiateModels": return workFlows();
            case "queryCategories": return categories();
            case "queryAllCategories": return allCategories();
            case "getInitiateInfo": return sponsorDetail(model(in.getString("modelId")), null, me);
            case "getDraftInfo": return sponsorDetail(model(in.getString("modelId")), cases.get(in.getString("caseId")), me);
            case "queryNextSteps": return nextSteps(in);
            case "queryOrgs": return orgs(me);
            case "initiateProcess": return initiate(in, me);
            case "saveAsDraft": return saveDraft(in, me).getString("caseId");
            case "queryDraftbox": return draftBox(in, me);
            case "deleteDraftbox": case "deleteCase": cases.remove(in.getString("caseId")); return null;
            case "queryTodoCaseSteps": return page(in, todoSteps(me, text(in, "caseName")));
            case "queryHandledCase": return page(in, handled(me, text(in, "caseName")));
            case "queryMyCases": return page(in, mine(me, text(in, "caseName")));
            case "queryTodoCopy": return page(in, copySteps(me, in.getInteger("status"), text(in, "caseName")));
            case "queryCaseByAdvanced": return page(in, advanced(in, me));
            case "getToDoInfo": return toDoDetail(in.getString("caseId"), in.getString("stepId"), me);
            case "getCaseInfo": return caseDetail(cases.get(in.getString("caseId")), me);
            case "getTodoCopy": return readCopy(in, me);
            case "agree": return agree(in, me);
            case "batchSubmit": return batch(in, me);
            case "save": { JSONObject s = step(in.getString("stepId")); merge(caseOf(s), in.getString("formData")); s.put("opinion", in.getString("opinion")); return null; }
            case "back": return back(in);
            case "queryBackStepInfos": return backSteps(cases.get(in.getString("caseId")));
            case "delegate": case "collaborativeProcess": case "copyProcess": return hand(op, in, me);
            case "acceptDelegate": step(in.getString("stepId")).put("delegateStatus", 2); return null;
            case "refuseDelegate": return refuse(step(in.getString("stepId")));
            case "cancelDelegate": return cancelDelegate(in, me);
            case "submitCollaborative": { JSONObject s = step(in.getString("stepId")); finishStep(s, in.getIntValue("result") == 1 ? "同意" : "不同意", in.getString("opinion"), 1); return null; }
            case "checkSatisfyCondition": return satisfied(in);
            case "stop": { JSONObject s = step(in.getString("stepId")); finishStep(s, "终止", text(in, "opinion"), 5); caseOf(s).put("status", STOPPED); return null; }
            case "recallCase": return recall(cases.get(in.getString("caseId")));
            case "frozenCase": cases.get(in.getString("caseId")).put("status", FROZEN); return null;
            case "cancelFrozenCase": cases.get(in.getString("caseId")).put("status", RUNNING); return null;
            case "urgeStep": cases.get(in.getString("caseId")).put("urge", text(in, "msg")); return null;
            case "queryCaseStatus": return cases.get(in.getString("caseId")).getIntValue("status");
            case "queryProcessSchedules": return page(in, schedules(cases.get(in.getString("caseId"))));
            case "queryUsersByOrg": return usersByOrg(in, me);
            case "queryHabitExecutors": return executors(habits.getOrDefault(me + "/" + in.getIntValue("operateType"), new JSONArray()));
            case "queryOrgsTree": return orgTree();
            case "queryUserTree": return userTree("");
            case "handleField": return handleField(in, me);
            case "handleLinks": return links(in);
            case "saveDocument": return saveDocument(in, me);
            case "deleteAttachment": { JSONObject a = attachments.remove(in.getString("attId")); if (a != null) cases.get(a.getString("caseId")).getJSONArray("attachments").remove(a); return a == null ? 0 : 1; }
            default: return "!no such workflow call: " + op;
        }
    }

    // ---- models and forms ----

    JSONArray menus() {
        JSONArray out = new JSONArray();
        for (Object o : seed.getJSONArray("menus")) {
            JSONObject m = (JSONObject) o;
            out.add(obj("id", m.get("id"), "name", m.get("name"), "parentId", "", "isHidden", false, "isParent", false,
                    "attributes", obj("functionCode", m.get("functionCode"), "isMenu", 1, "level", 1, "viewType", 0)));
        }
        return out;
    }

    JSONObject model(String id) {
        for (Object o : seed.getJSONArray("models")) if (((JSONObject) o).getString("modelId").equals(id)) return (JSONObject) o;
        throw new IllegalArgumentException("no model " + id);
    }

    JSONArray workFlows() {
        JSONArray out = new JSONArray();
        for (Object o : seed.getJSONArray("models")) {
            JSONObject m = (JSONObject) o;
            out.add(obj("modelId", m.get("modelId"), "modelName", m.get("modelName"), "categoryId", m.get("categoryId"), "categoryName", category(m.getString("categoryId")).get("name")));
        }
        return out;
    }

    JSONObject category(String id) {
        for (Object o : seed.getJSONArray("categories")) if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        return new JSONObject();
    }

    JSONArray categories() {
        JSONArray out = new JSONArray();
        for (Object o : seed.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            JSONArray children = new JSONArray();
            for (Object id : c.getJSONArray("models")) {
                children.add(obj("id", id, "parentId", c.get("id"), "name", model((String) id).get("modelName"), "isHidden", false, "isParent", false, "children", new JSONArray()));
            }
            out.add(obj("id", c.get("id"), "parentId", "", "name", c.get("name"), "isHidden", false, "isParent", true, "open", true, "children", children));
        }
        return out;
    }

    JSONArray allCategories() {
        JSONArray out = new JSONArray();
        for (Object o : seed.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            out.add(obj("id", c.get("id"), "text", c.get("name"), "leaf", true, "children", new JSONArray()));
        }
        return new JSONArray(List.of(obj("id", "", "text", "全部", "leaf", false, "children", out)));
    }

    JSONObject stepDef(JSONObject model, String key) {
        for (Object o : model.getJSONArray("steps")) if (((JSONObject) o).getString("stepKey").equals(key)) return (JSONObject) o;
        return null;
    }

    int stepIndex(JSONObject model, String key) {
        JSONArray steps = model.getJSONArray("steps");
        for (int i = 0; i < steps.size(); i++) if (steps.getJSONObject(i).getString("stepKey").equals(key)) return i;
        return -1;
    }

    /** The StepSettings bean of one step: its field rights as a JSON string. */
    JSONObject settings(JSONObject model, JSONObject def) {
        JSONArray fs = new JSONArray();
        for (Object o : model.getJSONArray("fields")) {
            JSONObject f = (JSONObject) o;
            fs.add(obj("id", f.get("id"), "fieldName", f.get("fieldName"), "plugins", f.get("plugins"),
                    "writeable", def.getJSONArray("writeable").contains(f.get("id")), "required", def.getJSONArray("required").contains(f.get("id")), "secrecy", false));
        }
        return obj("downloadAtt", true, "uploadAtt", true, "requiredUploadAtt", false, "deleteAtt", true, "canStop", !"StartEvent".equals(def.getString("type")),
                "type", def.getString("type"), "formFieldSettings", fs.toJSONString(), "signSettings", def.get("signSettings"));
    }

    String fieldInfo(JSONObject model) {
        JSONArray out = new JSONArray();
        for (Object o : model.getJSONArray("fields")) {
            JSONObject f = (JSONObject) o;
            out.add(obj("id", f.get("id"), "fieldName", f.get("fieldName"), "plugins", f.get("plugins"), "attributs", f.getJSONObject("attributs").toJSONString()));
        }
        return out.toJSONString();
    }

    JSONArray fieldValues(JSONObject model, JSONObject c) {
        JSONArray out = new JSONArray();
        for (Object o : model.getJSONArray("fields")) {
            JSONObject f = (JSONObject) o;
            String id = f.getString("id");
            out.add(obj("id", id, "plugins", f.get("plugins"), "fieldName", f.get("fieldName"),
                    "fieldValue", c == null ? "" : c.getJSONObject("values").getString(id), "fieldParam", c == null ? null : c.getJSONObject("params").getString(id)));
        }
        return out;
    }

    /** Stores a submitted FormData string's values and table rows on the case. */
    void merge(JSONObject c, String formData) {
        if (formData == null || formData.isEmpty()) return;
        JSONObject fd = JSON.parseObject(formData);
        if (fd.getJSONArray("filedReqArr") != null) for (Object o : fd.getJSONArray("filedReqArr")) {
            JSONObject r = (JSONObject) o;
            c.getJSONObject("values").put(r.getString("name"), r.getString("value"));
        }
        if (fd.getJSONArray("filedParamArr") != null) for (Object o : fd.getJSONArray("filedParamArr")) {
            JSONObject r = (JSONObject) o;
            c.getJSONObject("params").put(r.getString("id"), JSON.toJSONString(r.get("paramObj")));
        }
        c.put("lastModifyTime", System.currentTimeMillis());
    }

    JSONObject sponsorDetail(JSONObject model, JSONObject c, String me) {
        JSONObject start = model.getJSONArray("steps").getJSONObject(0);
        String caseId = c == null ? store.newId() : c.getString("caseId");
        JSONObject last = c; // a new case carries the values of the user's last submitted one ("load the last commit")
        if (c == null) for (JSONObject x : sorted()) if (last == null && x.getIntValue("status") != DRAFT && me.equals(x.getString("initiatorId")) && model.getString("modelId").equals(x.getString("modelId"))) last = x;
        return obj("caseId", caseId, "instId", c == null ? "inst-" + caseId : c.getString("instId"), "priority", last == null ? 1 : last.getIntValue("priority"),
                "context", c == null ? "" : c.getString("reason"), "isDraft", c != null, "caseVO", caseVO(c),
                "fieldInfo", fieldInfo(model), "stepSettings", settings(model, start), "fieldValue", fieldValues(model, last));
    }

    // ---- people ----

    JSONObject executor(String uuid) {
        JSONObject u = store.userByUuid(uuid);
        JSONArray duties = u.getJSONArray("duties");
        JSONArray paths = new JSONArray(), positions = new JSONArray();
        if (duties != null) for (Object o : duties) {
            JSONObject d = (JSONObject) o;
            paths.add(orgPath(d.getString("dept")));
            for (Object p : d.getJSONArray("positions")) positions.add(obj("positionName", position((String) p)));
        }
        return obj("userId", uuid, "username", u.get("username"), "fullName", u.get("fullName"), "headPortrait", "", "orgPaths", paths, "positions", positions, "score", 0);
    }

    /** Users of the org (or any org below it) whose name holds fullName; the caller is left out when handing a step on. */
    JSONArray usersByOrg(JSONObject in, String me) {
        JSONArray out = new JSONArray();
        String org = in.getString("orgId"), name = text(in, "fullName");
        for (Object o : store.users) {
            JSONObject u = (JSONObject) o;
            JSONObject e = executor(u.getString("uuid"));
            if (in.getIntValue("operateType") > 0 && me.equals(u.getString("uuid"))) continue;
            if (name != null && !name.isEmpty() && !u.getString("fullName").contains(name)) continue;
            boolean inOrg = org == null || org.isEmpty();
            for (Object p : e.getJSONArray("orgPaths")) inOrg |= ((String) p + "/").contains("/" + org + "/");
            if (inOrg) out.add(e);
        }
        return out;
    }

    JSONArray executors(JSONArray ids) {
        JSONArray out = new JSONArray();
        if (ids == null) {
            for (Object o : store.users) out.add(executor(((JSONObject) o).getString("uuid")));
        } else {
            for (Object id : ids) out.add(executor((String) id));
        }
        return out;
    }

    String position(String uuid) {
        for (Object o : store.positions) if (((JSONObject) o).getString("uuid").equals(uuid)) return ((JSONObject) o).getString("name");
        return "";
    }

    JSONObject dept(String uuid) {
        for (Object o : store.departments) if (((JSONObject) o).getString("uuid").equals(uuid)) return (JSONObject) o;
        return null;
    }

    String orgPath(String dept) {
        JSONObject d = dept(dept);
        return d == null ? "" : orgPath(d.getString("parent")) + "/" + dept;
    }

    JSONArray orgs(String me) {
        JSONArray out = new JSONArray();
        JSONArray duties = store.userByUuid(me).getJSONArray("duties");
        if (duties != null) for (Object o : duties) {
            String d = ((JSONObject) o).getString("dept");
            out.add(obj("orgId", d, "orgName", dept(d).get("name")));
        }
        return out;
    }

    JSONArray orgTree() {
        return orgChildren("");
    }

    JSONArray orgChildren(String parent) {
        JSONArray out = new JSONArray();
        for (Object o : store.departments) {
            JSONObject d = (JSONObject) o;
            if (!parent.equals(d.getString("parent"))) continue;
            out.add(obj("id", d.get("uuid"), "parentId", parent, "text", d.get("name"), "state", "open", "checked", false,
                    "attributes", obj("orgId", d.get("uuid")), "children", orgChildren(d.getString("uuid"))));
        }
        return out;
    }

    JSONArray userTree(String parent) {
        JSONArray out = new JSONArray();
        for (Object o : store.departments) {
            JSONObject d = (JSONObject) o;
            if (!parent.equals(d.getString("parent"))) continue;
            JSONArray children = userTree(d.getString("uuid"));
            for (Object u : store.users) {
                JSONObject user = (JSONObject) u;
                JSONArray duties = user.getJSONArray("duties");
                if (duties == null || !d.getString("uuid").equals(duties.getJSONObject(0).getString("dept"))) continue;
                JSONObject e = executor(user.getString("uuid"));
                children.add(obj("id", e.get("userId"), "name", e.get("fullName"), "isParent", false, "children", new JSONArray(), "username", e.get("username"),
                        "fullName", e.get("fullName"), "headPortrait", "", "attributes", obj("positions", e.get("positions"))));
            }
            out.add(obj("id", d.get("uuid"), "name", d.get("name"), "isParent", true, "children", children));
        }
        return out;
    }

    String name(String uuid) {
        JSONObject u = store.userByUuid(uuid);
        return u == null ? "" : u.getString("fullName");
    }

    // ---- cases and their steps ----

    JSONObject newCase(JSONObject model, String caseId, String me) {
        JSONObject c = obj("caseId", caseId, "instId", "inst-" + caseId, "caseCode", "WF" + caseId, "modelId", model.get("modelId"), "modelName", model.get("modelName"),
                "categoryId", model.get("categoryId"), "initiatorId", me, "priority", 1, "reason", "", "status", DRAFT, "startTime", System.currentTimeMillis(),
                "values", new JSONObject(), "params", new JSONObject(), "steps", new JSONArray(), "attachments", new JSONArray());
        c.put("caseName", model.getString("modelName") + "-" + name(me));
        cases.put(caseId, c);
        return c;
    }

    JSONObject draftCase(String modelId, String caseId, String me) {
        JSONObject c = caseId == null ? null : cases.get(caseId);
        return c != null ? c : newCase(model(modelId), caseId == null ? store.newId() : caseId, me);
    }

    JSONObject saveDraft(JSONObject in, String me) {
        JSONObject c = draftCase(in.getString("processModelId"), in.getString("caseId"), me);
        merge(c, in.getString("formData"));
        c.put("reason", in.getString("reason"));
        c.put("priority", in.getIntValue("priority") == 0 ? 1 : in.getIntValue("priority"));
        c.put("lastModifyTime", System.currentTimeMillis());
        return c;
    }

    Object initiate(JSONObject in, String me) {
        JSONObject c = saveDraft(in, me);
        JSONObject model = model(c.getString("modelId"));
        c.put("status", RUNNING);
        c.put("orgId", in.getString("orgId"));
        c.put("startTime", System.currentTimeMillis());
        JSONObject start = addStep(c, model.getJSONArray("steps").getJSONObject(0), me);
        finishStep(start, "提交", c.getString("reason"), 1);
        return advance(c, start, in.getString("nextStepKey"), in.getJSONArray("nextExecutorId"));
    }

    JSONObject addStep(JSONObject c, JSONObject def, String executorId) {
        JSONObject s = obj("stepId", store.newId(), "caseId", c.get("caseId"), "stepKey", def.get("stepKey"), "stepName", def.get("stepName"), "executorId", executorId,
                "startTime", System.currentTimeMillis(), "status", 0, "stepType", 1, "delegateStatus", 0, "opinion", "");
        c.getJSONArray("steps").add(s);
        return s;
    }

    void finishStep(JSONObject s, String result, String opinion, int status) {
        s.put("status", status);
        s.put("result", result);
        if (opinion != null) s.put("opinion", opinion);
        s.put("endTime", System.currentTimeMillis());
    }

    /** Moves the case from a finished step to the target step (default: the next one) and its executors, or ends it. */
    Object advance(JSONObject c, JSONObject from, String targetKey, JSONArray executorIds) {
        JSONObject model = model(c.getString("modelId"));
        JSONArray steps = model.getJSONArray("steps");
        int i = targetKey != null ? stepIndex(model, targetKey) : stepIndex(model, from.getString("stepKey")) + 1;
        for (Object o : c.getJSONArray("steps")) if (((JSONObject) o).getIntValue("status") == 0 && ((JSONObject) o).getIntValue("stepType") == 1) return null; // others still at work
        if (i < 0 || i >= steps.size()) {
            c.put("status", FINISHED);
            return null;
        }
        JSONObject def = steps.getJSONObject(i);
        JSONArray ids = executorIds != null && !executorIds.isEmpty() ? executorIds : def.getJSONArray("executors");
        if (ids.isEmpty()) ids = new JSONArray(List.of(c.getString("initiatorId")));
        String round = store.newId();
        for (Object id : ids) {
            JSONObject s = addStep(c, def, (String) id);
            s.put("round", round);
            if (def.get("signSettings") != null) s.put("stepType", 3);
            Notices.workflowTodo(store, c, s);
        }
        return null;
    }

    JSONArray nextSteps(JSONObject in) {
        JSONObject model;
        int i;
        if (in.getString("modelId") != null) {
            model = model(in.getString("modelId"));
            i = 1;
        } else {
            JSONObject s = step(in.getString("stepId"));
            model = model(caseOf(s).getString("modelId"));
            i = stepIndex(model, s.getString("stepKey")) + 1;
        }
        JSONArray steps = model.getJSONArray("steps");
        JSONArray out = new JSONArray();
        JSONArray keys = steps.getJSONObject(i - 1).getJSONArray("next"); // a step's choice of next steps, else the one after it
        if (keys == null && i < steps.size()) keys = new JSONArray(List.of(steps.getJSONObject(i).getString("stepKey")));
        if (keys != null) for (Object k : keys) {
            JSONObject def = stepDef(model, (String) k);
            out.add(obj("stepKey", def.get("stepKey"), "stepName", def.get("stepName"), "score", 0, "type", def.get("signSettings") == null ? 0 : 2,
                    "signSettings", def.get("signSettings"), "executors", executors(def.getJSONArray("executors"))));
        } else {
            JSONObject s = in.getString("stepId") == null ? null : step(in.getString("stepId"));
            JSONArray ids = new JSONArray(List.of(s == null ? "" : caseOf(s).getString("initiatorId")));
            out.add(obj("stepKey", "end", "stepName", "结束", "score", 0, "type", 0, "executors", executors(ids)));
        }
        return out;
    }

    JSONObject step(String stepId) {
        for (JSONObject c : cases.values()) for (Object o : c.getJSONArray("steps")) if (((JSONObject) o).getString("stepId").equals(stepId)) return (JSONObject) o;
        throw new IllegalArgumentException("no step " + stepId);
    }

    JSONObject caseOf(JSONObject step) {
        return cases.get(step.getString("caseId"));
    }

    Object agree(JSONObject in, String me) {
        JSONObject s = step(in.getString("stepId"));
        JSONObject c = caseOf(s);
        merge(c, in.getString("formData"));
        JSONObject sign = new JSONObject();
        merge(obj("values", sign, "params", new JSONObject()), in.getString("formData")); // this step's own values: what it wrote in a counter-sign field
        s.put("sign", sign);
        Integer r = in.getInteger("result");
        int vote = r != null ? r : s.getIntValue("asked") + 1; // without a result: the vote the step's check was asked about
        finishStep(s, vote == 1 ? "同意" : vote == 2 ? "不同意" : "弃权", in.getString("opinion"), 1);
        if (s.getIntValue("stepType") == 3) {
            if (r != null) return null; // a counter-sign vote that does not yet satisfy the step
            for (JSONObject o : round(s)) if (o.getIntValue("status") == 0) finishStep(o, "会签已通过", "", 1);
        }
        String key = in.getString("targetStepKey");
        return advance(c, s, "end".equals(key) ? "-" : key, in.getJSONArray("targetExecutorIds"));
    }

    JSONArray batch(JSONObject in, String me) {
        JSONArray failed = new JSONArray();
        for (Object id : in.getJSONArray("stepIds")) {
            JSONObject s = step((String) id);
            JSONObject c = caseOf(s);
            if (s.getIntValue("status") != 0 || !me.equals(s.getString("executorId"))) {
                failed.add(obj("caseId", c.get("caseId"), "caseName", c.get("caseName"), "faildMsg", "该事项已处理"));
                continue;
            }
            finishStep(s, "同意", "同意", 1);
            advance(c, s, null, null);
        }
        return failed;
    }

    Object back(JSONObject in) {
        JSONObject s = step(in.getString("stepId"));
        JSONObject c = caseOf(s);
        merge(c, in.getString("formData"));
        finishStep(s, "退回", in.getString("opinion"), 6);
        JSONObject target = step(in.getString("targetStepId"));
        addStep(c, stepDef(model(c.getString("modelId")), target.getString("stepKey")), target.getString("executorId"));
        return null;
    }

    /** The other steps given out together with this one (a counter-sign's co-signers). */
    List<JSONObject> round(JSONObject s) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : caseOf(s).getJSONArray("steps")) {
            JSONObject x = (JSONObject) o;
            if (x != s && s.getString("round") != null && s.getString("round").equals(x.getString("round"))) out.add(x);
        }
        return out;
    }

    /** A counter-sign step goes on when no co-signer is left, or on an agreement when the step's condition holds on the form data. */
    String satisfied(JSONObject in) {
        JSONObject s = step(in.getString("stepId"));
        JSONObject c = caseOf(s);
        merge(c, in.getString("formData"));
        s.put("asked", in.getIntValue("action"));
        boolean open = false;
        for (JSONObject o : round(s)) open |= o.getIntValue("status") == 0;
        String cond = stepDef(model(c.getString("modelId")), s.getString("stepKey")).getString("condition");
        return String.valueOf(!open || (in.getIntValue("action") == 0 && cond != null && holds(cond, c)));
    }

    /** "fieldName op number" (op one of <=, >=, <, >, ==) on the case's values. */
    boolean holds(String cond, JSONObject c) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+?)(<=|>=|==|<|>)(.+)").matcher(cond);
        if (!m.matches()) return false;
        String v = null;
        for (Object o : model(c.getString("modelId")).getJSONArray("fields")) {
            JSONObject f = (JSONObject) o;
            if (f.getString("fieldName").equals(m.group(1).trim())) v = c.getJSONObject("values").getString(f.getString("id"));
        }
        double a, b = Double.parseDouble(m.group(3).trim());
        try {
            a = Double.parseDouble(v);
        } catch (RuntimeException e) {
            return false;
        }
        switch (m.group(2)) {
            case "<=": return a <= b;
            case ">=": return a >= b;
            case "<": return a < b;
            case ">": return a > b;
            default: return a == b;
        }
    }

    JSONArray backSteps(JSONObject c) {
        JSONArray out = new JSONArray();
        for (Object o : c.getJSONArray("steps")) {
            JSONObject s = (JSONObject) o;
            if (s.getIntValue("status") == 1 && s.getIntValue("stepType") == 1)
                out.add(obj("stepId", s.get("stepId"), "stepKey", s.get("stepKey"), "stepName", s.get("stepName"), "executorId", s.get("executorId")));
        }
        return out;
    }

    Object hand(String op, JSONObject in, String me) {
        JSONObject s = step(in.getString("stepId"));
        JSONObject c = caseOf(s);
        merge(c, in.getString("formData"));
        JSONArray used = habits.computeIfAbsent(me + "/" + (op.equals("collaborativeProcess") ? 1 : op.equals("copyProcess") ? 2 : 3), k -> new JSONArray());
        for (Object id : in.getJSONArray("targetExecutorIds")) {
            if (!used.contains(id)) used.add(id);
            if (op.equals("copyProcess")) {
                copies.add(obj("copyId", store.newId(), "caseId", c.get("caseId"), "copyUserId", id, "fromId", me, "status", 0));
            } else {
                JSONObject n = addStep(c, stepDef(model(c.getString("modelId")), s.getString("stepKey")), (String) id);
                if (op.equals("delegate")) sameStep(n, s).put("delegateStatus", 1);
                else n.put("stepType", 4); // a consultation
                n.put("fromStepId", s.get("stepId"));
            }
        }
        if (op.equals("delegate")) finishStep(s, "委托", in.getString("opinion"), 4);
        return null;
    }

    Object refuse(JSONObject s) {
        finishStep(s, "拒绝委托", "", 7);
        JSONObject from = step(s.getString("fromStepId"));
        sameStep(addStep(caseOf(s), stepDef(model(caseOf(s).getString("modelId")), from.getString("stepKey")), from.getString("executorId")), from);
        return null;
    }

    /** A step handed on (delegated, or back to its executor) stays a counter-sign vote of the same round. */
    JSONObject sameStep(JSONObject n, JSONObject from) {
        n.put("stepType", from.getIntValue("stepType") == 3 ? 3 : n.get("stepType"));
        n.put("round", from.get("round"));
        return n;
    }

    Object cancelDelegate(JSONObject in, String me) {
        JSONObject from = step(in.getString("stepId"));
        JSONObject c = caseOf(from);
        for (Object o : c.getJSONArray("steps")) {
            JSONObject s = (JSONObject) o;
            if (from.getString("stepId").equals(s.getString("fromStepId")) && s.getIntValue("status") == 0) finishStep(s, "委托已取消", "", 7);
        }
        sameStep(addStep(c, stepDef(model(c.getString("modelId")), from.getString("stepKey")), me), from);
        return null;
    }

    Object recall(JSONObject c) {
        for (Object o : c.getJSONArray("steps")) {
            JSONObject s = (JSONObject) o;
            if (s.getIntValue("status") == 0) finishStep(s, "撤回", "", 5);
        }
        addStep(c, model(c.getString("modelId")).getJSONArray("steps").getJSONObject(0), c.getString("initiatorId"));
        return null;
    }

    // ---- lists ----

    List<JSONObject> todo(String me, String caseName) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : cases.values()) {
            if (c.getIntValue("status") != RUNNING || !matches(c, caseName)) continue;
            for (Object o : c.getJSONArray("steps")) {
                JSONObject s = (JSONObject) o;
                if (s.getIntValue("status") == 0 && me.equals(s.getString("executorId"))) out.add(s);
            }
        }
        out.sort((a, b) -> Long.compare(b.getLongValue("startTime"), a.getLongValue("startTime")));
        return out;
    }

    boolean matches(JSONObject c, String caseName) {
        return caseName == null || caseName.isEmpty() || c.getString("caseName").contains(caseName);
    }

    JSONArray todoSteps(String me, String caseName) {
        JSONArray out = new JSONArray();
        for (JSONObject s : todo(me, caseName)) out.add(caseStep(caseOf(s), s));
        return out;
    }

    /** A CaseStep row: the case and one of its steps (its current one when s is null). */
    JSONObject caseStep(JSONObject c, JSONObject s) {
        JSONObject cur = current(c);
        if (s == null) s = cur != null ? cur : new JSONObject();
        JSONObject u = store.userByUuid(c.getString("initiatorId"));
        JSONObject r = obj("caseId", c.get("caseId"), "caseName", c.get("caseName"), "caseCode", c.get("caseCode"), "modelId", c.get("modelId"), "categoryId", c.get("categoryId"),
                "formInstId", c.get("instId"), "priority", c.get("priority"), "reason", c.get("reason"), "status", c.get("status"), "startTime", c.get("startTime"),
                "stepId", s.get("stepId"), "stepKey", s.get("stepKey"), "stepName", s.get("stepName"), "stepStartTime", s.get("startTime"), "stepType", s.get("stepType"),
                "delegateStatus", s.get("delegateStatus"), "isUrge", c.getString("urge") == null ? 0 : 1, "isBack", 0,
                "initiatorId", c.get("initiatorId"), "initiatorFullName", u.get("fullName"), "initiatorUsername", u.get("username"));
        JSONObject org = c.getString("orgId") == null ? null : dept(c.getString("orgId"));
        if (org != null) {
            r.put("initiatorOrgId", org.get("uuid"));
            r.put("initiatorOrgName", org.get("name"));
        }
        if (cur != null) {
            r.put("curStepId", cur.get("stepId"));
            r.put("curStepName", cur.get("stepName"));
            r.put("executorFullName", name(cur.getString("executorId")));
        }
        return r;
    }

    JSONObject current(JSONObject c) {
        JSONArray steps = c.getJSONArray("steps");
        for (int i = steps.size() - 1; i >= 0; i--) if (steps.getJSONObject(i).getIntValue("status") == 0) return steps.getJSONObject(i);
        return steps.isEmpty() ? null : steps.getJSONObject(steps.size() - 1);
    }

    JSONArray handled(String me, String caseName) {
        JSONArray out = new JSONArray();
        for (JSONObject c : sorted()) {
            if (c.getIntValue("status") == DRAFT || !matches(c, caseName)) continue;
            JSONObject mine = null;
            for (Object o : c.getJSONArray("steps")) {
                JSONObject s = (JSONObject) o;
                if (me.equals(s.getString("executorId")) && s.getIntValue("status") != 0 && !s.getString("stepKey").equals("start")) mine = s;
            }
            if (mine != null) out.add(caseStep(c, null));
        }
        return out;
    }

    JSONArray mine(String me, String caseName) {
        JSONArray out = new JSONArray();
        for (JSONObject c : sorted()) if (c.getIntValue("status") != DRAFT && me.equals(c.getString("initiatorId")) && matches(c, caseName)) out.add(caseStep(c, null));
        return out;
    }

    List<JSONObject> sorted() {
        List<JSONObject> l = new ArrayList<>(cases.values());
        l.sort((a, b) -> Long.compare(b.getLongValue("startTime"), a.getLongValue("startTime")));
        return l;
    }

    JSONArray copySteps(String me, Integer status, String caseName) {
        JSONArray out = new JSONArray();
        for (JSONObject k : copies) {
            JSONObject c = cases.get(k.getString("caseId"));
            if (c == null || !me.equals(k.getString("copyUserId")) || (status != null && status != k.getIntValue("status")) || !matches(c, caseName)) continue;
            JSONObject r = caseStep(c, null);
            r.put("copyId", k.get("copyId"));
            r.put("copyUserId", k.get("copyUserId"));
            r.put("copyFullName", name(k.getString("copyUserId")));
            out.add(r);
        }
        return out;
    }

    JSONArray advanced(JSONObject in, String me) {
        int type = in.getIntValue("queryType");
        JSONArray all = type == 0 ? todoSteps(me, null) : type == 1 ? handled(me, null) : mine(me, null);
        JSONArray out = new JSONArray();
        for (Object o : all) {
            JSONObject r = (JSONObject) o;
            if (!empty(in, "caseName") && !r.getString("caseName").contains(in.getString("caseName"))) continue;
            if (!empty(in, "categoryId") && !in.getString("categoryId").equals(r.getString("categoryId"))) continue;
            if (!empty(in, "initiatorId") && !in.getString("initiatorId").equals(r.getString("initiatorId"))) continue;
            if (!empty(in, "priority") && in.getIntValue("priority") != r.getIntValue("priority")) continue;
            if (!empty(in, "status") && in.getIntValue("status") != r.getIntValue("status")) continue;
            out.add(r);
        }
        return out;
    }

    static boolean empty(JSONObject in, String k) {
        return in.getString(k) == null || in.getString(k).isEmpty();
    }

    JSONObject draftBox(JSONObject in, String me) {
        JSONArray all = new JSONArray();
        String name = text(in, "caseName");
        for (JSONObject c : sorted()) {
            if (c.getIntValue("status") != DRAFT || !me.equals(c.getString("initiatorId")) || !matches(c, name)) continue;
            all.add(obj("caseId", c.get("caseId"), "caseName", c.get("caseName"), "modelId", c.get("modelId"), "modelName", c.get("modelName"), "categoryId", c.get("categoryId"),
                    "formInstId", c.get("instId"), "initiatorId", me, "lastModifyTime", c.get("lastModifyTime"), "priority", c.get("priority"), "reason", c.get("reason"), "status", 0));
        }
        int from = 0;
        String after = in.getString("caseId");
        if (after != null) for (int i = 0; i < all.size(); i++) if (all.getJSONObject(i).getString("caseId").equals(after)) from = i + 1;
        int rows = in.getIntValue("rows") > 0 ? in.getIntValue("rows") : 20;
        int to = Math.min(all.size(), from + rows);
        return obj("page", 1, "lastPage", to >= all.size(), "results", new JSONArray(all.subList(from, to)));
    }

    JSONObject page(JSONObject in, JSONArray all) {
        int page = in.getIntValue("page") > 0 ? in.getIntValue("page") : 1;
        int rows = in.getIntValue("rows") > 0 ? in.getIntValue("rows") : 20;
        int from = Math.min(all.size(), (page - 1) * rows), to = Math.min(all.size(), from + rows);
        return obj("page", page, "lastPage", to >= all.size(), "results", new JSONArray(all.subList(from, to)));
    }

    JSONArray schedules(JSONObject c) {
        JSONArray out = new JSONArray();
        int n = 1;
        for (Object o : c.getJSONArray("steps")) {
            JSONObject s = (JSONObject) o;
            long end = s.getLongValue("endTime");
            out.add(obj("serialNumber", n++, "stepName", s.get("stepName"), "executorFullName", name(s.getString("executorId")), "executorId", s.get("executorId"), "headPortrait", "",
                    "diffTime", end == 0 ? "" : (end - s.getLongValue("startTime")) / 60000 + "分钟", "startTime", s.get("startTime"), "endTime", end == 0 ? null : end,
                    "status", s.get("status"), "result", s.get("status"), "executInfo", s.get("opinion")));
        }
        return out;
    }

    // ---- details ----

    JSONObject caseVO(JSONObject c) {
        JSONArray opinions = new JSONArray();
        if (c != null) for (Object o : c.getJSONArray("steps")) {
            JSONObject s = (JSONObject) o;
            if (s.getIntValue("status") == 0) continue;
            opinions.add(obj("stepName", s.get("stepName"), "executName", name(s.getString("executorId")), "result", s.get("result"), "context", s.get("opinion"),
                    "executTime", s.get("endTime"), "executId", s.get("executorId"), "headPortrait", "", "stepType", s.get("stepType"), "status", s.get("status")));
        }
        return obj("attachmentList", c == null ? new JSONArray() : c.getJSONArray("attachments"), "opinionList", opinions);
    }

    JSONObject base(JSONObject c) {
        JSONObject u = store.userByUuid(c.getString("initiatorId"));
        JSONObject model = model(c.getString("modelId"));
        return obj("caseId", c.get("caseId"), "caseName", c.get("caseName"), "caseCode", c.get("caseCode"), "modelId", c.get("modelId"), "modelname", c.get("modelName"),
                "formInstId", c.get("instId"), "priority", c.get("priority"), "startTime", c.get("startTime"), "initiatorId", u.get("uuid"), "initiatorName", u.get("fullName"),
                "initHeadPortrait", "", "caseVO", caseVO(c), "fieldInfo", fieldInfo(model), "fieldValue", fieldValues(model, c));
    }

    JSONObject toDoDetail(String caseId, String stepId, String me) {
        JSONObject c = cases.get(caseId);
        JSONObject s = step(stepId);
        JSONObject def = stepDef(model(c.getString("modelId")), s.getString("stepKey"));
        boolean todo = s.getIntValue("status") == 0 && me.equals(s.getString("executorId"));
        boolean main = todo && (s.getIntValue("stepType") == 1 || s.getIntValue("stepType") == 3) && s.getIntValue("delegateStatus") != 1;
        boolean assist = todo && s.getIntValue("stepType") == 4;
        boolean delegated = todo && s.getIntValue("delegateStatus") == 1;
        boolean start = "StartEvent".equals(def.getString("type"));
        JSONObject d = base(c);
        d.putAll(obj("stepKey", s.get("stepKey"), "curStepId", stepId, "context", s.get("opinion"), "continueTime", (System.currentTimeMillis() - s.getLongValue("startTime")) / 60000 + "分钟",
                "stepSettings", settings(model(c.getString("modelId")), def), "caseAgree", main, "caseSave", main, "caseReject", main && !start, "caseDelegate", main,
                "caseCollaborative", main, "caseCopy", main, "caseEnd", main && !start, "caseDelete", main && start, "caseUploadAttachment", main || assist,
                "caseDelegateAccept", delegated, "caseDelegateRefuse", delegated, "caseCollaborativeAgree", assist, "caseCollaborativeDisagree", assist));
        return d;
    }

    JSONObject caseDetail(JSONObject c, String me) {
        JSONObject model = model(c.getString("modelId"));
        JSONArray settings = new JSONArray();
        for (Object o : model.getJSONArray("steps")) settings.add(settings(model, (JSONObject) o));
        JSONObject mine = null;
        boolean delegatedOpen = false;
        for (Object o : c.getJSONArray("steps")) {
            JSONObject s = (JSONObject) o;
            if (me.equals(s.getString("executorId"))) mine = s;
        }
        if (mine != null) for (Object o : c.getJSONArray("steps")) {
            JSONObject s = (JSONObject) o;
            if (mine.getString("stepId").equals(s.getString("fromStepId")) && s.getIntValue("status") == 0 && s.getIntValue("delegateStatus") == 1) delegatedOpen = true;
        }
        boolean initiator = me.equals(c.getString("initiatorId"));
        int status = c.getIntValue("status");
        JSONObject d = base(c);
        d.putAll(obj("userId", me, "stepId", mine == null ? null : mine.get("stepId"), "stepKey", mine == null ? null : mine.get("stepKey"),
                "curStepId", current(c) == null ? null : current(c).get("stepId"), "scheduleList", schedules(c), "stepSettings", settings,
                "caseCancelDelegate", delegatedOpen, "caseUrge", initiator && status == RUNNING, "caseRecall", initiator && status == RUNNING,
                "caseFrozen", initiator && status == RUNNING, "caseCanelFrozen", initiator && status == FROZEN));
        return d;
    }

    JSONObject readCopy(JSONObject in, String me) {
        for (JSONObject k : copies) if (k.getString("copyId").equals(in.getString("copyId"))) k.put("status", 1);
        return caseDetail(cases.get(in.getString("caseId")), me);
    }

    // ---- form services and attachments ----

    JSONArray handleField(JSONObject in, String me) {
        JSONArray out = new JSONArray();
        JSONObject p = JSON.parseObject(in.getString("paramStr"));
        JSONArray reqs = p == null ? null : p.getJSONArray("filedReqArr");
        if (reqs != null) for (Object o : reqs) {
            JSONObject r = (JSONObject) o;
            JSONObject req = r.getJSONObject("reqObj");
            String plugins = r.getString("plugins") == null ? "" : r.getString("plugins").toUpperCase();
            String data;
            if (plugins.equals("MACROS")) {
                JSONObject u = store.userByUuid(me);
                String org = req == null ? "" : String.valueOf(req.get("orgtype"));
                String dept = u.getJSONArray("duties") == null ? "" : dept(u.getJSONArray("duties").getJSONObject(0).getString("dept")).getString("name");
                data = "['" + (org.equals("org") ? dept : u.getString("fullName")) + "']";
            } else if (plugins.equals("COUNTERSIGN")) {
                JSONArray ops = new JSONArray();
                JSONObject c = null;
                for (JSONObject x : cases.values()) if (req != null && x.getString("instId").equals(req.getString("instId"))) c = x;
                if (c != null) for (Object so : c.getJSONArray("steps")) {
                    JSONObject s = (JSONObject) so;
                    JSONObject sign = s.getJSONObject("sign");
                    if (s.getIntValue("status") == 1 && sign != null && sign.getString(r.getString("id")) != null)
                        ops.add(obj("context", sign.get(r.getString("id")), "creatFullName", name(s.getString("executorId")), "creatUserName", s.get("executorId"), "createTime", s.get("endTime"),
                                "fieldId", r.get("id"), "opinionId", s.get("stepId"), "userId", s.get("executorId")));
                }
                data = obj("userId", me, "opinionList", ops).toJSONString();
            } else if (req != null && req.getString("sourceId") != null && !req.getString("sourceId").isEmpty()) {
                data = quoted(column(req.getString("sourceId"), req.getString("fieldId"), null, null));
            } else {
                data = "[]";
            }
            out.add(obj("id", r.get("id"), "plugins", r.get("plugins"), "resultData", data));
        }
        return out;
    }

    /** The distinct values of one column of a linked data source, from the rows whose column byField holds value (all rows when byField is null). */
    List<String> column(String sourceId, String fieldId, String byField, String value) {
        List<String> out = new ArrayList<>();
        JSONArray rows = seed.getJSONObject("dataSources").getJSONArray(sourceId);
        if (rows != null) for (Object o : rows) {
            JSONObject r = (JSONObject) o;
            String v = r.getString(fieldId);
            if (v != null && !out.contains(v) && (byField == null || String.valueOf(value).equals(r.getString(byField)))) out.add(v);
        }
        return out;
    }

    static String quoted(List<String> values) {
        if (values.isEmpty()) return "";
        StringBuilder b = new StringBuilder("[");
        for (String v : values) b.append(b.length() > 1 ? "," : "").append('\'').append(v).append('\'');
        return b.append(']').toString();
    }

    /** Each chain [head, linked...]: the head keeps its value (header); each linked widget gets the values that go with the one before it. */
    JSONArray links(JSONObject in) {
        JSONArray out = new JSONArray();
        JSONArray chains = JSON.parseArray(in.getString("paramStr"));
        if (chains != null) for (Object o : chains) {
            JSONObject prev = null;
            String prevValue = null;
            for (Object p : (JSONArray) o) {
                JSONObject w = (JSONObject) p;
                if (w == null) continue;
                if (prev == null) {
                    prevValue = w.getString("value");
                    out.add(obj("id", w.get("id"), "resultData", obj("header", true, "fieldList", new JSONArray(), "valueList", new JSONArray())));
                } else {
                    boolean all = "1".equals(w.getString("isAll")) || !String.valueOf(w.getString("sourceId")).equals(prev.getString("sourceId"));
                    List<String> values = column(w.getString("sourceId"), w.getString("fieldId"), all ? null : prev.getString("fieldId"), prevValue);
                    prevValue = values.isEmpty() ? null : values.get(0);
                    out.add(obj("id", w.get("id"), "resultData", obj("header", false, "fieldList", values, "valueList", new JSONArray())));
                }
                prev = w;
            }
        }
        return out;
    }

    JSONObject saveDocument(JSONObject in, String me) {
        JSONObject c = in.getString("stepId") == null ? saveDraft(in, me) : caseOf(step(in.getString("stepId")));
        JSONObject f = store.files.get(in.getString("documentId"));
        JSONObject u = store.userByUuid(me);
        JSONObject a = obj("attId", store.newId(), "documentId", in.get("documentId"), "fileName", f == null ? in.get("documentId") : f.get("fileName"),
                "fileSize", f == null ? 0 : f.getLongValue("fileSize"), "createTime", System.currentTimeMillis(), "creatorId", me, "creatorFullName", u.get("fullName"),
                "creatorUsername", u.get("username"), "caseId", c.get("caseId"), "stepId", in.get("stepId"), "isDraft", c.getIntValue("status") == DRAFT ? 1 : 0, "status", 0,
                "downloadAtt", true, "deleteAtt", true, "viewAtt", true, "cancelDeleteAtt", false);
        c.getJSONArray("attachments").add(a);
        attachments.put(a.getString("attId"), a);
        return obj("caseId", c.get("caseId"), "attId", a.get("attId"), "attObj", a);
    }

    /** A text parameter the app encodes twice (URLEncodeUtil, then the form encoding): decoded once more here. */
    static String text(JSONObject in, String k) {
        String v = in.getString(k);
        return v == null || !v.contains("%") ? v : URLDecoder.decode(v, StandardCharsets.UTF_8);
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}
